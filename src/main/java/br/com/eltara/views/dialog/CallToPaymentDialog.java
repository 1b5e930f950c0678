/*
 * Builds and shows a new AlertDialog on each call to show, with the message chosen by the current
 * plan. The positive button starts the purchase flow through BillingManager with REQUEST_PURCHASE,
 * so the result comes back to the hosting activity's onActivityResult, and then reports true to
 * the callback. The negative button reports false. Call setPlan before show to choose a tier;
 * STANDARD is the default.
 */
package br.com.eltara.views.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.billing.BillingManager;
import app.model2.PlanTier;

import br.com.eltara.free.R;

/**
 * Offers the upgrade to a user who reached a feature of a higher plan: "upgrade" opens the purchase screen from
 * that plan up.
 */
public class CallToPaymentDialog {

    public static final int REQUEST_PURCHASE = 888;

    public enum PaymentPlan {
        /**
         * STANDARD has no tier, so its purchase is started with a null tier.
         */
        STANDARD(null),
        PRO(PlanTier.PRO),
        CLUB(PlanTier.CLUB);

        public final PlanTier tier;

        PaymentPlan(PlanTier tier) {
            this.tier = tier;
        }
    }

    public interface Callback {
        void onClosed(boolean upgrading);
    }

    private final Activity activity;
    private PaymentPlan plan = PaymentPlan.STANDARD;

    public CallToPaymentDialog(Activity activity) {
        this.activity = activity;
    }

    public void setPlan(PaymentPlan plan) {
        this.plan = plan;
    }

    public void show(final Callback callback) {
        new AlertDialog.Builder(activity, R.style.MyDialogStyle)
                .setTitle(R.string.call_to_payment_title)
                .setMessage(plan == PaymentPlan.STANDARD ? R.string.call_to_payment_standard : R.string.call_to_payment_plan)
                .setPositiveButton(R.string.upgrade_button, (dialog, which) -> {
                    BillingManager.startPurchaseForResult(activity, REQUEST_PURCHASE, plan.tier);
                    // The callback may be null and is told only after the purchase screen is
                    // requested.
                    if (callback != null) callback.onClosed(true);
                })
                .setNegativeButton(R.string.call_to_payment_not_now, (dialog, which) -> {
                    // Cancelling with back or an outside tap runs neither button handler, so the
                    // callback is not told.
                    if (callback != null) callback.onClosed(false);
                })
                .show();
    }
}
