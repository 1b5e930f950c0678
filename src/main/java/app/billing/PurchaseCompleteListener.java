/*
 * Handles the result of an asynchronous write for a paid plan purchase, then records it and
 * finishes the billing flow. On success it saves the plan and purchase through the owning
 * BillingManager, logs analytics with a readable purchase state, and then either acknowledges the
 * purchase or calls the owner's callback. On failure it attaches purchase details to Crashlytics,
 * still saves the purchase, and reports a generic error. The owner supplies the context, billing
 * client, callback and save methods.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import androidx.annotation.NonNull;

import app.core.BillingErrorHandler;
import app.model2.PlanTier;

import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Date;

public class PurchaseCompleteListener implements OnCompleteListener<Void> {
    /**
     * Purchase details are fixed at construction and read only in onComplete. The failure path
     * dereferences user, plan and product, so they must be non-null there.
     */
    public final String orderId;
    public final Date purchaseTime;
    public final String purchaseToken;
    public final boolean autoRenew;
    public final int purchaseState;
    public final Date expiryTime;
    public final ProductItem product;
    public final PlanTier plan;
    public final UserFirestoreDTO user;
    public final String profileId;
    /**
     * Receives every save call, also serves as the listener for the acknowledgement, and its
     * callback must implement BillingErrorHandler for the failure path.
     */
    public final BillingManager owner;
    public final boolean isUpgrade;
    public final String planName;
    public final String basePlanId;

    public PurchaseCompleteListener(BillingManager owner, ProductItem product, String orderId, String planName, String basePlanId, boolean autoRenew, Date purchaseTime, Date expiryTime, String purchaseToken, String profileId, int purchaseState, PlanTier plan, AuthManager sessionHolder, boolean isUpgrade, UserFirestoreDTO user) {
        this.owner = owner;
        this.product = product;
        this.orderId = orderId;
        this.planName = planName;
        this.basePlanId = basePlanId;
        this.autoRenew = autoRenew;
        this.purchaseTime = purchaseTime;
        this.expiryTime = expiryTime;
        this.purchaseToken = purchaseToken;
        this.profileId = profileId;
        this.purchaseState = purchaseState;
        this.plan = plan;
        this.isUpgrade = isUpgrade;
        this.user = user;

    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            // Both saves run before the token check below, so they happen even when that check
            // throws.
            owner.savePlanPurchase(product, orderId, planName, basePlanId, true,autoRenew);
            owner.savePurchase(product, orderId, purchaseTime, expiryTime, purchaseToken, profileId);

            // Purchase states: 1 = purchased, 2 = pending.
            String purchaseStateStr;
            // Maps the numeric state to a label for analytics: 1 gives "PURCHASED", 2 gives
            // "PENDING", and any other value, such as 0, gives "UNSPECIFIED".
            if (purchaseState == 1) {
                purchaseStateStr = "PURCHASED";
            } else if (purchaseState == 2) {
                purchaseStateStr = "PENDING";
            } else {
                purchaseStateStr = "UNSPECIFIED";
            }

            AnalyticsTracker.getInstance(owner.context).logPurchase(owner.context, plan.label, product, purchaseStateStr);

            // This check comes after the saves and analytics call, so a null token throws out of
            // onComplete after those side effects have already run.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            final AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken).build();
            // Only a purchased (state 1) non-upgrade is acknowledged, with the owner handling the
            // result; a pending purchase or an upgrade goes straight to onFinished instead.
            if (!isUpgrade && purchaseState == 1) {
                owner.billingClient.acknowledgePurchase(acknowledgeParams, owner);
            } else {
                owner.callback.onFinished();
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Ocorreu após tentar atualizar no firebase, " +
                    "algum campo do usuário está nulo");
            // user.toString() throws if user is null, so the failure path expects the user to be
            // set.
            FirebaseCrashlytics.getInstance().setCustomKey("user", user.toString());
            FirebaseCrashlytics.getInstance().setCustomKey("plan", plan.label);
            FirebaseCrashlytics.getInstance().setCustomKey("productId", product.productId);
            FirebaseCrashlytics.getInstance().setCustomKey("purchaseToken", purchaseToken);
            FirebaseCrashlytics.getInstance().setCustomKey("orderId", orderId);
            FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NA ALTERAÇÃO DE PLANO"));
            // The purchase is saved on failure too, so it is recorded even when the write did not
            // succeed.
            owner.savePurchase(product, orderId, purchaseTime, expiryTime, purchaseToken, profileId);
            ((BillingErrorHandler) owner.callback).showPurchaseResult(BillingManager.PurchaseError.GENERIC_ERROR, null);
        }
    }
}
