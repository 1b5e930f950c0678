package br.com.eltara;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import app.common.core.ImageLoader;
import app.common.core.ImageRequest;
import app.common.core.utils.ImageUtils;
import sticker.v2.StickerView;
import app.common.core.views.listeners.DeleteOverlayImageLoadListener;
import b.a.a.v2.listeners.DeleteOverlayLoadListener;

import br.com.eltara.componentes.ui.ToolsHorizontalOverlay;
import br.com.eltara.free.R;
import br.com.eltara.views.OverlayHolderView;
import br.com.eltara.views.dialog.DeleteOverlayDialog;

import butterknife.Unbinder;

import binding.support.DebouncingClickListener;
import binding.support.ViewBindingUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayProjeto;

import graphics.res.compat.drawable.util.DrawableLoader;
import shared.lang.text.util.StringUtils;

/**
 * Binds OverlayActivity's views to its fields and wires their click handlers; all click handling
 * goes through DebouncingClickListener.
 */
public class OverlayActivity_ViewBinding implements Unbinder {
  @UiThread
  public OverlayActivity_ViewBinding(final OverlayActivity target, View source) {
    View view;
    // Each required view is looked up by id and cast to the field's type. A missing id or a wrong
    // type fails right here while binding, not later on first use.
    target.overlayHolderView = ViewBindingUtils.castRequiredView(ViewBindingUtils.findRequiredView(source, R.id.imageOverlaySave, "field 'overlayHolderView'"), R.id.imageOverlaySave, "field 'overlayHolderView'", OverlayHolderView.class);
    target.overlayItensTools = ViewBindingUtils.castRequiredView(ViewBindingUtils.findRequiredView(source, R.id.overlays_items, "field 'overlayItensTools'"), R.id.overlays_items, "field 'overlayItensTools'", ToolsHorizontalOverlay.class);
    target.layoutAddDelete = ViewBindingUtils.castRequiredView(ViewBindingUtils.findRequiredView(source, R.id.overlay_add_delete_btns, "field 'layoutAddDelete'"), R.id.overlay_add_delete_btns, "field 'layoutAddDelete'", ViewGroup.class);
    view = ViewBindingUtils.findRequiredView(source, R.id.add_overlay_first_btn_container, "field 'layoutAddFirstOverlay' and method 'onAddOverlay'");
    target.layoutAddFirstOverlay = ViewBindingUtils.castRequiredView(view, R.id.add_overlay_first_btn_container, "field 'layoutAddFirstOverlay'", LinearLayout.class);
    // Views that get click listeners are kept so unbind can detach those listeners.
    this.viewAddFirstOverlay = view;
    view.setOnClickListener(new DebouncingClickListener() {
                              @Override
                              public void doClick(View v) {
                                // The first-overlay button and the regular add button both call
                                // onAddOverlay with all arguments null.
                                target.onAddOverlay(null, null, null);
                              }
                            });
    target.layoutSpinner = ViewBindingUtils.castRequiredView(ViewBindingUtils.findRequiredView(source, R.id.opacity_components, "field 'layoutSpinner'"), R.id.opacity_components, "field 'layoutSpinner'", RelativeLayout.class);
    view = ViewBindingUtils.findRequiredView(source, R.id.delete_overlay_btn, "field 'btDeleteOverlay' and method 'removeOverlay'");
    target.btDeleteOverlay = ViewBindingUtils.castRequiredView(view, R.id.delete_overlay_btn, "field 'btDeleteOverlay'", ImageButton.class);
    this.viewDeleteOverlay = view;
    view.setOnClickListener(new DebouncingClickListener() {
                              @Override
                              public void doClick(View v) {
                                final StickerView holdedOverlayView = target.overlayHolderView.getCurrentOverlayView();
                                // With no overlay currently held, the click does nothing and no
                                // dialog is created.
                                if (holdedOverlayView != null) {
                                  DeleteOverlayDialog dialog = new DeleteOverlayDialog(target, target);
                                  // The dialog is stored on the activity, replacing any earlier
                                  // one, so the activity can reach the dialog that is currently
                                  // open.
                                  target.deleteOverlayDialog = dialog;
                                  // The held view's DTO is assumed to be an OverlayProjeto whose
                                  // overlay is non-null; the cast and the field reads below fail
                                  // otherwise.
                                  OverlayProjeto overlayProjeto = (OverlayProjeto) holdedOverlayView.getDtoHolder();
                                  dialog.overlayProjeto = overlayProjeto;
                                  String nameLabel = dialog.getContext().getString(R.string.name);
                                  String codeLabel = dialog.getContext().getString(R.string.code);
                                  Overlay overlay = overlayProjeto.overlay;
                                  String overlayName = overlay.name;
                                  String overlayCode = overlay.code;
                                  // The text is built as "<name label>:
                                  // $start_name$<name>$end_name$ | <code label>:
                                  // $start_code$<code>$end_code$". For name "Rain" and code "R1"
                                  // it shows as "Name: Rain | Code: R1", with "Rain" and "R1"
                                  // styled.
                                  String text = StringUtils.appendToString(new StringBuilder().append(nameLabel).append(": $start_name$").append(overlayName).append("$end_name$ | ").append(codeLabel), ": $start_code$", overlayCode, "$end_code$");
                                  SpannableStringBuilder builder = new SpannableStringBuilder(text);
                                  // Highlight the name and the code found between their markers
                                  builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(dialog.getContext(), R.color.padrao)), text.indexOf("$start_name$"), text.indexOf("$end_name$"), 33);
                                  builder.setSpan(new StyleSpan(1), text.indexOf("$start_name$"), text.indexOf("$end_name$"), 33);
                                  builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(dialog.getContext(), R.color.padrao)), text.indexOf("$start_code$"), text.indexOf("$end_code$"), 33);
                                  builder.setSpan(new StyleSpan(1), text.indexOf("$start_code$"), text.indexOf("$end_code$"), 33);
                                  // Strip the markers from the displayed text
                                  StringUtils.removeToken(builder, "$end_code$", 10,
                                          StringUtils.removeTokenAndFind(builder, "$start_code$", 12,
                                          StringUtils.removeTokenAndFind(builder, "$end_name$", 10,
                                          StringUtils.removeTokenAndFind(builder, "$start_name$", 12, builder.toString().indexOf("$start_name$"), "$end_name$"),
                                          "$start_code$"), "$end_code$"));
                                  dialog.overlayIdLabel.setText(builder);
                                  // The preview takes the overlay's own opacity, so it looks the
                                  // way it does in the project.
                                  dialog.imageViewOverlay.setAlpha(overlayProjeto.overlay.opacity);
                                  // Load the preview according to the overlay type
                                  int ordinal = overlay.type.ordinal();
                                  // Type ordinal 0 shows the built-in default image, 1 loads from
                                  // the local imagePath, and 2 loads from the remote imageUrl. Any
                                  // other ordinal loads no preview, yet the dialog is still shown.
                                  // Reordering the enum changes which branch runs.
                                  if (ordinal != 0) {
                                    if (ordinal != 1) {
                                      if (ordinal == 2) {
                                        ImageRequest request = ImageLoader.with(dialog.getContext()).load(dialog.overlayProjeto.overlay.imageUrl).placeholder(ImageUtils.getLoadingPlaceholder(dialog.getContext()))
                                                .error(DrawableLoader.getDrawable(dialog.getContext(), R.drawable.alert_circle));
                                        DeleteOverlayImageLoadListener listener = new DeleteOverlayImageLoadListener(dialog);
                                        // Existing listeners are cleared first, so the load
                                        // listener added next is the only one on this request.
                                        request.requestListeners = null;
                                        request.addListener(listener);
                                        request.into(dialog.imageViewOverlay);
                                      }
                                    } else {
                                      Overlay projectOverlay = dialog.overlayProjeto.overlay;
                                      // The local load uses the activity's application context,
                                      // whereas the remote load at ordinal 2 uses the dialog's
                                      // context.
                                      ImageRequest request = ImageLoader.with(dialog.activity.getApplicationContext()).load(projectOverlay.imagePath).placeholder(ImageUtils.getLoadingPlaceholder(dialog.getContext()))
                                              .error(DrawableLoader.getDrawable(dialog.getContext(), R.drawable.alert_circle));
                                      DeleteOverlayLoadListener listener = new DeleteOverlayLoadListener(dialog);
                                      request.requestListeners = null;
                                      request.addListener(listener);
                                      request.into(dialog.imageViewOverlay);
                                    }
                                  } else {
                                    dialog.loadDefaultImage();
                                  }
                                  dialog.show();
                                }
                              }
                            });
    target.seekOpacity = ViewBindingUtils.castRequiredView(ViewBindingUtils.findRequiredView(source, R.id.opacity_spinner_control, "field 'seekOpacity'"), R.id.opacity_spinner_control, "field 'seekOpacity'", SeekBar.class);
    target.opacityValueLabel = ViewBindingUtils.castRequiredView(ViewBindingUtils.findRequiredView(source, R.id.opacity_value_label, "field 'opacityValueLabel'"), R.id.opacity_value_label, "field 'opacityValueLabel'", TextView.class);
    target.imageBackgroundOverlay = ViewBindingUtils.castRequiredView(ViewBindingUtils.findRequiredView(source, R.id.imageProjectBackground, "field 'imageBackgroundOverlay'"), R.id.imageProjectBackground, "field 'imageBackgroundOverlay'", ImageView.class);
    view = ViewBindingUtils.findRequiredView(source, R.id.fab_tutorial_helper_at_overlay, "field 'fabTutorialHelper' and method 'openTutorial'");
    target.fabTutorialHelper = ViewBindingUtils.castRequiredView(view, R.id.fab_tutorial_helper_at_overlay, "field 'fabTutorialHelper'", FloatingActionButton.class);
    this.viewTutorialHelper = view;
    view.setOnClickListener(new DebouncingClickListener() {
                              @Override
                              public void doClick(View v) {
                                // The help button is hidden, then two tutorial sections are
                                // requested, transparency first and then the general overlay tool.
                                target.fabTutorialHelper.hide();
                                TutorialActivity.showTutorial(target, TutorialActivity.TutorialSection.OVERLAYS_TOOL_TRANSPARENCE, false);
                                TutorialActivity.showTutorial(target, TutorialActivity.TutorialSection.OVERLAYS_TOOL, false);
                              }
                            });
    target.bullet = ViewBindingUtils.castRequiredView(ViewBindingUtils.findRequiredView(source, R.id.view_new_content_tooltip_bullet_overlays, "field 'bullet'"), R.id.view_new_content_tooltip_bullet_overlays, "field 'bullet'", ImageView.class);
    view = ViewBindingUtils.findRequiredView(source, R.id.btVoltarOverlay, "method 'clickVoltar'");
    this.viewBack = view;
    view.setOnClickListener(new DebouncingClickListener() {
                              @Override
                              public void doClick(View v) {
                                // Back only finishes the activity; it does not save or ask for
                                // confirmation here.
                                target.finish();
                              }
                            });
    view = ViewBindingUtils.findRequiredView(source, R.id.add_overlay_btn, "method 'onAddOverlay'");
    this.viewAddOverlay = view;
    view.setOnClickListener(new DebouncingClickListener() {
                              @Override
                              public void doClick(View v) {
                                target.onAddOverlay(null, null, null);
                              }
                            });
  }

  /**
   * Detaches every click listener set in the constructor and drops the stored views, so the
   * listeners no longer keep the target activity reachable. Calling it a second time throws,
   * because the fields are already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    viewAddFirstOverlay.setOnClickListener(null);
    viewAddFirstOverlay = null;
    viewDeleteOverlay.setOnClickListener(null);
    viewDeleteOverlay = null;
    viewTutorialHelper.setOnClickListener(null);
    viewTutorialHelper = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewAddOverlay.setOnClickListener(null);
    viewAddOverlay = null;
  }

  public View viewAddFirstOverlay;
  public View viewDeleteOverlay;
  public View viewTutorialHelper;
  public View viewBack;
  public View viewAddOverlay;
}
