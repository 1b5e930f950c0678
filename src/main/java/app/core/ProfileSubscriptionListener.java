/*
 * Fills the profile screen's subscription section from a Firestore purchase document. The document
 * is mapped to PurchaseDTO and stored on activity.currentPurchase. A plan label is built from its
 * product ID and subscription period, and the cached AuthManager user supplies the expiration date
 * and auto-renewal flag. A failed task or a missing document leaves the screen unchanged.
 */
package app.core;

import com.google.firebase.firestore.DocumentSnapshot;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.billing.AuthManager;
import app.billing.BillingManager;
import app.billing.ProductItem;
import app.model.PlanType;
import br.com.eltara.ProfileActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileSubscriptionListener implements OnCompleteListener<DocumentSnapshot> {

    public final ProfileActivity activity;

    public ProfileSubscriptionListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot document = task.getResult();
            if (document != null && document.exists()) {
                activity.currentPurchase = task.getResult().toObject(PurchaseDTO.class);

                String skuType = activity.currentPurchase.getProductID();
                String period = activity.currentPurchase.getSubscriptionPeriod();
                String planLabel = BillingManager.getPlanLabel(activity.getApplicationContext(), skuType, period);

                // The renewal status line is hidden first and shown again only when the user is
                // not auto-renewing.
                activity.txt_automatic_renewal_status.setVisibility(View.GONE);

                UserFirestoreDTO user = AuthManager.instance.user;

                String productID = activity.currentPurchase.getProductID();

                boolean isProGift = productID.equals(PlanType.pro_gift.name());
                // Both conditions must hold for any of the details to be filled; otherwise the
                // labels keep whatever they showed before.
                if (user != null && !TextUtils.isEmpty(productID)) {

                    activity.tvPeriodPlanLabel.setText(planLabel);

                    Date expirationDate = user.getNextExpirationDate();

                    // This placeholder is used when the user has no next expiration date;
                    // otherwise the date is formatted with the default locale's date style.
                    String expirationMessage = " - ";
                    if (expirationDate != null) {
                        expirationMessage = SimpleDateFormat.getDateInstance().format(expirationDate);
                    }

                    activity.txtExpiresIn.setText(activity.buildStyledText(activity.getString(R.string.expiration_date), expirationMessage));
                    // The label and value go through buildStyledText, with msg_sim or msg_nao
                    // chosen by isAutoRenewing.
                    activity.txt_automatic_renewal_status.setText(activity.buildStyledText(
                            activity.getString(R.string.automatic_renewal_status),
                            activity.getString(user.isAutoRenewing() ? R.string.msg_sim : R.string.msg_nao)));
                    if (!user.isAutoRenewing()) {
                        activity.txt_automatic_renewal_status.setVisibility(View.VISIBLE);
                    }

                    if (!isProGift) {
                        ProductItem productItem = BillingManager.INSTANCE.productItems.get(productID);
                    }

                    // The details block becomes visible only when a user is cached and the product
                    // ID is non-empty.
                    activity.llSubscriptionDetailsInfo.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
