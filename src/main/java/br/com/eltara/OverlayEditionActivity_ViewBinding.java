/*
 * Connects the overlay editing screen's layout to an OverlayEditionActivity by looking up each
 * required view, checking its type, and storing it in the activity's fields. It also attaches
 * debounced click listeners to buttons, labels and effect thumbnails. Most listeners just forward
 * the click to an activity method. The restore, cancel and confirm listeners instead branch on the
 * activity's currentTool and read or write its shared overlayProjeto and overlayView. The
 * constructor must run once on the UI thread with an inflated layout. unbind() then detaches every
 * listener this class attached.
 */
package br.com.eltara;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.sticker.model.Sticker;
import sticker.v2.BaseStickerView;

import br.com.eltara.componentes.quatanix.QuataNix;
import br.com.eltara.free.R;
import br.com.eltara.views.OverlayEditorView;
import br.com.eltara.views.OverlayHolderView;
import br.com.eltara.views.image.LupaImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talranix.eltara.core.beans.OverlayMotionEffect;
import com.talranix.eltara.core.beans.OverlayProjeto;

import app.data.dao.OverlayMotionDao;
import app.media.BitmapUtils;
import app.model2.AnimationType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements butterknife's Unbinder. Each View field below holds one view that got a click
 * listener here, so unbind() can detach it later without looking it up again.
 */
public class OverlayEditionActivity_ViewBinding implements Unbinder {
  /**
   * Set only in the constructor and nulled in unbind(). Between those two calls each field is
   * non-null.
   */
  public View backButtonView;
  public View originalButtonView;
  public View eraseButtonView;
  public View reverseButtonView;
  public View velocityButtonView;
  public View animationButtonView;
  public View flipHorizontalView;
  public View flipVerticalView;
  public View restoreValuesView;
  public View colorLabelView;
  public View intensityLabelView;
  public View eraserLabelView;
  public View restoreLabelView;
  public View tutorialFabView;
  public View changeColorView;
  public View closeEditView;
  public View confirmEditView;
  public View magicMaskView;
  public View transparentMaskView;
  public View shakeThumbView;
  public View zoomThumbView;
  public View translateYThumbView;
  public View translateXThumbView;
  public View rotationThumbView;

  /**
   * The activity must hold the layout that source belongs to. Utils.findRequiredView throws
   * IllegalStateException with the quoted description if an id is absent, and Utils.castView
   * throws if the view has another type. A layout missing any of these ids therefore stops binding
   * at that point, with the remaining fields unset.
   */
  @UiThread
  public OverlayEditionActivity_ViewBinding(final OverlayEditionActivity target, View source) {
    // One local is reused for every view that needs both a cast and a listener; its value is
    // copied into the matching field before it is reassigned.
    View view;
    target.viewFlipperPanels = Utils.castView(Utils.findRequiredView(source, R.id.edition_overlays_panels, "field 'viewFlipperPanels'"), R.id.edition_overlays_panels, "field 'viewFlipperPanels'", ViewFlipper.class);
    target.toolbar = Utils.findRequiredView(source, R.id.toolBarPrincipal, "field 'toolbar'");
    target.imageBackgroundOverlay = Utils.castView(Utils.findRequiredView(source, R.id.imageProjectBackground, "field 'imageBackgroundOverlay'"), R.id.imageProjectBackground, "field 'imageBackgroundOverlay'", ImageView.class);
    target.overlayHolderView = Utils.castView(Utils.findRequiredView(source, R.id.imageOverlaySave, "field 'overlayHolderView'"), R.id.imageOverlaySave, "field 'overlayHolderView'", OverlayHolderView.class);
    target.lupaImageView = Utils.castView(Utils.findRequiredView(source, R.id.imageZoom, "field 'lupaImageView'"), R.id.imageZoom, "field 'lupaImageView'", LupaImageView.class);
    target.overlayEditorView = Utils.castView(Utils.findRequiredView(source, R.id.overlayEditorView, "field 'overlayEditorView'"), R.id.overlayEditorView, "field 'overlayEditorView'", OverlayEditorView.class);
    // The cast result is discarded here. It only checks that the back view is a RelativeLayout,
    // and the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.btVoltarEditOverlay, "field 'ivBackToOverlay' and method 'backPress'");
    Utils.castView(view, R.id.btVoltarEditOverlay, "field 'ivBackToOverlay'", RelativeLayout.class);
    backButtonView = view;
    // Every DebouncingOnClickListener in butterknife shares one debounce flag, so a second tap on
    // any bound view is ignored until the main looper has handled the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        // Routes to the activity's onBackPressed(), so tapping this view behaves the same as the
        // system back key.
        target.onBackPressed();
      }
    });
    target.rlVelocity = Utils.castView(Utils.findRequiredView(source, R.id.rl_velocity, "field 'rlVelocity'"), R.id.rl_velocity, "field 'rlVelocity'", RelativeLayout.class);
    target.brushRepresentation = Utils.castView(Utils.findRequiredView(source, R.id.brushRepresentation, "field 'brushRepresentation'"), R.id.brushRepresentation, "field 'brushRepresentation'", ImageView.class);
    // The tool buttons all share toolClick and pass it the clicked view, so the activity must tell
    // them apart by view id. They are original, erase, flip, velocity, animation and change color.
    view = Utils.findRequiredView(source, R.id.btOriginal, "field 'btnOriginal' and method 'toolClick'");
    target.btnOriginal = Utils.castView(view, R.id.btOriginal, "field 'btnOriginal'", ImageButton.class);
    originalButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.toolClick(worth);
      }
    });
    target.txtBtOriginal = Utils.castView(Utils.findRequiredView(source, R.id.txtBtOriginal, "field 'txtBtOriginal'"), R.id.txtBtOriginal, "field 'txtBtOriginal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btErase, "field 'btnEraser' and method 'toolClick'");
    Utils.castView(view, R.id.btErase, "field 'btnEraser'", ImageButton.class);
    eraseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.toolClick(worth);
      }
    });
    view = Utils.findRequiredView(source, R.id.btFlip, "field 'btnReverse' and method 'toolClick'");
    Utils.castView(view, R.id.btFlip, "field 'btnReverse'", ImageButton.class);
    reverseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.toolClick(worth);
      }
    });
    view = Utils.findRequiredView(source, R.id.btVelocity, "field 'btnVelocity' and method 'toolClick'");
    target.btnVelocity = Utils.castView(view, R.id.btVelocity, "field 'btnVelocity'", ImageButton.class);
    velocityButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.toolClick(worth);
      }
    });
    view = Utils.findRequiredView(source, R.id.btAnimation, "field 'btnAnimation' and method 'toolClick'");
    Utils.castView(view, R.id.btAnimation, "field 'btnAnimation'", ImageButton.class);
    animationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.toolClick(worth);
      }
    });
    // The horizontal and vertical flip views share setFlip, which likewise receives the clicked
    // view to decide which axis to flip.
    view = Utils.findRequiredView(source, R.id.iv_horiz_flip, "field 'flipHorizontal' and method 'setFlip'");
    Utils.castView(view, R.id.iv_horiz_flip, "field 'flipHorizontal'", RelativeLayout.class);
    flipHorizontalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.setFlip(worth);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_vert_flip, "field 'flipVertical' and method 'setFlip'");
    Utils.castView(view, R.id.iv_vert_flip, "field 'flipVertical'", RelativeLayout.class);
    flipVerticalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.setFlip(worth);
      }
    });
    target.seekBarVelocity = Utils.castView(Utils.findRequiredView(source, R.id.seekbar_velocity, "field 'seekBarVelocity'"), R.id.seekbar_velocity, "field 'seekBarVelocity'", SeekBar.class);
    target.seekBarColorIntensity = Utils.castView(Utils.findRequiredView(source, R.id.seekbar_color_intensity, "field 'seekBarColorIntensity'"), R.id.seekbar_color_intensity, "field 'seekBarColorIntensity'", SeekBar.class);
    target.seekBarEraseSize = Utils.castView(Utils.findRequiredView(source, R.id.seekTempoVelocidade_erase_size, "field 'seekBarEraseSize'"), R.id.seekTempoVelocidade_erase_size, "field 'seekBarEraseSize'", SeekBar.class);
    target.seekBarEraseStrength = Utils.castView(Utils.findRequiredView(source, R.id.seekTempoVelocidade_erase_intensity, "field 'seekBarEraseStrength'"), R.id.seekTempoVelocidade_erase_intensity, "field 'seekBarEraseStrength'", SeekBar.class);
    target.seekBarAnimateSpeed = Utils.castView(Utils.findRequiredView(source, R.id.seekbarAnimateSpeed, "field 'seekBarAnimateSpeed'"), R.id.seekbarAnimateSpeed, "field 'seekBarAnimateSpeed'", SeekBar.class);
    target.seekBarAnimateIntensity = Utils.castView(Utils.findRequiredView(source, R.id.seekbarAnimateIntensity, "field 'seekBarAnimateIntensity'"), R.id.seekbarAnimateIntensity, "field 'seekBarAnimateIntensity'", SeekBar.class);
    // Resets the speed and intensity of the selected animation, then reapplies the velocity stored
    // in the project.
    view = Utils.findRequiredView(source, R.id.btRestoreEffectValues, "field 'btRestoreEffectValues' and method 'onClickRestoreValues'");
    target.btRestoreEffectValues = Utils.castView(view, R.id.btRestoreEffectValues, "field 'btRestoreEffectValues'", ViewGroup.class);
    restoreValuesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        // Zoom keeps a default intensity of 50, the other effects go back to zero
        if (target.selectedAnimationType == AnimationType.ZOOM) {
          // For example, with ZOOM selected the values become (0, 50); for SHAKE they become (0,
          // 0).
          target.setEffectValues(0, 50);
        } else {
          target.setEffectValues(0, 0);
        }
        // Uses the saved overlayProjeto.zoom, not an unconfirmed selection, so the preview matches
        // the stored velocity.
        target.applyVelocity(target.overlayView, target.overlayProjeto.zoom);
      }
    });
    target.ivResetValues = Utils.castView(Utils.findRequiredView(source, R.id.iv_reset_values, "field 'ivResetValues'"), R.id.iv_reset_values, "field 'ivResetValues'", ImageView.class);
    target.removeColorButton = Utils.castView(Utils.findRequiredView(source, R.id.removeColorButton, "field 'removeColorButton'"), R.id.removeColorButton, "field 'removeColorButton'", AppCompatImageButton.class);
    target.colorPickerImageButton = Utils.castView(Utils.findRequiredView(source, R.id.colorPickerImageButton, "field 'colorPickerImageButton'"), R.id.colorPickerImageButton, "field 'colorPickerImageButton'", AppCompatImageButton.class);
    target.quataNix = Utils.castView(Utils.findRequiredView(source, R.id.colorPicker, "field 'quataNix'"), R.id.colorPicker, "field 'quataNix'", QuataNix.class);
    // The color, intensity, eraser and restore labels all go to eraseRestore. It takes a TextView,
    // so each bound view must be one.
    view = Utils.findRequiredView(source, R.id.tv_color, "field 'tvBtnColorSelectionLabel' and method 'eraseRestore'");
    target.tvBtnColorSelectionLabel = Utils.castView(view, R.id.tv_color, "field 'tvBtnColorSelectionLabel'", TextView.class);
    colorLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        // Utils.castParam throws if the clicked view is not a TextView. The description strings
        // only label that error.
        target.eraseRestore(Utils.castParam(worth, "doClick", 0, "eraseRestore", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_intensity, "field 'tvBtnIntensitySelectionLabel' and method 'eraseRestore'");
    target.tvBtnIntensitySelectionLabel = Utils.castView(view, R.id.tv_intensity, "field 'tvBtnIntensitySelectionLabel'", TextView.class);
    intensityLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.eraseRestore(Utils.castParam(worth, "doClick", 0, "eraseRestore", 0, TextView.class));
      }
    });
    target.layoutQuataNix = Utils.castView(Utils.findRequiredView(source, R.id.layout_color_pallete, "field 'layoutQuataNix'"), R.id.layout_color_pallete, "field 'layoutQuataNix'", ConstraintLayout.class);
    target.layoutColorIntensity = Utils.castView(Utils.findRequiredView(source, R.id.layout_color_intensity, "field 'layoutColorIntensity'"), R.id.layout_color_intensity, "field 'layoutColorIntensity'", ConstraintLayout.class);
    target.tvColorIntensity = Utils.castView(Utils.findRequiredView(source, R.id.tv_color_intensity, "field 'tvColorIntensity'"), R.id.tv_color_intensity, "field 'tvColorIntensity'", TextView.class);
    target.tvVelocity = Utils.castView(Utils.findRequiredView(source, R.id.tv_velocity, "field 'tvVelocity'"), R.id.tv_velocity, "field 'tvVelocity'", TextView.class);
    target.tvVelLabel = Utils.castView(Utils.findRequiredView(source, R.id.tv_vel_multiply, "field 'tvVelLabel'"), R.id.tv_vel_multiply, "field 'tvVelLabel'", TextView.class);
    target.tvSpeedAmount = Utils.castView(Utils.findRequiredView(source, R.id.tv_speed_effect, "field 'tvSpeedAmount'"), R.id.tv_speed_effect, "field 'tvSpeedAmount'", TextView.class);
    target.tvIntensityAmount = Utils.castView(Utils.findRequiredView(source, R.id.tv_intensity_effect, "field 'tvIntensityAmount'"), R.id.tv_intensity_effect, "field 'tvIntensityAmount'", TextView.class);
    target.tvShake = Utils.castView(Utils.findRequiredView(source, R.id.tv_shake, "field 'tvShake'"), R.id.tv_shake, "field 'tvShake'", TextView.class);
    target.tvZoom = Utils.castView(Utils.findRequiredView(source, R.id.tv_zoom, "field 'tvZoom'"), R.id.tv_zoom, "field 'tvZoom'", TextView.class);
    target.tvTransY = Utils.castView(Utils.findRequiredView(source, R.id.tv_translatey, "field 'tvTransY'"), R.id.tv_translatey, "field 'tvTransY'", TextView.class);
    target.tvTransX = Utils.castView(Utils.findRequiredView(source, R.id.tv_translatex, "field 'tvTransX'"), R.id.tv_translatex, "field 'tvTransX'", TextView.class);
    target.tvRotation = Utils.castView(Utils.findRequiredView(source, R.id.tv_rotation, "field 'tvRotation'"), R.id.tv_rotation, "field 'tvRotation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_erase, "field 'tvBtnEraserSelectionLabel' and method 'eraseRestore'");
    target.tvBtnEraserSelectionLabel = Utils.castView(view, R.id.tv_erase, "field 'tvBtnEraserSelectionLabel'", TextView.class);
    eraserLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.eraseRestore(Utils.castParam(worth, "doClick", 0, "eraseRestore", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_restore, "field 'tvBtnRestorerSelectionLabel' and method 'eraseRestore'");
    target.tvBtnRestorerSelectionLabel = Utils.castView(view, R.id.tv_restore, "field 'tvBtnRestorerSelectionLabel'", TextView.class);
    restoreLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.eraseRestore(Utils.castParam(worth, "doClick", 0, "eraseRestore", 0, TextView.class));
      }
    });
    // The tutorial FAB is bound as a field and also has a click handler.
    view = Utils.findRequiredView(source, R.id.fab_tutorial_helper_at_overlay_edit, "field 'fabTutorialHelper' and method 'openTutorial'");
    target.fabTutorialHelper = Utils.castView(view, R.id.fab_tutorial_helper_at_overlay_edit, "field 'fabTutorialHelper'", FloatingActionButton.class);
    tutorialFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        // Hides the FAB before opening the tutorial at the erase step of the overlay edit flow.
        // The false argument is passed through to TutorialActivity.
        target.fabTutorialHelper.hide();
        TutorialActivity.openTutorial(target, TutorialActivity.TutorialStep.OVERLAYS_EDIT_ERASE, false);
      }
    });
    target.bulletShake = Utils.castView(Utils.findRequiredView(source, R.id.bullet_animation_shake, "field 'bulletShake'"), R.id.bullet_animation_shake, "field 'bulletShake'", ImageView.class);
    target.bulletZoom = Utils.castView(Utils.findRequiredView(source, R.id.bullet_animation_zoom, "field 'bulletZoom'"), R.id.bullet_animation_zoom, "field 'bulletZoom'", ImageView.class);
    target.bulletTransX = Utils.castView(Utils.findRequiredView(source, R.id.bullet_animation_translatex, "field 'bulletTransX'"), R.id.bullet_animation_translatex, "field 'bulletTransX'", ImageView.class);
    target.bulletTransY = Utils.castView(Utils.findRequiredView(source, R.id.bullet_animation_translatey, "field 'bulletTransY'"), R.id.bullet_animation_translatey, "field 'bulletTransY'", ImageView.class);
    target.bulletRotation = Utils.castView(Utils.findRequiredView(source, R.id.bullet_animation_rotation, "field 'bulletRotation'"), R.id.bullet_animation_rotation, "field 'bulletRotation'", ImageView.class);
    target.groupThumbColor = Utils.castView(Utils.findRequiredView(source, R.id.groupThumbColor, "field 'groupThumbColor'"), R.id.groupThumbColor, "field 'groupThumbColor'", RelativeLayout.class);
    // Bound only for its click. The activity keeps no field for this view, and the click goes to
    // the same toolClick as the other tool buttons.
    view = Utils.findRequiredView(source, R.id.btChangeColor, "method 'toolClick'");
    changeColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.toolClick(worth);
      }
    });
    // Cancels the open editing panel. Each branch restores whatever state the current tool may
    // have changed in the preview.
    view = Utils.findRequiredView(source, R.id.close_edit_overlay, "method 'closeAndCancelEdition'");
    closeEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        // Discard the pending changes of the current tool
        switch (target.currentTool.ordinal()) {
          case 0:
            // Ordinal 0 only discards the mask edits.
            target.discardMaskChanges();
            break;
          case 1:
          case 3:
          case 4:
            // Ordinals 1, 3 and 4 reapply the saved project settings and velocity to the overlay,
            // then turn the live preview off.
            target.applyProjectSettings(target.overlayView, target.overlayProjeto);
            target.applyVelocity(target.overlayView, target.overlayProjeto.zoom);
            target.setPreviewActive(false);
            break;
          case 2:
            // Ordinal 2 changes only velocity, so only that is reapplied from the project.
            target.applyVelocity(target.overlayView, target.overlayProjeto.zoom);
            break;
        }
        // Runs for every tool, including unlisted ordinals.
        target.closeEditionPanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_edit_overlay, "method 'confirmEdition'");
    confirmEditView = view;
    // Commits the current tool's edits into overlayProjeto and, in most branches, persists them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        // Store the changes of the current tool in the overlay project
        switch (target.currentTool.ordinal()) {
          case 0:
            // Clears the overlay's draw output listener before the mask is read and saved.
            target.overlayView.setDrawOutputListener(null);
            // The mask is saved only while the editor view is visible and holds a mask. Otherwise
            // nothing is written, but the erase session still finishes and the default panel is
            // shown.
            if (target.overlayEditorView.getVisibility() == View.VISIBLE && target.overlayEditorView.getMask() != null) {
              try {
                Bitmap mask = target.overlayEditorView.getMask();
                OverlayProjeto projeto = target.overlayProjeto;
                // Writes the mask as a PNG in the app cache, under a folder named after the
                // project id. A project with id 7 uses "OverlayProjeto/7/". The returned Uri
                // becomes the project's maskUri.
                Uri uri = BitmapUtils.saveToCachePng(target, mask, "mask", "OverlayProjeto/" + projeto.id + "/");
                target.overlayProjeto.maskUri = uri;
                // The overlay view receives the file path, not the Uri itself.
                target.overlayHolderView.getCurrentOverlayView().setMask(uri.getPath());
                target.saveOverlayProject();
              } catch (Exception e) {
                // A failed save or write is only printed. Execution continues to finish the
                // session and close the panel, so maskUri may keep its old value.
                e.printStackTrace();
              }
            }
            target.eraseSession.finish();
            target.showPanel(target.defaultPanel);
            break;
          case 1: {
            OverlayProjeto projeto = target.overlayProjeto;
            BaseStickerView overlayView = target.overlayView;
            // Horizontal flip is stored as 1 or 0 in motionIntensity, and vertical flip in
            // motionDuration.
            projeto.motionIntensity = overlayView.flipHorizontal ? 1 : 0;
            projeto.motionDuration = overlayView.flipVertical ? 1 : 0;
            target.saveOverlayProject();
            break;
          }
          case 2:
            // Copies the velocity chosen in the panel into the project's zoom field; cancelling
            // never does this.
            target.overlayProjeto.zoom = target.selectedVelocity;
            target.saveOverlayProject();
            break;
          case 3: {
            // Replace the stored motion effects with the active ones of the current config
            Sticker config = target.overlayView.getConfig();
            long projetoId = target.overlayProjeto.id;
            List<OverlayMotionEffect> effects = new ArrayList<>();
            // An effect is added only when both of its values in the config are non-zero. At most
            // five effects are built, in the order rotation, zoom, shake, translate X, translate
            // Y.
            if (config.startY != 0 && config.startX != 0) {
              effects.add(config.createMotionEffect(projetoId, AnimationType.ROTATION));
            }
            // Zoom compares overlayX against 50 instead of 0, the same number the restore handler
            // gives zoom. With overlayY = 3 and overlayX = 50 no zoom effect is stored.
            if (config.overlayY != 0 && config.overlayX != 50) {
              effects.add(config.createMotionEffect(projetoId, AnimationType.ZOOM));
            }
            if (config.anchorY != 0 && config.anchorX != 0) {
              effects.add(config.createMotionEffect(projetoId, AnimationType.SHAKE));
            }
            if (config.skyY != 0 && config.skyX != 0) {
              effects.add(config.createMotionEffect(projetoId, AnimationType.TRANSX));
            }
            if (config.endY != 0 && config.endX != 0) {
              effects.add(config.createMotionEffect(projetoId, AnimationType.TRANSY));
            }
            OverlayMotionDao dao = OverlayMotionDao.getInstance();
            // Deletes every row stored for this project before inserting the new list, so the
            // table ends up holding exactly the effects built above. Rows are deleted one id at a
            // time.
            for (OverlayMotionEffect effect : dao.findByOverlayProjectId(target.overlayProjeto.id)) {
              OverlayMotionDao deleteDao = OverlayMotionDao.getInstance();
              // Each delete holds the DAO singleton's monitor, and so does each insert below.
              synchronized (deleteDao) {
                CopyOnWriteArrayList<Long> ids = new CopyOnWriteArrayList<>();
                ids.add(Long.valueOf(effect.id));
                deleteDao.deleteByIds(ids);
              }
            }
            for (OverlayMotionEffect effect : effects) {
              OverlayMotionDao insertDao = OverlayMotionDao.getInstance();
              synchronized (insertDao) {
                // Inserts directly into tb_overlay_proj_motion through the DAO's helper, one row
                // per effect, with the project id, type name, intensity and speed.
                SQLiteDatabase db = insertDao.dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("id_overlay_projeto", Long.valueOf(projetoId));
                values.put("motion_type", effect.name);
                values.put("intensity", Integer.valueOf(effect.intensity));
                values.put("speed", Integer.valueOf(effect.speed));
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
                // is written back to effect.id.
                effect.id = db.insert("tb_overlay_proj_motion", null, values);
              }
            }
            OverlayProjeto projeto = target.overlayProjeto;
            // Reloads from the database rather than reusing the local list, so motionEffects holds
            // the rows as stored, with their ids.
            List<OverlayMotionEffect> saved = dao.findByOverlayProjectId(projeto.id);
            // Cleared before adding, so motionEffects is replaced rather than appended to.
            projeto.motionEffects.clear();
            projeto.motionEffects.addAll(saved);
            break;
          }
          case 4: {
            OverlayProjeto projeto = target.overlayProjeto;
            // The chosen color goes into effectType and its intensity into rotationSpeed. The
            // preview is turned off before saving.
            projeto.effectType = target.selectedColor;
            projeto.rotationSpeed = target.selectedColorIntensity;
            target.setPreviewActive(false);
            target.saveOverlayProject();
            break;
          }
        }
        // After any branch, the tool buttons are refreshed from hasEffects(), the panel closes,
        // and the holder view is invalidated so it redraws with the committed state.
        target.refreshToolState(target.overlayProjeto.hasEffects());
        target.closeEditionPanel();
        target.overlayHolderView.invalidate();
      }
    });
    view = Utils.findRequiredView(source, R.id.btMagicMask, "method 'onClickMagicWand'");
    magicMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        // Toggles the magic wand and always turns brush mode off, so the two never stay active
        // together after this click.
        target.setMagicWandActive(!target.magicWandActive);
        target.setBrushModeActive(false);
      }
    });
    view = Utils.findRequiredView(source, R.id.btTransparentMask, "method 'onClickTransparentMask'");
    transparentMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        // Toggles only the transparent mask flag; other modes are left as they are.
        target.setTransparentMaskActive(!target.transparentMaskActive);
      }
    });
    // The five effect thumbnails (shake, zoom, translate Y, translate X, rotation) share
    // onClickAnimation, which gets the clicked view to pick the effect.
    view = Utils.findRequiredView(source, R.id.thumb_shake_effect, "method 'onClickAnimation'");
    shakeThumbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.onClickAnimation(worth);
      }
    });
    view = Utils.findRequiredView(source, R.id.thumb_zoom_effect, "method 'onClickAnimation'");
    zoomThumbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.onClickAnimation(worth);
      }
    });
    view = Utils.findRequiredView(source, R.id.thumb_translatey_effect, "method 'onClickAnimation'");
    translateYThumbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.onClickAnimation(worth);
      }
    });
    view = Utils.findRequiredView(source, R.id.thumb_translatex_effect, "method 'onClickAnimation'");
    translateXThumbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.onClickAnimation(worth);
      }
    });
    view = Utils.findRequiredView(source, R.id.thumb_rotation_effect, "method 'onClickAnimation'");
    rotationThumbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View worth) {
        target.onClickAnimation(worth);
      }
    });
  }

  /**
   * Clears each listener set in the constructor and drops the references. A second call throws
   * NullPointerException because the fields are already null. The views and fields stored in the
   * activity itself are left as they are.
   */
  @Override
  public void unbind() {
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    originalButtonView.setOnClickListener(null);
    originalButtonView = null;
    eraseButtonView.setOnClickListener(null);
    eraseButtonView = null;
    reverseButtonView.setOnClickListener(null);
    reverseButtonView = null;
    velocityButtonView.setOnClickListener(null);
    velocityButtonView = null;
    animationButtonView.setOnClickListener(null);
    animationButtonView = null;
    flipHorizontalView.setOnClickListener(null);
    flipHorizontalView = null;
    flipVerticalView.setOnClickListener(null);
    flipVerticalView = null;
    restoreValuesView.setOnClickListener(null);
    restoreValuesView = null;
    colorLabelView.setOnClickListener(null);
    colorLabelView = null;
    intensityLabelView.setOnClickListener(null);
    intensityLabelView = null;
    eraserLabelView.setOnClickListener(null);
    eraserLabelView = null;
    restoreLabelView.setOnClickListener(null);
    restoreLabelView = null;
    tutorialFabView.setOnClickListener(null);
    tutorialFabView = null;
    changeColorView.setOnClickListener(null);
    changeColorView = null;
    closeEditView.setOnClickListener(null);
    closeEditView = null;
    confirmEditView.setOnClickListener(null);
    confirmEditView = null;
    magicMaskView.setOnClickListener(null);
    magicMaskView = null;
    transparentMaskView.setOnClickListener(null);
    transparentMaskView = null;
    shakeThumbView.setOnClickListener(null);
    shakeThumbView = null;
    zoomThumbView.setOnClickListener(null);
    zoomThumbView = null;
    translateYThumbView.setOnClickListener(null);
    translateYThumbView = null;
    translateXThumbView.setOnClickListener(null);
    translateXThumbView = null;
    rotationThumbView.setOnClickListener(null);
    rotationThumbView = null;
  }
}
