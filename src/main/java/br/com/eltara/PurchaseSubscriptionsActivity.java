/*
 * Lets the user pick a subscription tier and period and shows the price of the matching product.
 * onCreate picks CLUB and hides the PRO toggle when the requested minimum is above PRO. The base
 * class then calls onPaymentReady and onContentLoaded, and applyTier marks the tier, flips the
 * benefits page, fills the four discount labels and selects the yearly button. Products are looked
 * up in the BillingManager singleton by a "tier_term" id. selectSubscription turns the found
 * product's id into selectedPlan, which stays null when no product matches.
 */
package br.com.eltara;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.billing.BillingManager;
import app.billing.ProductItem;
import app.billing.RemoteConfigManager.RemoteConfigHolder;
import app.core.BillingErrorHandler;
import app.model.PlanType;
import app.model.Term;
import app.model2.PlanTier;

import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The subscription screen: pro/club toggles and four period buttons with their prices; its binding
 * starts (or replaces) the subscription from the buy button.
 */
public class PurchaseSubscriptionsActivity extends BillingErrorHandler {

    public AppBarLayout apPaymentHeaderContainer;
    public ConstraintLayout clProButtonWrapper;
    public ConstraintLayout clProButton;
    public ConstraintLayout clClubButtonWrapper;
    public ConstraintLayout clClubButton;
    public TextView tvProSubscriptionSubtitle;
    public TextView tvClubSubscriptionSubtitle;
    public LinearLayout llPurchaseCtaButtonsContainer;
    public LinearLayout llPer1monthBtn;
    public LinearLayout llPer3monthsBtn;
    public LinearLayout llPer6monthsBtn;
    public LinearLayout llPer1yearBtn;
    public TextView txtPopularity;
    public ConstraintLayout clSubscriptionsBottomScreenContainer;
    public ConstraintLayout clPeriodAndPriceDetailsTopBox;
    public TextView tvPeriodAndPriceDetailsBottomBox;
    public TextView tvPeriodLabel;
    public TextView tvSubscriptionRenewalPolicyReminder;
    public TextView tvPriceBeforeDiscount;
    public TextView tvAlertAfterDiscountCicle;
    public TextView tvSubscriptionPrice;
    public ScrollView scroolSubscriptionData;
    public TextView tvMonthlyDiscountLabel;
    public TextView tvQuarterlyDiscountLabel;
    public TextView tvSemiannualDiscountLabel;
    public TextView tvAnnualDiscountLabel;
    public TextView tvTrialPeriodAlert;
    public ViewFlipper vfBenefitsSection;
    public Button purchaseButton;

    /**
     * True between onPaymentReady and onContentLoaded, while the loading dialog is up.
     */
    public boolean processing = false;
    public PlanTier tier = PlanTier.PRO;
    /**
     * The plan for the selected period; null when BillingManager has no product for that tier and
     * term.
     */
    public PlanType selectedPlan;
    public PurchaseDTO activePurchase;
    /**
     * Taken from the PRORATION_MODE remote config value on each content load.
     */
    public int prorationMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_subscriptions);
        ButterKnife.bind(this);
        // A missing extra defaults to PRO's level, so only a minimum strictly above PRO switches
        // the screen to CLUB.
        if (getIntent().getIntExtra("INTENT_MIN_PLAN", PlanTier.PRO.level) > PlanTier.PRO.level) {
            tier = PlanTier.CLUB;
            clProButtonWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPaymentReady() {
        processing = true;
        showLoadingDialog(true);
    }

    @Override
    public void onContentLoaded(RemoteConfigHolder config, BillingManager billingManager) {
        processing = false;
        dismissDialog();
        // The remote config long is narrowed to int by the cast.
        prorationMode = (int) config.config.getLong("PRORATION_MODE");
        // tier still holds the choice made in onCreate, so the layout that matches it is applied.
        if (tier == PlanTier.CLUB) {
            onApplyClubLayout();
        } else {
            onApplyProLayout();
        }
    }

    public void onApplyProLayout() {
        applyTier(PlanTier.PRO, 0);
    }

    public void onApplyClubLayout() {
        applyTier(PlanTier.CLUB, 1);
    }

    public void applyTier(PlanTier planTier, int benefitsPage) {
        tier = planTier;
        clProButton.setSelected(planTier == PlanTier.PRO);
        clClubButton.setSelected(planTier == PlanTier.CLUB);
        // The guard keeps setDisplayedChild within the flipper's children: CLUB's page 1 with only
        // one child leaves the current page showing.
        if (vfBenefitsSection.getChildCount() > benefitsPage) {
            vfBenefitsSection.setDisplayedChild(benefitsPage);
        }
        showDiscount(tvMonthlyDiscountLabel, Term.monthly);
        showDiscount(tvQuarterlyDiscountLabel, Term.quarterly);
        showDiscount(tvSemiannualDiscountLabel, Term.semiannual);
        showDiscount(tvAnnualDiscountLabel, Term.annual);
        // Every tier change resets the period to yearly.
        selectSubscription(llPer1yearBtn);
    }

    public ProductItem findProduct(Term term) {
        // The id is the lowercase tier name, an underscore and the Term constant's name, so CLUB
        // and quarterly give "club_quarterly"; callers treat a null result as no product.
        return BillingManager.INSTANCE.getProductItem(tier.name().toLowerCase() + "_" + term.name());
    }

    public void showDiscount(TextView label, Term term) {
        ProductItem product = findProduct(term);
        if (product != null && product.discountPercent > 0) {
            // A discountPercent of 24.6 shows "-25%".
            label.setText("-" + Math.round(product.discountPercent) + "%");
            label.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's layout space, so labels with and
            // without a discount take the same room.
            label.setVisibility(View.INVISIBLE);
        }
    }

    public void selectSubscription(LinearLayout button) {
        // Any view other than the three shorter-period buttons maps to annual.
        Term term = button == llPer1monthBtn ? Term.monthly
                : button == llPer3monthsBtn ? Term.quarterly
                : button == llPer6monthsBtn ? Term.semiannual : Term.annual;
        // The toggles are set before the product lookup, so the tapped button shows as selected
        // even when no product exists for it.
        llPer1monthBtn.setSelected(term == Term.monthly);
        llPer3monthsBtn.setSelected(term == Term.quarterly);
        llPer6monthsBtn.setSelected(term == Term.semiannual);
        llPer1yearBtn.setSelected(term == Term.annual);

        ProductItem product = findProduct(term);
        if (product == null) {
            selectedPlan = null;
            return;
        }
        // PlanType.valueOf throws IllegalArgumentException when the product id matches no constant
        // name exactly.
        selectedPlan = PlanType.valueOf(product.productId);
        tvPeriodLabel.setText(term.labelRes);
        tvSubscriptionPrice.setText(PurchaseStandardActivity.formatPrice(product.currency, product.price));
        if (product.introPrice > 0) {
            tvPriceBeforeDiscount.setText(PurchaseStandardActivity.formatPrice(product.currency, product.introPrice));
            tvPriceBeforeDiscount.setVisibility(View.VISIBLE);
        } else {
            tvPriceBeforeDiscount.setVisibility(View.GONE);
        }
        // The trial alert appears for any positive trialDays.
        tvTrialPeriodAlert.setVisibility(product.trialDays > 0 ? View.VISIBLE : View.GONE);
    }
}
