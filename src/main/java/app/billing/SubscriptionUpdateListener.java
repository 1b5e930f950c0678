/*
 * Handles the result of an asynchronous write for a standard subscription purchase. On success it
 * saves the purchase without dates, records the state in Crashlytics and analytics under the
 * "Standard" label, and then either acknowledges through the owner's billing client or calls the
 * owner's callback. On failure it logs purchase details to Crashlytics, still saves the purchase,
 * and reports a generic error through the callback, which must be a BillingErrorHandler.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import androidx.annotation.NonNull;

import app.core.BillingErrorHandler;

import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class SubscriptionUpdateListener implements OnCompleteListener<Void> {
    public final String orderId;
    public final int purchaseState;
    public final boolean autoRenew;
    public final ProductItem product;
    public final boolean isUpgrade;
    public final UserFirestoreDTO user;
    public final String purchaseToken;
    public final String basePlanId;
    public final BillingManager owner;


    public SubscriptionUpdateListener(BillingManager owner, String orderId, boolean autoRenew,
                                      ProductItem product,
                                      String purchaseToken, String basePlanId, int purchaseState,  boolean isUpgrade,
                                      UserFirestoreDTO user) {
        this.owner = owner;
        this.orderId = orderId;
        this.autoRenew = autoRenew;
        this.product = product;
        this.purchaseToken = purchaseToken;
        this.basePlanId = basePlanId;
        this.purchaseState = purchaseState;
        this.isUpgrade = isUpgrade;
        this.user = user;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            owner.saveStandardPurchase(orderId, autoRenew);
            // Passes null for both dates, and basePlanId fills the final argument.
            owner.savePurchase(product, orderId, null, null, purchaseToken,basePlanId);

            // Purchase states: 1 = purchased, 2 = pending.
            String purchaseStateStr;
            // Same mapping as for plan purchases: 1 maps to "PURCHASED", 2 to "PENDING", and
            // anything else to "UNSPECIFIED".
            if (purchaseState == 1) {
                purchaseStateStr = "PURCHASED";
            } else if (purchaseState == 2) {
                purchaseStateStr = "PENDING";
            } else {
                purchaseStateStr = "UNSPECIFIED";
            }

            FirebaseCrashlytics.getInstance().setCustomKey("purchaseState", purchaseStateStr);
            AnalyticsTracker.getInstance(owner.context).logPurchase(owner.context, "Standard", product, purchaseStateStr);

            // Acknowledgement depends only on autoRenew and isUpgrade, not on the state. For
            // example, an auto-renewing pending (2) non-upgrade is still acknowledged, while a
            // non-renewing purchase goes straight to onFinished.
            if (autoRenew && !isUpgrade) {
                // The token is checked only on the acknowledgement path; a null token there throws
                // after the saves and logging have run.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                final AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken).build();
                owner.billingClient.acknowledgePurchase(acknowledgeParams, owner);
            } else {
                owner.callback.onFinished();
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Ocorreu após tentar atualizar no firebase, algum campo do usuário está nulo");
            // The failure path dereferences user and product, so both must be non-null.
            FirebaseCrashlytics.getInstance().setCustomKey("user", user.toString());
            FirebaseCrashlytics.getInstance().setCustomKey("productId", product.productId);
            FirebaseCrashlytics.getInstance().setCustomKey("purchaseToken", purchaseToken);
            FirebaseCrashlytics.getInstance().setCustomKey("orderId", orderId);
            FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NA ALTERAÇÃO DE PLANO"));
            // The purchase is saved even on failure, matching the success path's arguments.
            owner.savePurchase(product, orderId, null, null, purchaseToken, basePlanId);
            ((BillingErrorHandler) owner.callback).showPurchaseResult(BillingManager.PurchaseError.GENERIC_ERROR, null);
        }
    }

}
