package app.billing;

import androidx.annotation.NonNull;

import app.core.main.BillingHost;

import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion handler for the standard subscription path; mirrors PurchaseCompleteListener but
 * saves no dates and logs the plan as "Standard".
 */
public class SubscriptionUpdateListener implements OnCompleteListener<Void> {
    public final String orderId;
    public final int purchaseState;
    public final boolean autoRenew;
    public final BillingManager.ProductItem product;
    public final boolean isUpgrade;
    public final UserFirestoreDTO user;
    public final String purchaseToken;
    public final String basePlanId;
    public final BillingManager owner;


    public SubscriptionUpdateListener(BillingManager owner, String orderId, boolean autoRenew,
                                      BillingManager.ProductItem product,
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
            // basePlanId goes into the slot that PurchaseCompleteListener fills with profileId,
            // and both dates are null.
            owner.savePurchase(product, orderId, null, null, purchaseToken,basePlanId);

            // Purchase states: 1 = purchased, 2 = pending.
            String purchaseStateStr;
            if (purchaseState == 1) {
                purchaseStateStr = "PURCHASED";
            } else if (purchaseState == 2) {
                purchaseStateStr = "PENDING";
            } else {
                purchaseStateStr = "UNSPECIFIED";
            }

            d.e.e.o.i_2.a().a.d("purchaseState", purchaseStateStr);
            AnalyticsTracker.getInstance(owner.context).logPurchase(owner.context, "Standard", product, purchaseStateStr);

            // Acknowledgement depends on autoRenew here, not on purchaseState, so a pending
            // auto-renewing purchase is still acknowledged.
            if (autoRenew && !isUpgrade) {
                // The null token is only rejected on the acknowledge branch; otherwise a null
                // token is saved and the flow finishes normally.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                final d.a.a.a.a_2 acknowledgeParams = new d.a.a.a.a_2();
                acknowledgeParams.a = purchaseToken;
                owner.billingClient.a(acknowledgeParams, owner);
            } else {
                owner.callback.onFinished();
            }
        } else {
            d.e.e.o.i_2.a().b("Ocorreu após tentar atualizar no firebase, algum campo do usuário está nulo");
            // A null user or product throws here before the error callback is reached.
            d.e.e.o.i_2.a().a.d("user", user.toString());
            d.e.e.o.i_2.a().a.d("productId", product.productId);
            d.e.e.o.i_2.a().a.d("purchaseToken", purchaseToken);
            d.e.e.o.i_2.a().a.d("orderId", orderId);
            d.a.b.a.a_2.W("ERRO NA ALTERAÇÃO DE PLANO", d.e.e.o.i_2.a());
            owner.savePurchase(product, orderId, null, null, purchaseToken, basePlanId);
            ((BillingHost) owner.callback).onPurchaseError(BillingManager.PurchaseError.GENERIC_ERROR, null);
        }
    }

}
