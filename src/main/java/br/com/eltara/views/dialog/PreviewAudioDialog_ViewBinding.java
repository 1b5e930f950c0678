/*
 * Connects a PreviewAudioDialog to the views of its layout and wires its buttons, following
 * ButterKnife's Unbinder contract. The constructor looks up each required view by id, casts it
 * into the matching dialog field, and attaches debounced click listeners. Some listeners call
 * dialog methods, while others act directly on the dialog's media player, audio and audioDTO. The
 * clickable views are also held in this object's own fields so that unbind can detach their
 * listeners and null every dialog field the constructor set; unbind runs at most once, after the
 * constructor.
 */
package br.com.eltara.views.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import app.core.DisplayConstants;
import app.billing.BillingManager;

import br.com.eltara.AudioActivity;
import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talranix.eltara.core.beans.Audio;

import app.model2.PlanTier;

public class PreviewAudioDialog_ViewBinding implements Unbinder {
  /**
   * Dialog whose fields are filled in; unbind sets this to null, which is how a second unbind call
   * is detected.
   */
  private PreviewAudioDialog target;

  /**
   * Clickable views are kept here only so unbind can remove their listeners; the dialog's field
   * for the same view is cleared separately.
   */
  public View viewConfirmAddAudio;

  public View viewCancelAddAudio;

  public View viewPlay;

  public View viewStop;

  public View viewUpgradePlan;

  public View viewClose;

  /**
   * Runs on the main thread once the layout exists. findRequiredView throws IllegalStateException
   * naming the quoted field or method when an id is absent from source, and castView throws when
   * the view has another type, so a layout that no longer matches fails here rather than at first
   * use.
   */
  @UiThread
  public PreviewAudioDialog_ViewBinding(final PreviewAudioDialog target, View source) {
    this.target = target;

    // Reused for each clickable view: the view is found once, cast into its dialog field, stored
    // in a view field for unbind, and then given its listener.
    View view;
    target.progressPreviewAudio = Utils.castView(Utils.findRequiredView(source, R.id.progressPreviewAudio, "field 'progressPreviewAudio'"), R.id.progressPreviewAudio, "field 'progressPreviewAudio'", ProgressBar.class);
    target.loadingPreview = Utils.castView(Utils.findRequiredView(source, R.id.loading_preview, "field 'loadingPreview'"), R.id.loading_preview, "field 'loadingPreview'", ProgressBar.class);
    target.txtTipsAudioPopup = Utils.castView(Utils.findRequiredView(source, R.id.tips_audio_preview_popup, "field 'txtTipsAudioPopup'"), R.id.tips_audio_preview_popup, "field 'txtTipsAudioPopup'", TextView.class);
    target.txtPreviewHeader = Utils.castView(Utils.findRequiredView(source, R.id.title_popup_audio_preview, "field 'txtPreviewHeader'"), R.id.title_popup_audio_preview, "field 'txtPreviewHeader'", TextView.class);
    target.txtPreviewLimitedHeader = Utils.castView(Utils.findRequiredView(source, R.id.title_popup_audio_when_needs_upgrade, "field 'txtPreviewLimitedHeader'"), R.id.title_popup_audio_when_needs_upgrade, "field 'txtPreviewLimitedHeader'", TextView.class);
    view = Utils.findRequiredView(source, R.id.confirm_add_audio, "field 'btnConfirmAddOvl' and method 'onClickAddAudio'");
    target.btnConfirmAddOvl = Utils.castView(view, R.id.confirm_add_audio, "field 'btnConfirmAddOvl'", Button.class);
    viewConfirmAddAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        PreviewAudioDialog dialog = target;
        // Disabled before any check, so a repeat tap during this handler cannot select the audio a
        // second time.
        dialog.btnConfirmAddOvl.setEnabled(false);
        // Stop is called only while playing, but reset runs in every case and returns the player
        // to its idle state before the choice is handed on.
        if (dialog.mediaPlayer.isPlaying()) {
          dialog.mediaPlayer.stop();
        }
        dialog.mediaPlayer.reset();
        Audio currentAudio = dialog.audio;
        // The audio is handed on only when a local audio exists and its flags value equals the
        // DTO's version. For example, flags 3 with version 3 selects the audio and dismisses the
        // dialog, while flags 2 against version 3, or a null audio, leaves the dialog open.
        if (currentAudio != null && currentAudio.flags == dialog.audioDTO.getVersion()) {
          PreviewAudioDialog.OnAudioSelectedListener listener = dialog.listener;
          Audio selectedAudio = dialog.audio;
          ((AudioActivity) listener).onAudioSelected(selectedAudio);
          dialog.dismiss();
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_add_audio, "field 'btnCancelAddOvl' and method 'onClickCancel'");
    target.btnCancelAddOvl = Utils.castView(view, R.id.cancel_add_audio, "field 'btnCancelAddOvl'", Button.class);
    viewCancelAddAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Cancel and the close icon both end in closeDialog.
        target.closeDialog();
      }
    });
    // Only checked to be present; the dialog keeps no reference to this container.
    Utils.castView(Utils.findRequiredView(source, R.id.layout_images_preview_audio, "field 'rlPreviewAudioThumbContainer'"), R.id.layout_images_preview_audio, "field 'rlPreviewAudioThumbContainer'", RelativeLayout.class);
    target.rvAudioPlayerContainer = Utils.castView(Utils.findRequiredView(source, R.id.rv_audio_player_container, "field 'rvAudioPlayerContainer'"), R.id.rv_audio_player_container, "field 'rvAudioPlayerContainer'", RelativeLayout.class);
    target.rlUpgradePlanBox = Utils.castView(Utils.findRequiredView(source, R.id.layout_box_upgrade_plan, "field 'rlUpgradePlanBox'"), R.id.layout_box_upgrade_plan, "field 'rlUpgradePlanBox'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.audioPlayerPlay, "field 'ivAudioPlayerPlay' and method 'playOrPauseAudio'");
    target.ivAudioPlayerPlay = Utils.castView(view, R.id.audioPlayerPlay, "field 'ivAudioPlayerPlay'", ImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Play and pause share one button; playOrPauseAudio on the dialog decides which action
        // applies.
        target.playOrPauseAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.audioPlayerStop, "field 'ivAudioPlayerPause' and method 'onClickStop'");
    target.ivAudioPlayerPause = Utils.castView(view, R.id.audioPlayerStop, "field 'ivAudioPlayerPause'", ImageView.class);
    viewStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        PreviewAudioDialog dialog = target;
        // Ignored while isPreparing is set, so a stop tap cannot pause or seek a player that is
        // still preparing.
        if (!dialog.isPreparing) {
          // Stop is emulated as a pause plus a rewind to 0, which leaves the player paused rather
          // than stopped, so play can resume it without preparing again. The seek bar is reset to
          // match, and the play icon is restored through the image loader.
          dialog.mediaPlayer.pause();
          dialog.mediaPlayer.seekTo(0);
          dialog.seekBar.setProgress(0);
          DisplayConstants.getRequestManager(dialog.activity.getApplicationContext()).load(R.drawable.play).into(dialog.ivAudioPlayerPlay);
        }
      }
    });
    target.seekBar = Utils.castView(Utils.findRequiredView(source, R.id.seekBarTimePlayer, "field 'seekBar'"), R.id.seekBarTimePlayer, "field 'seekBar'", SeekBar.class);
    target.tvTempoTotal = Utils.castView(Utils.findRequiredView(source, R.id.txAudioTempoTotal, "field 'tvTempoTotal'"), R.id.txAudioTempoTotal, "field 'tvTempoTotal'", TextView.class);
    target.tvTempoAtual = Utils.castView(Utils.findRequiredView(source, R.id.txAudioTempoAtual, "field 'tvTempoAtual'"), R.id.txAudioTempoAtual, "field 'tvTempoAtual'", TextView.class);
    target.tvAudioTitle = Utils.castView(Utils.findRequiredView(source, R.id.tv_audio_title, "field 'tvAudioTitle'"), R.id.tv_audio_title, "field 'tvAudioTitle'", TextView.class);
    target.ivProjectImage = Utils.castView(Utils.findRequiredView(source, R.id.image_project_container_audio_preview_popup, "field 'ivProjectImage'"), R.id.image_project_container_audio_preview_popup, "field 'ivProjectImage'", ImageView.class);
    // This view has no dialog field, only a listener, so it is held in viewUpgradePlan alone.
    view = Utils.findRequiredView(source, R.id.upgradeplan_btn_menu, "method 'startPaymentActivity'");
    viewUpgradePlan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        PreviewAudioDialog dialog = target;
        // The request code depends on the plan tier of the previewed audio.
        int ordinal = dialog.audioDTO.getPlanEnum().ordinal();
        // Ordinal 1 starts the purchase with request code 112 and ordinal 2 with 111; any other
        // ordinal does nothing. Both calls pass the tier that PlanTier.fromLevel builds from the
        // DTO's plan value.
        if (ordinal != 1) {
          if (ordinal == 2) {
            BillingManager.startPurchaseForResult(dialog.activity, 111, PlanTier.fromLevel(dialog.audioDTO.getPlan()));
          }
        } else {
          BillingManager.startPurchaseForResult(dialog.activity, 112, PlanTier.fromLevel(dialog.audioDTO.getPlan()));
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.close_popup_audio_preview, "method 'onClickClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    PreviewAudioDialog target = this.target;
    // Throws on a second call because target was already cleared; clearing it also drops this
    // binding's hold on the dialog.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields the constructor assigned are cleared; dialog state such as mediaPlayer,
    // audio and audioDTO is left as it is.
    target.progressPreviewAudio = null;
    target.loadingPreview = null;
    target.txtTipsAudioPopup = null;
    target.txtPreviewHeader = null;
    target.txtPreviewLimitedHeader = null;
    target.btnConfirmAddOvl = null;
    target.btnCancelAddOvl = null;
    target.rvAudioPlayerContainer = null;
    target.rlUpgradePlanBox = null;
    target.ivAudioPlayerPlay = null;
    target.ivAudioPlayerPause = null;
    target.seekBar = null;
    target.tvTempoTotal = null;
    target.tvTempoAtual = null;
    target.tvAudioTitle = null;
    target.ivProjectImage = null;

    // Each listener is removed before its view is dropped, because every listener captures target
    // and would otherwise keep the dialog reachable through the view.
    viewConfirmAddAudio.setOnClickListener(null);
    viewConfirmAddAudio = null;
    viewCancelAddAudio.setOnClickListener(null);
    viewCancelAddAudio = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewStop.setOnClickListener(null);
    viewStop = null;
    viewUpgradePlan.setOnClickListener(null);
    viewUpgradePlan = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
