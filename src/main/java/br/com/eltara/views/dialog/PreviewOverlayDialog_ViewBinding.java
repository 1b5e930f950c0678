/*
 * Connects a PreviewOverlayDialog to its layout views and wires its buttons under ButterKnife's
 * Unbinder contract. The confirm handler is the main path. Based on whether the local Overlay
 * matches the DTO's version, and on the overlay type, it adds the overlay at once, extracts frames
 * from the stored main file with a FrameExtractor, or starts two downloads for the main file and
 * the thumbnail with the dialog as their listener. Other listeners remove the overlay after a
 * confirmation, flip its favorite state, start a purchase or close the dialog. unbind may run
 * once, after the constructor, and detaches every listener attached here.
 */
package br.com.eltara.views.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.UiThread;

import app.billing.BillingManager;
import app.model.ImageVariant;
import b.a.a.v2.listeners.OverlayDeleteConfirmListener;
import b.a.a.v2.listeners.OverlayDownloadListener;

import br.com.eltara.componentes.ConfirmDialog;
import br.com.eltara.free.R;
import br.com.eltara.models.OverlayDTO;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talranix.eltara.core.beans.Overlay;

import app.model2.PlanTier;
import app.data.dao.OverlayDao;
import app.media.VideoFileUtils;
import app.media.FrameExtractor;

import java.io.File;

public class PreviewOverlayDialog_ViewBinding implements Unbinder {
  /**
   * Dialog being bound; set to null by unbind, which is how a repeated unbind is detected.
   */
  private PreviewOverlayDialog target;

  /**
   * Clickable views held only so unbind can detach their listeners.
   */
  public View viewConfirmAddOverlay;

  public View viewCancelAddOverlay;

  public View viewRemoveOverlay;

  public View viewFavorite;

  public View viewUpgradePlan;

  public View viewClose;

  /**
   * Main thread only; a missing id or a wrong view type makes findRequiredView or castView throw
   * with the quoted field or method name.
   */
  @UiThread
  public PreviewOverlayDialog_ViewBinding(final PreviewOverlayDialog target, View source) {
    this.target = target;

    View view;
    target.progressDownloadOverlay = Utils.castView(Utils.findRequiredView(source, R.id.progressPreviewVideo, "field 'progressDownloadOverlay'"), R.id.progressPreviewVideo, "field 'progressDownloadOverlay'", ProgressBar.class);
    target.loadingPreview = Utils.castView(Utils.findRequiredView(source, R.id.loadingPreview, "field 'loadingPreview'"), R.id.loadingPreview, "field 'loadingPreview'", ProgressBar.class);
    target.txtTipsOverlayPopup = Utils.castView(Utils.findRequiredView(source, R.id.tips_overlay_preview_popup, "field 'txtTipsOverlayPopup'"), R.id.tips_overlay_preview_popup, "field 'txtTipsOverlayPopup'", TextView.class);
    target.txtPreviewHeader = Utils.castView(Utils.findRequiredView(source, R.id.title_popup_overlay_preview, "field 'txtPreviewHeader'"), R.id.title_popup_overlay_preview, "field 'txtPreviewHeader'", TextView.class);
    target.txtPreviewLimitedHeader = Utils.castView(Utils.findRequiredView(source, R.id.title_popup_overlay_when_needs_upgrade, "field 'txtPreviewLimitedHeader'"), R.id.title_popup_overlay_when_needs_upgrade, "field 'txtPreviewLimitedHeader'", TextView.class);
    view = Utils.findRequiredView(source, R.id.confirm_add_overlay, "field 'btnConfirmAddOvl' and method 'onClickAddOverlay'");
    target.btnConfirmAddOvl = Utils.castView(view, R.id.confirm_add_overlay, "field 'btnConfirmAddOvl'", Button.class);
    viewConfirmAddOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        PreviewOverlayDialog dialog = target;
        // Disabled before branching, so a repeat tap cannot start a second extraction or download
        // while this one is under way.
        dialog.btnConfirmAddOvl.setEnabled(false);
        Overlay currentOverlay = dialog.overlay;
        // A local overlay counts as current when its sortOrder equals the DTO version. For
        // example, sortOrder 4 with version 4 goes on to the type check, while a null overlay, or
        // 3 against 4, falls to the download branch.
        if (currentOverlay != null && currentOverlay.sortOrder == dialog.overlayDTO.getVersion()) {
          int ordinal = dialog.overlay.type.ordinal();
          // Ordinal 1 adds the overlay immediately and ordinal 0 may need extraction first; any
          // other ordinal leaves only the button disabled.
          if (ordinal != 0) {
            if (ordinal == 1) {
              dialog.addOverlay();
            }
          } else {
            // Unpack the main file first unless its folder already holds the unpacked content.
            File privateFolder = dialog.overlayDTO.getPrivateFolder(dialog.getContext(), Overlay.FileKind.ZIP_MAIN);
            // A single file in the ZIP_MAIN folder is enough to skip extraction and add the
            // overlay.
            if (privateFolder.listFiles().length > 0) {
              dialog.addOverlay();
            } else {
              // Handed the dialog, and passed to the extractor as its listener.
              OverlayDownloadListener unpackListener = new OverlayDownloadListener(dialog);
              String path = dialog.overlay.previewUri.getPath();
              File file = new File(path);
              dialog.getContext();
              float fps = dialog.overlayDTO.getVideoFPS();
              int videoTime = dialog.overlayDTO.getVideoTime();
              // Frames are read from the file at previewUri's path into the ZIP_MAIN folder, using
              // the DTO's frame rate and video time.
              FrameExtractor unpackTask = new FrameExtractor(file, privateFolder, fps, videoTime, unpackListener, false);
              // loadingPreview is hidden and progressDownloadOverlay is shown before extractFrames
              // runs, so the progress bar is already visible while extraction is under way.
              dialog.loadingPreview.setVisibility(View.INVISIBLE);
              dialog.progressDownloadOverlay.setVisibility(View.VISIBLE);
              unpackTask.extractFrames();
            }
          }
        } else {
          // Missing or outdated locally: download the main file and the thumbnail.
          OverlayDTO overlayDTO = dialog.overlayDTO;
          // Each extension is taken from the last dot of its link, dot included. For example, a
          // link ending in clip.mp4 gives .mp4 and the file main.mp4. A link without a dot makes
          // lastIndexOf return -1 and substring throw.
          String mainExtension = overlayDTO.getLinkMain().substring(overlayDTO.getLinkMain().lastIndexOf("."));
          String thumbExtension = overlayDTO.getLinkThumb().substring(overlayDTO.getLinkThumb().lastIndexOf("."));
          File mainFolder = overlayDTO.getPrivateFolder(dialog.getContext(), Overlay.FileKind.MAIN);
          overlayDTO.getPrivateFolder(dialog.getContext(), Overlay.FileKind.ROOT);
          File thumbFolder = overlayDTO.getPrivateFolder(dialog.getContext(), Overlay.FileKind.THUMB);
          overlayDTO.getOverlayTypeEnum();
          String mainName = "main" + mainExtension;
          File mainFile = new File(mainFolder, mainName);
          VideoFileUtils.FileDownloadTask mainTask = new VideoFileUtils.FileDownloadTask(mainFile);
          // Both tasks are stored on the dialog before they start. Each gets the dialog as its
          // downloadListener and a tag of ImageVariant MAIN or THUMB, which is the only setting
          // that differs between the two.
          dialog.mainDownloadTask = mainTask;
          ImageVariant mainType = ImageVariant.MAIN;
          mainTask.downloadListener = dialog;
          mainTask.tag = mainType;
          String thumbName = "thumb" + thumbExtension;
          File thumbFile = new File(thumbFolder, thumbName);
          VideoFileUtils.FileDownloadTask thumbTask = new VideoFileUtils.FileDownloadTask(thumbFile);
          dialog.thumbDownloadTask = thumbTask;
          ImageVariant thumbType = ImageVariant.THUMB;
          thumbTask.downloadListener = dialog;
          thumbTask.tag = thumbType;
          // Each task receives its own link as the single execute argument, and both are started
          // back to back without waiting for either; the progress bar then replaces
          // loadingPreview.
          dialog.mainDownloadTask.execute(new String[]{overlayDTO.getLinkMain()});
          dialog.thumbDownloadTask.execute(new String[]{overlayDTO.getLinkThumb()});
          dialog.loadingPreview.setVisibility(View.INVISIBLE);
          dialog.progressDownloadOverlay.setVisibility(View.VISIBLE);
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_add_overlay, "field 'btnCancelAddOvl' and method 'onClickCancel'");
    target.btnCancelAddOvl = Utils.castView(view, R.id.cancel_add_overlay, "field 'btnCancelAddOvl'", Button.class);
    viewCancelAddOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_overlay, "field 'btnRemoveOverlay' and method 'onClickRemove'");
    target.btnRemoveOverlay = Utils.castView(view, R.id.remove_overlay, "field 'btnRemoveOverlay'", Button.class);
    viewRemoveOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        PreviewOverlayDialog dialog = target;
        // Removal happens only through the confirmation dialog: the tips_overlay_popup_delete
        // message is shown, and the OverlayDeleteConfirmListener is handed the dialog.
        new ConfirmDialog(dialog.activity).showMessage(R.string.tips_overlay_popup_delete, new OverlayDeleteConfirmListener(dialog));
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_favotive, "field 'icFavotive' and method 'onClickFavorite'");
    target.icFavotive = Utils.castView(view, R.id.ic_favotive, "field 'icFavotive'", ImageView.class);
    viewFavorite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        PreviewOverlayDialog dialog = target;
        // Each tap flips overlay.muted, saves the overlay through OverlayDao and flips
        // favoriteChanged, so two taps leave both flags where they started. The toast appears only
        // when muted becomes true, and the icon is refreshed after both flags have changed.
        dialog.overlay.muted ^= true;
        OverlayDao.getInstance().updateOverlay(dialog.overlay);
        dialog.favoriteChanged ^= true;
        if (dialog.overlay.muted) {
          Toast.makeText(dialog.activity, R.string.overlay_favorite_message, Toast.LENGTH_SHORT).show();
        }
        dialog.updateFavoriteIcon();
      }
    });
    target.upgradeBox = Utils.castView(Utils.findRequiredView(source, R.id.layout_box_upgrade_plan, "field 'upgradeBox'"), R.id.layout_box_upgrade_plan, "field 'upgradeBox'", RelativeLayout.class);
    target.projectImageContainer = Utils.castView(Utils.findRequiredView(source, R.id.image_project_container, "field 'projectImageContainer'"), R.id.image_project_container, "field 'projectImageContainer'", ImageView.class);
    target.imageViewOverlay = Utils.castView(Utils.findRequiredView(source, R.id.overlay_image_popup, "field 'imageViewOverlay'"), R.id.overlay_image_popup, "field 'imageViewOverlay'", ImageView.class);
    // No dialog field exists for this view; only its listener is attached and kept.
    view = Utils.findRequiredView(source, R.id.upgradeplan_btn_menu, "method 'startPaymentActivity'");
    viewUpgradePlan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        PreviewOverlayDialog dialog = target;
        // The request code depends on the plan tier of the previewed overlay.
        int ordinal = dialog.overlayDTO.getPlanEnum().ordinal();
        // Ordinal 1 uses request code 112 and ordinal 2 uses 111, with the tier PlanTier.fromLevel
        // builds from the DTO's plan; any other ordinal starts nothing.
        if (ordinal != 1) {
          if (ordinal == 2) {
            BillingManager.startPurchaseForResult(dialog.activity, 111, PlanTier.fromLevel(dialog.overlayDTO.getPlan()));
          }
        } else {
          BillingManager.startPurchaseForResult(dialog.activity, 112, PlanTier.fromLevel(dialog.overlayDTO.getPlan()));
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.close_popup_overlay_preview, "method 'onClickClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Same effect as the cancel button.
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    PreviewOverlayDialog target = this.target;
    // A second call throws, since target is cleared before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields the constructor assigned are cleared; overlay, overlayDTO and both
    // download tasks are left on the dialog.
    target.progressDownloadOverlay = null;
    target.loadingPreview = null;
    target.txtTipsOverlayPopup = null;
    target.txtPreviewHeader = null;
    target.txtPreviewLimitedHeader = null;
    target.btnConfirmAddOvl = null;
    target.btnCancelAddOvl = null;
    target.btnRemoveOverlay = null;
    target.icFavotive = null;
    target.upgradeBox = null;
    target.projectImageContainer = null;
    target.imageViewOverlay = null;

    // Listeners are detached before each view is dropped, because every listener captures target
    // and would keep the dialog reachable from the view.
    viewConfirmAddOverlay.setOnClickListener(null);
    viewConfirmAddOverlay = null;
    viewCancelAddOverlay.setOnClickListener(null);
    viewCancelAddOverlay = null;
    viewRemoveOverlay.setOnClickListener(null);
    viewRemoveOverlay = null;
    viewFavorite.setOnClickListener(null);
    viewFavorite = null;
    viewUpgradePlan.setOnClickListener(null);
    viewUpgradePlan = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
