/*
 * Wires the color-adjust screen's views into a ColorAdjustActivity and attaches its click
 * behavior. The constructor looks up each view by resource id inside the given root, casts it to
 * the expected widget type and assigns it to the activity's fields; Utils.findRequiredView throws
 * if an id is absent. Each view that gets a click listener is also kept in this object's fields.
 * The six tool labels all route to selectColorAdjustToolItem, the confirm button starts a
 * ColorAdjustTask, and the cancel button resets the selected tool's value and then refreshes the
 * seek bar, value text, preview and bullets in that order.
 */
package br.com.eltara;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.ColorAdjustTask;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ColorAdjustActivity_ViewBinding implements Unbinder {
  /**
   * Each of these fields keeps a view that received a click listener in the constructor; they are
   * assigned once there and not read elsewhere in this class.
   */
  public View buttonBackView;

  public View cancelButtonView;

  public View confirmButtonView;

  public View tvOriginalView;

  public View tvBrightnessView;

  public View tvContrastView;

  public View tvMatizView;

  public View tvSaturationView;

  public View tvBlurView;

  /**
   * target is the activity whose fields are filled and source is the root view searched for ids;
   * the quoted description strings only name the field or method in the exception message when a
   * lookup or cast fails.
   */
  @UiThread
  public ColorAdjustActivity_ViewBinding(final ColorAdjustActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.bt_back_from_color_adjust, "field 'buttonBack' and method 'backPress'");
    target.buttonBack = Utils.castView(view, R.id.bt_back_from_color_adjust, "field 'buttonBack'", RelativeLayout.class);
    buttonBackView = view;
    // The debouncing listener drops a second click that arrives while the first is still being
    // handled, so a double tap does not trigger two back presses.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.seekConfigCor, "field 'seekValue'");
    target.seekValue = Utils.castView(view, R.id.seekConfigCor, "field 'seekValue'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.tv_original_colors_adjust, "field 'tvOriginalButton' and method 'selectColorAdjustToolItem'");
    target.tvOriginalButton = Utils.castView(view, R.id.tv_original_colors_adjust, "field 'tvOriginalButton'", TextView.class);
    tvOriginalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam checks that the clicked view is a TextView and passes the label itself; since
        // all six tool labels share this handler, the view passed in is what separates one tool
        // from another.
        target.selectColorAdjustToolItem(Utils.castParam(p0, "doClick", 0, "selectColorAdjustToolItem", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_button, "field 'rlConfirmButton' and method 'onConfirmButton'");
    // type check only; the view is not stored on the activity
    Utils.castView(view, R.id.confirm_button, "field 'rlConfirmButton'", RelativeLayout.class);
    confirmButtonView = view;
    // Each confirm click creates a fresh ColorAdjustTask and stores it on the activity before
    // execute(), so target.colorAdjustTask refers to the most recently started task.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        (target.colorAdjustTask = new ColorAdjustTask(target)).execute();
      }
    });
    view = Utils.findRequiredView(source, R.id.color_adjust_tools_container, "field 'clColorAdjustToolsContainer'");
    // type check only; the view is not stored on the activity
    Utils.castView(view, R.id.color_adjust_tools_container, "field 'clColorAdjustToolsContainer'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_brilho_colors_adjust, "field 'tvToolBrightness' and method 'selectColorAdjustToolItem'");
    target.tvToolBrightness = Utils.castView(view, R.id.tv_brilho_colors_adjust, "field 'tvToolBrightness'", TextView.class);
    tvBrightnessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectColorAdjustToolItem(Utils.castParam(p0, "doClick", 0, "selectColorAdjustToolItem", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_contraste_colors_adjust, "field 'tvToolContrast' and method 'selectColorAdjustToolItem'");
    target.tvToolContrast = Utils.castView(view, R.id.tv_contraste_colors_adjust, "field 'tvToolContrast'", TextView.class);
    tvContrastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectColorAdjustToolItem(Utils.castParam(p0, "doClick", 0, "selectColorAdjustToolItem", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_matiz_colors_adjust, "field 'tvToolMatiz' and method 'selectColorAdjustToolItem'");
    target.tvToolMatiz = Utils.castView(view, R.id.tv_matiz_colors_adjust, "field 'tvToolMatiz'", TextView.class);
    tvMatizView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectColorAdjustToolItem(Utils.castParam(p0, "doClick", 0, "selectColorAdjustToolItem", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_saturação_colors_adjust, "field 'tvToolSaturation' and method 'selectColorAdjustToolItem'");
    target.tvToolSaturation = Utils.castView(view, R.id.tv_saturação_colors_adjust, "field 'tvToolSaturation'", TextView.class);
    tvSaturationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectColorAdjustToolItem(Utils.castParam(p0, "doClick", 0, "selectColorAdjustToolItem", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_blur_colors_adjust, "field 'tvToolBlur' and method 'selectColorAdjustToolItem'");
    target.tvToolBlur = Utils.castView(view, R.id.tv_blur_colors_adjust, "field 'tvToolBlur'", TextView.class);
    tvBlurView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectColorAdjustToolItem(Utils.castParam(p0, "doClick", 0, "selectColorAdjustToolItem", 0, TextView.class));
      }
    });
    // The five bullet images are bound to the activity with no listener attached, so nothing here
    // keeps a reference to them.
    view = Utils.findRequiredView(source, R.id.iv_bullet_brightness_project_image_colors_adjust, "field 'ivBulletBrightness'");
    target.ivBulletBrightness = Utils.castView(view, R.id.iv_bullet_brightness_project_image_colors_adjust, "field 'ivBulletBrightness'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_bullet_blur_project_image, "field 'ivBulletBlur'");
    target.ivBulletBlur = Utils.castView(view, R.id.iv_bullet_blur_project_image, "field 'ivBulletBlur'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_bullet_contrast_project_image, "field 'ivBulletContrast'");
    target.ivBulletContrast = Utils.castView(view, R.id.iv_bullet_contrast_project_image, "field 'ivBulletContrast'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_bullet_saturation_project_image, "field 'ivBulletSaturation'");
    target.ivBulletSaturation = Utils.castView(view, R.id.iv_bullet_saturation_project_image, "field 'ivBulletSaturation'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_bullet_matiz_project_image, "field 'ivBulletMatiz'");
    target.ivBulletMatiz = Utils.castView(view, R.id.iv_bullet_matiz_project_image, "field 'ivBulletMatiz'", ImageView.class);
    // The cancel view is bound only for its listener; no activity field receives it, so no cast is
    // done.
    view = Utils.findRequiredView(source, R.id.cancel_colors_adjust, "method 'setDefaultAdjustmentValue'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // restores the default value of the selected tool
        ColorAdjustActivity.ColorTool tool = target.selectedTool;
        target.currentValue = tool.defaultValue;
        // The switch maps the selected tool's enum position to the activity field that stores that
        // tool's value: 0 brightnessValue, 1 contrastValue, 2 matizValue, 3 saturationValue, 6
        // blurValue; any other position only gets currentValue reset.
        switch (tool.ordinal()) {
          case 0:
            target.brightnessValue = tool.defaultValue;
            break;
          case 1:
            target.contrastValue = tool.defaultValue;
            break;
          case 3:
            target.saturationValue = tool.defaultValue;
            break;
          case 2:
            target.matizValue = tool.defaultValue;
            break;
          case 6:
            target.blurValue = tool.defaultValue;
            break;
          default:
            break;
        }
        // seekProgress is read only after updateSeekProgress runs, and the int cast truncates a
        // fractional progress, for example 49.7 becomes 49 for both setProgress and the label.
        target.updateSeekProgress();
        target.seekValue.setProgress((int) target.seekProgress);
        target.updateValueText((int) target.seekProgress);
        // Re-rendering and bullet updates come last, after the stored value, seek bar and label
        // all reflect the reset.
        target.applyColorAdjustments();
        target.updateToolBullets();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
