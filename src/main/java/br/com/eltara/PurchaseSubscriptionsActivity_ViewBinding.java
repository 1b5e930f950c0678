/*
 * Connects the subscription purchase screen's views to PurchaseSubscriptionsActivity through
 * ButterKnife. The constructor finds each required view under the given root, casts it and stores
 * it in the activity, then attaches debouncing click listeners to eight views. The Pro and Club
 * containers call layout methods, the four period rows pass themselves to selectSubscription, and
 * the back arrow calls onBackPressed. The call-to-action listener reads the activity's processing
 * flag, selectedPlan, activePurchase and prorationMode, fills the shared BillingManager and
 * launches a Google Play billing flow. The view fields let unbind detach exactly those listeners
 * later.
 */
package br.com.eltara;

import android.text.TextUtils;
import app.ui2.AppUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.billing.AuthManager;
import app.billing.BillingManager;
import app.billing.ProductItem;
import app.model.PlanType;

import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.appbar.AppBarLayout;

public class PurchaseSubscriptionsActivity_ViewBinding implements Unbinder {
    /**
     * Each of these fields holds a view that got a click listener in the constructor, so unbind
     * can remove that listener and drop the reference.
     */
    public View proButtonView;
    public View clubButtonView;
    public View monthlyButtonView;
    public View quarterlyButtonView;
    public View semiannualButtonView;
    public View annualButtonView;
    public View purchaseButtonView;
    public View backButtonView;

    /**
     * Must run on the UI thread after the activity's layout is inflated, because every lookup
     * below is required and the layout has to contain each id.
     */
    @UiThread
    public PurchaseSubscriptionsActivity_ViewBinding(PurchaseSubscriptionsActivity activity, View view) {
        // Each find-and-cast pair stops with an IllegalStateException that carries the quoted
        // description if the id is missing from the layout or the view has another type.
        activity.apPaymentHeaderContainer = Utils.castView(Utils.findRequiredView(view, R.id.payment_header_container, "field 'apPaymentHeaderContainer'"), R.id.payment_header_container, "field 'apPaymentHeaderContainer'", AppBarLayout.class);
        activity.clProButtonWrapper = Utils.castView(Utils.findRequiredView(view, R.id.cl_pro_selection_btn_container_wrapper, "field 'clProButtonWrapper'"), R.id.cl_pro_selection_btn_container_wrapper, "field 'clProButtonWrapper'", ConstraintLayout.class);
        // The description names both a field and a method because the same view is stored in the
        // activity and also receives a click handler.
        View proButton = Utils.findRequiredView(view, R.id.cl_pro_selection_btn_container, "field 'clProButton' and method 'onApplyProLayout'");
        activity.clProButton = Utils.castView(proButton, R.id.cl_pro_selection_btn_container, "field 'clProButton'", ConstraintLayout.class);
        this.proButtonView = proButton;
        // ButterKnife's debouncing listener drops a tap that comes before it has re-enabled itself
        // after the previous one, so fast double taps run the handler once.
        proButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onApplyProLayout();
            }
        });
        // The Club wrapper and button are bound just like the Pro pair above. Only the inner
        // container gets the click.
        activity.clClubButtonWrapper = Utils.castView(Utils.findRequiredView(view, R.id.cl_club_selection_btn_container_wrapper, "field 'clClubButtonWrapper'"), R.id.cl_club_selection_btn_container_wrapper, "field 'clClubButtonWrapper'", ConstraintLayout.class);
        View clubButton = Utils.findRequiredView(view, R.id.cl_club_selection_btn_container, "field 'clClubButton' and method 'onApplyClubLayout'");
        activity.clClubButton = Utils.castView(clubButton, R.id.cl_club_selection_btn_container, "field 'clClubButton'", ConstraintLayout.class);
        this.clubButtonView = clubButton;
        clubButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onApplyClubLayout();
            }
        });
        activity.tvProSubscriptionSubtitle = Utils.castView(Utils.findRequiredView(view, R.id.tv_pro_subscription_subtitle, "field 'tvProSubscriptionSubtitle'"), R.id.tv_pro_subscription_subtitle, "field 'tvProSubscriptionSubtitle'", TextView.class);
        activity.tvClubSubscriptionSubtitle = Utils.castView(Utils.findRequiredView(view, R.id.tv_club_subscription_subtitle, "field 'tvClubSubscriptionSubtitle'"), R.id.tv_club_subscription_subtitle, "field 'tvClubSubscriptionSubtitle'", TextView.class);
        activity.llPurchaseCtaButtonsContainer = Utils.castView(Utils.findRequiredView(view, R.id.ll_purchase_cta_buttons_container, "field 'llPurchaseCtaButtonsContainer'"), R.id.ll_purchase_cta_buttons_container, "field 'llPurchaseCtaButtonsContainer'", LinearLayout.class);
        // All four period rows route to the same selectSubscription method. castParam hands over
        // the tapped view as a LinearLayout, so the activity receives the row itself and not a
        // period value.
        View monthlyButton = Utils.findRequiredView(view, R.id.ll_period_selection_button_monthly, "field 'llPer1monthBtn' and method 'selectSubscription'");
        activity.llPer1monthBtn = Utils.castView(monthlyButton, R.id.ll_period_selection_button_monthly, "field 'llPer1monthBtn'", LinearLayout.class);
        this.monthlyButtonView = monthlyButton;
        monthlyButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.selectSubscription(Utils.castParam(v, "doClick", 0, "selectSubscription", 0, LinearLayout.class));
            }
        });
        View quarterlyButton = Utils.findRequiredView(view, R.id.ll_period_selection_button_quarterly, "field 'llPer3monthsBtn' and method 'selectSubscription'");
        activity.llPer3monthsBtn = Utils.castView(quarterlyButton, R.id.ll_period_selection_button_quarterly, "field 'llPer3monthsBtn'", LinearLayout.class);
        this.quarterlyButtonView = quarterlyButton;
        quarterlyButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.selectSubscription(Utils.castParam(v, "doClick", 0, "selectSubscription", 0, LinearLayout.class));
            }
        });
        View semiannualButton = Utils.findRequiredView(view, R.id.ll_period_selection_button_semiannual, "field 'llPer6monthsBtn' and method 'selectSubscription'");
        activity.llPer6monthsBtn = Utils.castView(semiannualButton, R.id.ll_period_selection_button_semiannual, "field 'llPer6monthsBtn'", LinearLayout.class);
        this.semiannualButtonView = semiannualButton;
        semiannualButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.selectSubscription(Utils.castParam(v, "doClick", 0, "selectSubscription", 0, LinearLayout.class));
            }
        });
        View annualButton = Utils.findRequiredView(view, R.id.ll_period_selection_button_annual, "field 'llPer1yearBtn' and method 'selectSubscription'");
        activity.llPer1yearBtn = Utils.castView(annualButton, R.id.ll_period_selection_button_annual, "field 'llPer1yearBtn'", LinearLayout.class);
        this.annualButtonView = annualButton;
        annualButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.selectSubscription(Utils.castParam(v, "doClick", 0, "selectSubscription", 0, LinearLayout.class));
            }
        });
        // The remaining labels, boxes, scroll view and flipper are bound as fields only, with no
        // listeners, so unbind leaves them alone.
        activity.txtPopularity = Utils.castView(Utils.findRequiredView(view, R.id.tv_popularity_label, "field 'txtPopularity'"), R.id.tv_popularity_label, "field 'txtPopularity'", TextView.class);
        activity.clSubscriptionsBottomScreenContainer = Utils.castView(Utils.findRequiredView(view, R.id.cl_subscriptions_scroll_container, "field 'clSubscriptionsBottomScreenContainer'"), R.id.cl_subscriptions_scroll_container, "field 'clSubscriptionsBottomScreenContainer'", ConstraintLayout.class);
        activity.clPeriodAndPriceDetailsTopBox = Utils.castView(Utils.findRequiredView(view, R.id.cl_period_and_price_details_top_box, "field 'clPeriodAndPriceDetailsTopBox'"), R.id.cl_period_and_price_details_top_box, "field 'clPeriodAndPriceDetailsTopBox'", ConstraintLayout.class);
        activity.tvPeriodAndPriceDetailsBottomBox = Utils.castView(Utils.findRequiredView(view, R.id.tv_period_and_price_details_bottom_box, "field 'tvPeriodAndPriceDetailsBottomBox'"), R.id.tv_period_and_price_details_bottom_box, "field 'tvPeriodAndPriceDetailsBottomBox'", TextView.class);
        activity.tvPeriodLabel = Utils.castView(Utils.findRequiredView(view, R.id.tv_period_label, "field 'tvPeriodLabel'"), R.id.tv_period_label, "field 'tvPeriodLabel'", TextView.class);
        activity.tvSubscriptionRenewalPolicyReminder = Utils.castView(Utils.findRequiredView(view, R.id.tv_subscription_renewal_policy_reminder, "field 'tvSubscriptionRenewalPolicyReminder'"), R.id.tv_subscription_renewal_policy_reminder, "field 'tvSubscriptionRenewalPolicyReminder'", TextView.class);
        activity.tvPriceBeforeDiscount = Utils.castView(Utils.findRequiredView(view, R.id.tv_price_before_discount, "field 'tvPriceBeforeDiscount'"), R.id.tv_price_before_discount, "field 'tvPriceBeforeDiscount'", TextView.class);
        activity.tvAlertAfterDiscountCicle = Utils.castView(Utils.findRequiredView(view, R.id.tv_subscription_remark1, "field 'tvAlertAfterDiscountCicle'"), R.id.tv_subscription_remark1, "field 'tvAlertAfterDiscountCicle'", TextView.class);
        activity.tvSubscriptionPrice = Utils.castView(Utils.findRequiredView(view, R.id.tv_subscription_price, "field 'tvSubscriptionPrice'"), R.id.tv_subscription_price, "field 'tvSubscriptionPrice'", TextView.class);
        activity.scroolSubscriptionData = Utils.castView(Utils.findRequiredView(view, R.id.scroolSubscriptionData, "field 'scroolSubscriptionData'"), R.id.scroolSubscriptionData, "field 'scroolSubscriptionData'", ScrollView.class);
        activity.tvMonthlyDiscountLabel = Utils.castView(Utils.findRequiredView(view, R.id.tv_monthly_discount_label, "field 'tvMonthlyDiscountLabel'"), R.id.tv_monthly_discount_label, "field 'tvMonthlyDiscountLabel'", TextView.class);
        activity.tvQuarterlyDiscountLabel = Utils.castView(Utils.findRequiredView(view, R.id.tv_quarterly_discount_label, "field 'tvQuarterlyDiscountLabel'"), R.id.tv_quarterly_discount_label, "field 'tvQuarterlyDiscountLabel'", TextView.class);
        activity.tvSemiannualDiscountLabel = Utils.castView(Utils.findRequiredView(view, R.id.tvSemiannualDiscountLabel, "field 'tvSemiannualDiscountLabel'"), R.id.tvSemiannualDiscountLabel, "field 'tvSemiannualDiscountLabel'", TextView.class);
        activity.tvAnnualDiscountLabel = Utils.castView(Utils.findRequiredView(view, R.id.tvAnnualDiscountLabel, "field 'tvAnnualDiscountLabel'"), R.id.tvAnnualDiscountLabel, "field 'tvAnnualDiscountLabel'", TextView.class);
        activity.tvTrialPeriodAlert = Utils.castView(Utils.findRequiredView(view, R.id.tv_subscription_remark_trial_period, "field 'tvTrialPeriodAlert'"), R.id.tv_subscription_remark_trial_period, "field 'tvTrialPeriodAlert'", TextView.class);
        activity.vfBenefitsSection = Utils.castView(Utils.findRequiredView(view, R.id.vf_subscriptions_benefits_section, "field 'vfBenefitsSection'"), R.id.vf_subscriptions_benefits_section, "field 'vfBenefitsSection'", ViewFlipper.class);
        // The purchase button is both a field and the trigger for the billing flow built in its
        // click handler.
        View ctaButton = Utils.findRequiredView(view, R.id.bt_subscription_cta, "field 'purchaseButton' and method 'clickConfirmSubscription'");
        activity.purchaseButton = Utils.castView(ctaButton, R.id.bt_subscription_cta, "field 'purchaseButton'", Button.class);
        this.purchaseButtonView = ctaButton;
        ctaButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Ignored while a purchase is processing or when isNetworkAvailable fails. An account
                // that already has an active subscription just leaves the screen, and no billing
                // flow starts.
                if (!activity.processing && AppUtils.isNetworkAvailable(activity)) {
                    // When AuthManager reports a plan other than free, the tap only closes the
                    // screen.
                    if (!AuthManager.isFreePlan()) {
                        activity.onBackPressed();
                    } else {
                        PlanType selectedPlan = activity.selectedPlan;
                        // With no selected plan the tap does nothing, and no loading dialog
                        // appears.
                        if (selectedPlan != null) {
                            // The product is looked up by the PlanType constant's name() string,
                            // so the enum constant names have to match the BillingManager product
                            // keys.
                            ProductItem product = BillingManager.INSTANCE.getProductItem(selectedPlan.name());
                            // The loading dialog is shown before any billing call. This handler
                            // never dismisses it, so that is left to whatever receives the
                            // purchase result.
                            activity.showLoadingDialog(true);
                            BillingManager billingManager = BillingManager.INSTANCE;
                            PurchaseDTO activePurchase = activity.activePurchase;
                            int prorationMode = activity.prorationMode;
                            // The selected product and the callback are written onto the shared
                            // singleton before the flow starts, so the last screen to write them
                            // is the one that gets the result.
                            billingManager.selectedProduct = product;
                            billingManager.callback = activity;
                            AuthManager.Session session = AuthManager.instance.session;
                            // The values 0 and "" mean no owned subscription was matched, which
                            // leads to the plain purchase flow below.
                            int purchaseState = 0;
                            String purchaseToken = "";
                            if (activePurchase != null) {
                                // Query the owned subscriptions to find the one being replaced
                                Purchase.PurchasesResult result = billingManager.billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                                // A null purchase list leaves both defaults unchanged, so the flow
                                // falls back to a plain purchase.
                                if (result.getPurchasesList() != null) {
                                    for (Purchase purchase : result.getPurchasesList()) {
                                        // Purchases are matched by order id. If several matched,
                                        // the last one in the list would set the state and token.
                                        if (purchase.getOrderId().equals(activePurchase.getOrderID())) {
                                            // A pending purchase gives 2 and any other state gives
                                            // 1. Both are nonzero, so a pending subscription can
                                            // also be replaced.
                                            purchaseState = purchase.getPurchaseState() != Purchase.PurchaseState.PENDING ? 1 : 2;
                                            purchaseToken = purchase.getPurchaseToken();
                                        }
                                    }
                                }
                            }
                            // The SkuDetails for the chosen product come from the manager's map,
                            // keyed by the product's productId.
                            SkuDetails details = billingManager.skuDetailsMap.get(product.productId);
                            BillingFlowParams flowParams;
                            // Replace the current subscription when it was found among the owned ones
                            if (activePurchase != null && purchaseState != 0 && !purchaseToken.isEmpty()) {
                                // Besides the user ID, the replacement carries the matched token
                                // and the activity's prorationMode. A match whose token is empty
                                // still falls back to the plain flow below.
                                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                                builder.setSkuDetails(details);
                                builder.setObfuscatedAccountId(session.getUserId());
                                // The update parameters pair the old purchase token with the
                                // activity's proration mode, which is passed through unchanged as
                                // an int.
                                builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                        .setOldSkuPurchaseToken(purchaseToken)
                                        .setReplaceSkusProrationMode(prorationMode).build());
                                flowParams = builder.build();
                            } else {
                                // This plain flow is used for a first purchase and whenever the
                                // owned purchase couldn't be matched.
                                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                                builder.setSkuDetails(details);
                                builder.setObfuscatedAccountId(session.getUserId());
                                flowParams = builder.build();
                            }
                            // The billing UI is launched from the activity. Its outcome isn't read
                            // here, because it arrives later through the manager.
                            billingManager.billingClient.launchBillingFlow(activity, flowParams);
                        }
                    }
                }
            }
        });
        // The back arrow is bound only for its click, so the activity gets no field for it.
        View backButton = Utils.findRequiredView(view, R.id.rl_back_btn_from_payment, "method 'backToProductsActivity'");
        this.backButtonView = backButton;
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Clears the listeners from all eight stored views and nulls the references. The activity's
     * own view fields still point at the views afterwards.
     */
    @Override
    public void unbind() {
        proButtonView.setOnClickListener(null);
        proButtonView = null;
        clubButtonView.setOnClickListener(null);
        clubButtonView = null;
        monthlyButtonView.setOnClickListener(null);
        monthlyButtonView = null;
        quarterlyButtonView.setOnClickListener(null);
        quarterlyButtonView = null;
        semiannualButtonView.setOnClickListener(null);
        semiannualButtonView = null;
        annualButtonView.setOnClickListener(null);
        annualButtonView = null;
        purchaseButtonView.setOnClickListener(null);
        purchaseButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
