/*
 * Looks up each required view of the OverlayActivity layout inside source, assigns it to the
 * matching activity field, and attaches debounced click handlers to five of those views, which it
 * also keeps in its own fields. The delete handler builds a confirmation dialog for the overlay
 * currently held by the holder view, formats that overlay's name and code with highlighting, loads
 * a preview chosen by overlay type and shows the dialog. unbind detaches the five listeners and
 * drops the references, so it must run after the constructor, whose assignments it dereferences.
 */
package br.com.eltara;

import android.graphics.drawable.Drawable;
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

import app.core.DisplayConstants;
import app.core.GlideRequest;
import app.ui2.AppUtils;
import sticker.v2.StickerView;
import b.a.a.v2.listeners.DeleteOverlayLoadRetryListener;
import b.a.a.v2.listeners.DeleteOverlayLoadListener;

import br.com.eltara.componentes.ui.ToolsHorizontalOverlay;
import br.com.eltara.free.R;
import br.com.eltara.views.OverlayHolderView;
import br.com.eltara.views.dialog.DeleteOverlayDialog;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayProjeto;

import app.media.BitmapUtils;

/**
 * Binds OverlayActivity's views to its fields and wires their click handlers; all click handling
 * goes through DebouncingOnClickListener.
 */
public class OverlayActivity_ViewBinding implements Unbinder {
  /**
   * Runs on the UI thread once the activity's layout is in place; every lookup is required, so a
   * missing id or a view of an unexpected type fails here instead of leaving a field null.
   */
  @UiThread
  public OverlayActivity_ViewBinding(final OverlayActivity target, View source) {
    // Scratch reference reused for each view that also receives a listener; each such view is
    // copied into a field of this binding so unbind can reach it later.
    View view;
    target.overlayHolderView = Utils.castView(Utils.findRequiredView(source, R.id.imageOverlaySave, "field 'overlayHolderView'"), R.id.imageOverlaySave, "field 'overlayHolderView'", OverlayHolderView.class);
    target.overlayItensTools = Utils.castView(Utils.findRequiredView(source, R.id.overlays_items, "field 'overlayItensTools'"), R.id.overlays_items, "field 'overlayItensTools'", ToolsHorizontalOverlay.class);
    target.layoutAddDelete = Utils.castView(Utils.findRequiredView(source, R.id.overlay_add_delete_btns, "field 'layoutAddDelete'"), R.id.overlay_add_delete_btns, "field 'layoutAddDelete'", ViewGroup.class);
    // This container is both assigned to an activity field and made clickable, so the same view is
    // cast and kept.
    view = Utils.findRequiredView(source, R.id.add_overlay_first_btn_container, "field 'layoutAddFirstOverlay' and method 'onAddOverlay'");
    target.layoutAddFirstOverlay = Utils.castView(view, R.id.add_overlay_first_btn_container, "field 'layoutAddFirstOverlay'", LinearLayout.class);
    this.viewAddFirstOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
                              @Override
                              public void doClick(View v) {
                                // Both add controls make this same call, passing null for all
                                // three arguments.
                                target.onAddOverlay(null, null, null);
                              }
                            });
    target.layoutSpinner = Utils.castView(Utils.findRequiredView(source, R.id.opacity_components, "field 'layoutSpinner'"), R.id.opacity_components, "field 'layoutSpinner'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.delete_overlay_btn, "field 'btDeleteOverlay' and method 'removeOverlay'");
    target.btDeleteOverlay = Utils.castView(view, R.id.delete_overlay_btn, "field 'btDeleteOverlay'", ImageButton.class);
    this.viewDeleteOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
                              @Override
                              public void doClick(View v) {
                                // When no overlay is held, the click does nothing and no dialog is
                                // created.
                                final StickerView holdedOverlayView = target.overlayHolderView.getCurrentOverlayView();
                                if (holdedOverlayView != null) {
                                  DeleteOverlayDialog dialog = new DeleteOverlayDialog(target, target);
                                  // The new dialog replaces whatever the activity's
                                  // deleteOverlayDialog field held before.
                                  target.deleteOverlayDialog = dialog;
                                  // The held object must be an OverlayProjeto; any other type
                                  // makes this cast throw before the dialog is shown.
                                  OverlayProjeto overlayProjeto = (OverlayProjeto) holdedOverlayView.getDtoHolder();
                                  dialog.overlayProjeto = overlayProjeto;
                                  String nameLabel = dialog.getContext().getString(R.string.name);
                                  String codeLabel = dialog.getContext().getString(R.string.code);
                                  Overlay overlay = overlayProjeto.overlay;
                                  // The overlay's label fills the name slot and its name fills the
                                  // code slot.
                                  String overlayName = overlay.label;
                                  String overlayCode = overlay.name;
                                  // For example, labels "Name" and "Code" with values "Star" and
                                  // "s1" give "Name: $start_name$Star$end_name$ | Code:
                                  // $start_code$s1$end_code$", where "$start_name$" begins at
                                  // index 6 and "$end_name$" at 22.
                                  String text = new StringBuilder().append(nameLabel).append(": $start_name$").append(overlayName).append("$end_name$ | ").append(codeLabel).append(": $start_code$").append(overlayCode).append("$end_code$").toString();
                                  SpannableStringBuilder builder = new SpannableStringBuilder(text);
                                  // Highlight the name and the code found between their markers
                                  builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(dialog.getContext(), R.color.padrao)), text.indexOf("$start_name$"), text.indexOf("$end_name$"), 33);
                                  // Each span runs from the start of an opening marker to the
                                  // start of its closing marker; 33 is
                                  // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE and StyleSpan(1) is bold. In
                                  // the example the name spans cover 6 to 22 until the markers are
                                  // removed.
                                  builder.setSpan(new StyleSpan(1), text.indexOf("$start_name$"), text.indexOf("$end_name$"), 33);
                                  builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(dialog.getContext(), R.color.padrao)), text.indexOf("$start_code$"), text.indexOf("$end_code$"), 33);
                                  builder.setSpan(new StyleSpan(1), text.indexOf("$start_code$"), text.indexOf("$end_code$"), 33);
                                  // Strip the markers from the displayed text
                                  for (String marker : new String[]{"$start_name$", "$end_name$", "$start_code$", "$end_code$"}) {
                                      // The index is searched again on every pass because each
                                      // deletion shifts the text after it; removing the
                                      // 12-character "$start_name$" at 6 shrinks the example span
                                      // to 6 to 10, exactly "Star".
                                      int at = builder.toString().indexOf(marker);
                                      builder.delete(at, at + marker.length());
                                  }
                                  dialog.overlayIdLabel.setText(builder);
                                  // The overlay's scale value is applied as the preview's alpha,
                                  // so the preview reflects that setting.
                                  dialog.imageViewOverlay.setAlpha(overlayProjeto.overlay.scale);
                                  // Load the preview according to the overlay type
                                  int ordinal = overlay.type.ordinal();
                                  if (ordinal != 0) {
                                    if (ordinal != 1) {
                                      if (ordinal == 2) {
                                        // Type at position 2 gets its request manager from the
                                        // dialog's context and uses the retry listener; a spinner
                                        // shows while loading and the alert icon on error.
                                        GlideRequest<Drawable> request = DisplayConstants.getRequestManager(dialog.getContext()).load(dialog.overlayProjeto.overlay.imageUri).placeholder(AppUtils.createLoadingSpinner(dialog.getContext()))
                                                .error(BitmapUtils.getDrawableCompat(dialog.getContext(), R.drawable.alert_circle));
                                        DeleteOverlayLoadRetryListener listener = new DeleteOverlayLoadRetryListener(dialog);
                                        // Existing listeners are cleared first, so the load
                                        // listener set here is the only one on this request.
                                        request.listener(listener);
                                        request.into(dialog.imageViewOverlay);
                                      }
                                    } else {
                                      // Type at position 1 gets its request manager from the
                                      // activity's application context, while the placeholder and
                                      // error drawables still come from the dialog's context.
                                      Overlay projectOverlay = dialog.overlayProjeto.overlay;
                                      GlideRequest<Drawable> request = DisplayConstants.getRequestManager(dialog.activity.getApplicationContext()).load(projectOverlay.imageUri).placeholder(AppUtils.createLoadingSpinner(dialog.getContext()))
                                              .error(BitmapUtils.getDrawableCompat(dialog.getContext(), R.drawable.alert_circle));
                                      DeleteOverlayLoadListener listener = new DeleteOverlayLoadListener(dialog);
                                      request.listener(listener);
                                      request.into(dialog.imageViewOverlay);
                                    }
                                  } else {
                                    // Type at position 0 loads no URI and lets the dialog show its
                                    // default image.
                                    dialog.loadDefaultImage();
                                  }
                                  // The dialog is shown for every type, including positions above
                                  // 2, where no preview load is started.
                                  dialog.show();
                                }
                              }
                            });
    target.seekOpacity = Utils.castView(Utils.findRequiredView(source, R.id.opacity_spinner_control, "field 'seekOpacity'"), R.id.opacity_spinner_control, "field 'seekOpacity'", SeekBar.class);
    target.opacityValueLabel = Utils.castView(Utils.findRequiredView(source, R.id.opacity_value_label, "field 'opacityValueLabel'"), R.id.opacity_value_label, "field 'opacityValueLabel'", TextView.class);
    target.imageBackgroundOverlay = Utils.castView(Utils.findRequiredView(source, R.id.imageProjectBackground, "field 'imageBackgroundOverlay'"), R.id.imageProjectBackground, "field 'imageBackgroundOverlay'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fab_tutorial_helper_at_overlay, "field 'fabTutorialHelper' and method 'openTutorial'");
    target.fabTutorialHelper = Utils.castView(view, R.id.fab_tutorial_helper_at_overlay, "field 'fabTutorialHelper'", FloatingActionButton.class);
    this.viewTutorialHelper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
                              @Override
                              public void doClick(View v) {
                                // The helper button hides itself before the tutorials open.
                                target.fabTutorialHelper.hide();
                                // The transparency step is opened before the general overlay tool
                                // step; both calls pass false as the last argument.
                                TutorialActivity.openTutorial(target, TutorialActivity.TutorialStep.OVERLAYS_TOOL_TRANSPARENCE, false);
                                TutorialActivity.openTutorial(target, TutorialActivity.TutorialStep.OVERLAYS_TOOL, false);
                              }
                            });
    target.bullet = Utils.castView(Utils.findRequiredView(source, R.id.view_new_content_tooltip_bullet_overlays, "field 'bullet'"), R.id.view_new_content_tooltip_bullet_overlays, "field 'bullet'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btVoltarOverlay, "method 'clickVoltar'");
    this.viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
                              @Override
                              public void doClick(View v) {
                                // The back button simply finishes the activity, with no other
                                // cleanup here.
                                target.finish();
                              }
                            });
    view = Utils.findRequiredView(source, R.id.add_overlay_btn, "method 'onAddOverlay'");
    this.viewAddOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
                              @Override
                              public void doClick(View v) {
                                target.onAddOverlay(null, null, null);
                              }
                            });
  }

  /**
   * Only the five views with listeners are touched; the view fields assigned on the activity stay
   * set. A second call would dereference the nulled fields and throw.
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

  /**
   * Views that carry click listeners, held only so unbind can detach them; each is set once in the
   * constructor and nulled by unbind.
   */
  public View viewAddFirstOverlay;
  public View viewDeleteOverlay;
  public View viewTutorialHelper;
  public View viewBack;
  public View viewAddOverlay;
}
