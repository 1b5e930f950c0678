/*
 * Binds OverlayTextActivity's views by id into its fields and wires five click handlers through
 * ButterKnife's Utils and DebouncingOnClickListener; Utils reports the quoted field or method
 * description when a required id is missing. Both add buttons open OverlayInputTextActivity with
 * the project id under "PROJETO" and request code 1. The delete button acts only when the tools
 * strip has a current item, the tutorial button hides itself and opens two tutorial steps, and the
 * back button finishes the activity. The clickable views are kept in fields so unbind() can detach
 * their listeners.
 */
package br.com.eltara;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import br.com.eltara.componentes.ui.ToolsHorizontalOverlay;
import br.com.eltara.free.R;
import br.com.eltara.views.OverlayHolderView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class OverlayTextActivity_ViewBinding implements Unbinder {
  /**
   * Each of these five fields holds a view that received a click listener, kept only so unbind()
   * can clear that listener later.
   */
  public View addFirstTextView;

  public View deleteTextView;

  public View backView;

  public View tutorialHelperView;

  public View addTextView;

  @UiThread
  public OverlayTextActivity_ViewBinding(final OverlayTextActivity target, View source) {
    View view;
    // The description string names both the field and the click method, so a missing view reports
    // both uses of this id.
    view = Utils.findRequiredView(source, R.id.add_first_text_btn_container, "field 'layoutAddFirstOverlay' and method 'onAddText'");
    target.layoutAddFirstOverlay = Utils.castView(view, R.id.add_first_text_btn_container, "field 'layoutAddFirstOverlay'", LinearLayout.class);
    addFirstTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target.project is read at click time, not at bind time, so the project only has to be
        // loaded before the first tap.
        Intent intent = new Intent(target, OverlayInputTextActivity.class);
        intent.putExtra("PROJETO", target.project.id);
        // Request code 1 is what target's result handler receives when the text input screen
        // returns.
        target.startActivityForResult(intent, 1);
      }
    });
    target.overlayHolderView = Utils.castView(Utils.findRequiredView(source, R.id.imageTextHolderView, "field 'overlayHolderView'"), R.id.imageTextHolderView, "field 'overlayHolderView'", OverlayHolderView.class);
    target.overlayItensTools = Utils.castView(Utils.findRequiredView(source, R.id.text_items, "field 'overlayItensTools'"), R.id.text_items, "field 'overlayItensTools'", ToolsHorizontalOverlay.class);
    target.seekOpacity = Utils.castView(Utils.findRequiredView(source, R.id.text_opacity_spinner_control, "field 'seekOpacity'"), R.id.text_opacity_spinner_control, "field 'seekOpacity'", SeekBar.class);
    target.opacityValueLabel = Utils.castView(Utils.findRequiredView(source, R.id.opacity_value_label, "field 'opacityValueLabel'"), R.id.opacity_value_label, "field 'opacityValueLabel'", TextView.class);
    target.layoutAddDelete = Utils.castView(Utils.findRequiredView(source, R.id.text_add_delete_btns, "field 'layoutAddDelete'"), R.id.text_add_delete_btns, "field 'layoutAddDelete'", ViewGroup.class);
    target.imageBackgroundText = Utils.castView(Utils.findRequiredView(source, R.id.imageBackgroundText, "field 'imageBackgroundText'"), R.id.imageBackgroundText, "field 'imageBackgroundText'", ImageView.class);
    // Apenas valida a presenca da view; o resultado nao e guardado
    Utils.castView(Utils.findRequiredView(source, R.id.project_holder_text, "field 'projectHolderText'"), R.id.project_holder_text, "field 'projectHolderText'", RelativeLayout.class);
    // Same pattern as the add-first button: one lookup serves both the field assignment and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.delete_text_btn, "field 'btDeleteText' and method 'removeOverlay'");
    target.btDeleteText = Utils.castView(view, R.id.delete_text_btn, "field 'btDeleteText'", ImageButton.class);
    deleteTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // With no current item in the overlay tools strip the tap does nothing, so
        // deleteCurrentOverlay never runs without a selection.
        if (target.overlayItensTools.getItemAtual() != null) {
          target.deleteCurrentOverlay();
        }
      }
    });
    target.opacityComponents = Utils.castView(Utils.findRequiredView(source, R.id.text_opacity_components, "field 'opacityComponents'"), R.id.text_opacity_components, "field 'opacityComponents'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.fab_tutorial_helper_at_overlay_text, "field 'fabTutorialHelper' and method 'openTutorial'");
    target.fabTutorialHelper = Utils.castView(view, R.id.fab_tutorial_helper_at_overlay_text, "field 'fabTutorialHelper'", FloatingActionButton.class);
    tutorialHelperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The button is hidden before the tutorial steps are opened; both steps get false as their
        // last argument.
        target.fabTutorialHelper.hide();
        TutorialActivity.openTutorial(target, TutorialActivity.TutorialStep.TEXT_TOOL_TRANSPARENCE, false);
        TutorialActivity.openTutorial(target, TutorialActivity.TutorialStep.TEXT_TOOL, false);
      }
    });
    // Only a listener is attached here; no field on target receives this view.
    view = Utils.findRequiredView(source, R.id.btVoltarText, "method 'clickVoltar'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finish();
      }
    });
    // Behaves exactly like the add-first button, so both entry points start the same input screen
    // with the same request code.
    view = Utils.findRequiredView(source, R.id.add_text_btn, "method 'onAddText'");
    addTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        Intent intent = new Intent(target, OverlayInputTextActivity.class);
        intent.putExtra("PROJETO", target.project.id);
        target.startActivityForResult(intent, 1);
      }
    });
    // The icon drawable is resolved through the bound view's context rather than through target.
    Context context = source.getContext();
    target.stickerBM = ContextCompat.getDrawable(context, R.drawable.ic_text);
  }

  @Override
  public void unbind() {
    addFirstTextView.setOnClickListener(null);
    addFirstTextView = null;
    deleteTextView.setOnClickListener(null);
    deleteTextView = null;
    backView.setOnClickListener(null);
    backView = null;
    tutorialHelperView.setOnClickListener(null);
    tutorialHelperView = null;
    addTextView.setOnClickListener(null);
    addTextView = null;
  }
}
