package app.billing;

import androidx.annotation.NonNull;

import app.core.main.BillingHost;

import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Date;

/**
 * Runs after a user-profile write finishes; on success records the plan and purchase, logs
 * analytics and acknowledges or finishes, on failure logs context and reports a generic error.
 */
public class PurchaseCompleteListener implements OnCompleteListener<Void> {
    public final String orderId;
    public final Date purchaseTime;
    public final String purchaseToken;
    public final boolean autoRenew;
    public final int purchaseState;
    public final Date expiryTime;
    public final BillingManager.ProductItem product;
    public final d.j.a.a.d.a_2 plan;
    public final UserFirestoreDTO user;
    public final String profileId;
    public final BillingManager owner;
    public final boolean isUpgrade;
    public final String planName;
    public final String basePlanId;

    /**
     * The sessionHolder argument is accepted but not stored.
     */
    public PurchaseCompleteListener(BillingManager owner, BillingManager.ProductItem product, String orderId, String planName, String basePlanId, boolean autoRenew, Date purchaseTime, Date expiryTime, String purchaseToken, String profileId, int purchaseState, d.j.a.a.d.a_2 plan, SessionHolder sessionHolder, boolean isUpgrade, UserFirestoreDTO user) {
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
            // The fifth argument is passed as true on every successful write.
            owner.savePlanPurchase(product, orderId, planName, basePlanId, true,autoRenew);
            owner.savePurchase(product, orderId, purchaseTime, expiryTime, purchaseToken, profileId);

            // Purchase states: 1 = purchased, 2 = pending.
            String purchaseStateStr;
            // Any state other than 1 or 2 is logged as UNSPECIFIED rather than rejected.
            if (purchaseState == 1) {
                purchaseStateStr = "PURCHASED";
            } else if (purchaseState == 2) {
                purchaseStateStr = "PENDING";
            } else {
                purchaseStateStr = "UNSPECIFIED";
            }

            AnalyticsTracker.getInstance(owner.context).logPurchase(owner.context, plan.b, product, purchaseStateStr);

            // Checked after both saves and the analytics log, so a null token still leaves those
            // records written before this throws.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            final d.a.a.a.a_2 acknowledgeParams = new d.a.a.a.a_2();
            acknowledgeParams.a = purchaseToken;
            // Only a fresh, fully purchased item is acknowledged; upgrades and pending or
            // unspecified states skip straight to onFinished.
            if (!isUpgrade && purchaseState == 1) {
                owner.billingClient.a(acknowledgeParams, owner);
            } else {
                owner.callback.onFinished();
            }
        } else {
            // user, plan and product are dereferenced here, so a null in any of them throws inside
            // this failure path.
            d.e.e.o.i_2.a().b("Ocorreu após tentar atualizar no firebase, " +
                    "algum campo do usuário está nulo");
            d.e.e.o.i_2.a().a.d("user", user.toString());
            d.e.e.o.i_2.a().a.d("plan", plan.b);
            d.e.e.o.i_2.a().a.d("productId", product.productId);
            d.e.e.o.i_2.a().a.d("purchaseToken", purchaseToken);
            d.e.e.o.i_2.a().a.d("orderId", orderId);
            d.a.b.a.a_2.W("ERRO NA ALTERAÇÃO DE PLANO", d.e.e.o.i_2.a());
            // The purchase is still saved when the profile write fails, before the error is
            // reported.
            owner.savePurchase(product, orderId, purchaseTime, expiryTime, purchaseToken, profileId);
            ((BillingHost) owner.callback).onPurchaseError(BillingManager.PurchaseError.GENERIC_ERROR, null);
        }
    }
}
