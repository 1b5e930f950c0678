/*
 * Connects YourSubscriptionActivity's bound fields to views found by id and wires its back and
 * upgrade buttons; ButterKnife.bind in the activity's onCreate constructs it. unbind reverses all
 * of this and may run only once.
 */
package br.com.eltara;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.billing.BillingManager;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class YourSubscriptionActivity_ViewBinding implements Unbinder {
  @UiThread
  public YourSubscriptionActivity_ViewBinding(final YourSubscriptionActivity target, View source) {
    this.target = target;

    View view;
    target.ivPLanLogo = Utils.castView(Utils.findRequiredView(source, R.id.iv_plan_logo, "field 'ivPLanLogo'"), R.id.iv_plan_logo, "field 'ivPLanLogo'", ImageView.class);
    target.ll_click_area_checkbox_auto_renewal = Utils.castView(Utils.findRequiredView(source, R.id.ll_click_area_checkbox_auto_renewal, "field 'll_click_area_checkbox_auto_renewal'"), R.id.ll_click_area_checkbox_auto_renewal, "field 'll_click_area_checkbox_auto_renewal'", LinearLayout.class);
    target.txt_user_tester_label = Utils.castView(Utils.findRequiredView(source, R.id.tv_user_tester_label, "field 'txt_user_tester_label'"), R.id.tv_user_tester_label, "field 'txt_user_tester_label'", TextView.class);
    target.iv_standard_user = Utils.castView(Utils.findRequiredView(source, R.id.iv_standard_user, "field 'iv_standard_user'"), R.id.iv_standard_user, "field 'iv_standard_user'", ImageView.class);
    target.groupUpgradePlan = Utils.castView(Utils.findRequiredView(source, R.id.cl_action_btn_container_go_to_payment_at_your_subscription, "field 'groupUpgradePlan'"), R.id.cl_action_btn_container_go_to_payment_at_your_subscription, "field 'groupUpgradePlan'", RelativeLayout.class);
    target.tvPeriodPlanLabel = Utils.castView(Utils.findRequiredView(source, R.id.txt_period_plan_label_at_your_subscription, "field 'tvPeriodPlanLabel'"), R.id.txt_period_plan_label_at_your_subscription, "field 'tvPeriodPlanLabel'", TextView.class);
    target.tvObtainedOn = Utils.castView(Utils.findRequiredView(source, R.id.txt_obtained_on, "field 'tvObtainedOn'"), R.id.txt_obtained_on, "field 'tvObtainedOn'", TextView.class);
    target.tvAvailableUntil = Utils.castView(Utils.findRequiredView(source, R.id.txt_available_until, "field 'tvAvailableUntil'"), R.id.txt_available_until, "field 'tvAvailableUntil'", TextView.class);
    target.checkbox_auto_renew = Utils.castView(Utils.findRequiredView(source, R.id.checkbox_auto_renew, "field 'checkbox_auto_renew'"), R.id.checkbox_auto_renew, "field 'checkbox_auto_renew'", CheckBox.class);
    target.groupSubscriptionInfo = Utils.castView(Utils.findRequiredView(source, R.id.groupSubscriptionInfo, "field 'groupSubscriptionInfo'"), R.id.groupSubscriptionInfo, "field 'groupSubscriptionInfo'", LinearLayout.class);
    target.clContainerFragmentBottomAutoRenewDescription = Utils.castView(Utils.findRequiredView(source, R.id.container_fragment_bottom_auto_renew_description, "field 'clContainerFragmentBottomAutoRenewDescription'"), R.id.container_fragment_bottom_auto_renew_description, "field 'clContainerFragmentBottomAutoRenewDescription'", ConstraintLayout.class);
    // The back button calls finish directly instead of onBackPressed, so it closes the screen even
    // while the auto-renew fragment is set.
    view = Utils.findRequiredView(source, R.id.bt_back_from_your_signature, "method 'backToProfileActivity'");
    backButtonView = view;
    // DebouncingOnClickListener ignores a click that closely follows another, so a double tap does
    // not act twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finish();
      }
    });
    view = Utils.findRequiredView(source, R.id.upgradeplan_btn_menu, "method 'upgradeClick'");
    upgradeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // 888 must match the request code that YourSubscriptionActivity.onActivityResult checks,
        // otherwise a completed purchase will not refresh the plan view.
        BillingManager.startPurchaseForResult(target, 888, null);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // Because the field is copied to a local and nulled first, a second call throws the exception
    // instead of clearing everything again.
    YourSubscriptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // After unbind these fields are null, so activity code that still touches them will throw
    // NullPointerException.
    target.ivPLanLogo = null;
    target.ll_click_area_checkbox_auto_renewal = null;
    target.txt_user_tester_label = null;
    target.iv_standard_user = null;
    target.groupUpgradePlan = null;
    target.tvPeriodPlanLabel = null;
    target.tvObtainedOn = null;
    target.tvAvailableUntil = null;
    target.checkbox_auto_renew = null;
    target.groupSubscriptionInfo = null;
    target.clContainerFragmentBottomAutoRenewDescription = null;
    // Both anonymous listeners capture target, so detaching them stops the views from keeping a
    // reference to the activity.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    upgradeButtonView.setOnClickListener(null);
    upgradeButtonView = null;
  }

  /**
   * Kept only so that unbind can detach the back button's listener.
   */
  public View backButtonView;

  /**
   * Kept only so that unbind can detach the upgrade button's listener.
   */
  public View upgradeButtonView;

  private YourSubscriptionActivity target;
}
