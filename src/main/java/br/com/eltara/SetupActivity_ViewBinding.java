/*
 * Binds SetupActivity's views. Each id is looked up as a required view in source, cast and stored
 * in the matching public field of the activity, and the clickable ones get listeners that forward
 * to the activity's handlers. The five color rows each call changeColor with themselves, the
 * consent button calls onClickChangeConsent, and the back button calls onBackPressed. Views that
 * got a listener are also kept in this object so unbind can detach them; views that are only bound
 * are not kept.
 */
package br.com.eltara;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SetupActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; each holds one of the views given a click listener.
   */
  public View pointerColorPickerView;

  public View arrowColorPickerView;

  public View stabilizeColorPickerView;

  public View selectColorPickerView;

  public View maskColorPickerView;

  public View adConsentButtonView;

  public View backButtonView;

  @UiThread
  public SetupActivity_ViewBinding(final SetupActivity target, View source) {
    // Reused for each lookup; it is copied into a kept field right after each listener view is
    // found.
    View view;
    // Fails with the description string when the id is missing from source, so the layout must
    // contain every id used here.
    view = Utils.findRequiredView(source, R.id.tool_label_pointer, "field 'rlPointerColorPicker' and method 'changeColor'");
    target.rlPointerColorPicker = Utils.castView(view, R.id.tool_label_pointer, "field 'rlPointerColorPicker'", RelativeLayout.class);
    pointerColorPickerView = view;
    // The debouncing listener drops clicks that arrive before it re-enables itself after a click,
    // so a quick double tap calls changeColor once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam hands the clicked view on as a RelativeLayout, the same row instance, so
        // pickedLayout.getId() in the activity matches the row id.
        target.changeColor(Utils.castParam(clicked, "doClick", 0, "changeColor", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tool_label_arrow, "field 'rlArrowColorPicker' and method 'changeColor'");
    target.rlArrowColorPicker = Utils.castView(view, R.id.tool_label_arrow, "field 'rlArrowColorPicker'", RelativeLayout.class);
    arrowColorPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeColor(Utils.castParam(clicked, "doClick", 0, "changeColor", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tool_label_stabilize, "field 'rlStabilizeColorPicker' and method 'changeColor'");
    target.rlStabilizeColorPicker = Utils.castView(view, R.id.tool_label_stabilize, "field 'rlStabilizeColorPicker'", RelativeLayout.class);
    stabilizeColorPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeColor(Utils.castParam(clicked, "doClick", 0, "changeColor", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tool_label_select, "field 'rlSelectColorPicker' and method 'changeColor'");
    target.rlSelectColorPicker = Utils.castView(view, R.id.tool_label_select, "field 'rlSelectColorPicker'", RelativeLayout.class);
    selectColorPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeColor(Utils.castParam(clicked, "doClick", 0, "changeColor", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tool_label_mask, "field 'rlMaskColorPicker' and method 'changeColor'");
    target.rlMaskColorPicker = Utils.castView(view, R.id.tool_label_mask, "field 'rlMaskColorPicker'", RelativeLayout.class);
    maskColorPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeColor(Utils.castParam(clicked, "doClick", 0, "changeColor", 0, RelativeLayout.class));
      }
    });
    // Bound without a listener, so no reference is kept for unbind.
    target.adConsentGroup = Utils.castView(Utils.findRequiredView(source, R.id.adConsentGroupOption, "field 'adConsentGroup'"), R.id.adConsentGroupOption, "field 'adConsentGroup'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_ad_consent, "field 'btAdConsent' and method 'onClickChangeConsent'");
    // The cast only checks the view's type; the button is not stored on the activity.
    Button btAdConsent = Utils.castView(view, R.id.bt_ad_consent, "field 'btAdConsent'", Button.class);
    adConsentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Passes the clicked view unchanged.
        target.onClickChangeConsent(clicked);
      }
    });
    target.switchShowMagnify = Utils.castView(Utils.findRequiredView(source, R.id.g_show_magnify, "field 'switchShowMagnify'"), R.id.g_show_magnify, "field 'switchShowMagnify'", SwitchCompat.class);
    target.ivPointerIcon = Utils.castView(Utils.findRequiredView(source, R.id.pointer_icon, "field 'ivPointerIcon'"), R.id.pointer_icon, "field 'ivPointerIcon'", ImageView.class);
    target.ivArrowIcon = Utils.castView(Utils.findRequiredView(source, R.id.arrow_icon, "field 'ivArrowIcon'"), R.id.arrow_icon, "field 'ivArrowIcon'", ImageView.class);
    target.ivStabilizeIcon = Utils.castView(Utils.findRequiredView(source, R.id.stabilize_icon, "field 'ivStabilizeIcon'"), R.id.stabilize_icon, "field 'ivStabilizeIcon'", ImageView.class);
    target.ivSelectIcon = Utils.castView(Utils.findRequiredView(source, R.id.select_icon, "field 'ivSelectIcon'"), R.id.select_icon, "field 'ivSelectIcon'", ImageView.class);
    target.ivMaskLowerIcon = Utils.castView(Utils.findRequiredView(source, R.id.mask_lower_icon, "field 'ivMaskLowerIcon'"), R.id.mask_lower_icon, "field 'ivMaskLowerIcon'", ImageView.class);
    target.ivMaskUpperIcon = Utils.castView(Utils.findRequiredView(source, R.id.mask_upper_icon, "field 'ivMaskUpperIcon'"), R.id.mask_upper_icon, "field 'ivMaskUpperIcon'", ImageView.class);
    target.switchGuidedTutorial = Utils.castView(Utils.findRequiredView(source, R.id.g_tutorial_switch, "field 'switchGuidedTutorial'"), R.id.g_tutorial_switch, "field 'switchGuidedTutorial'", SwitchCompat.class);
    // The back button has no field on the activity; only its click is wired.
    view = Utils.findRequiredView(source, R.id.bt_back_from_setup, "method 'backPress'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    pointerColorPickerView.setOnClickListener(null);
    pointerColorPickerView = null;
    arrowColorPickerView.setOnClickListener(null);
    arrowColorPickerView = null;
    stabilizeColorPickerView.setOnClickListener(null);
    stabilizeColorPickerView = null;
    selectColorPickerView.setOnClickListener(null);
    selectColorPickerView = null;
    maskColorPickerView.setOnClickListener(null);
    maskColorPickerView = null;
    adConsentButtonView.setOnClickListener(null);
    adConsentButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
