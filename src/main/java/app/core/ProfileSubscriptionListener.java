package app.core;

import android.view.View;

import androidx.annotation.NonNull;

import app.billing.AuthManager;
import app.billing.BillingManager;
import app.model.PlanType;
import br.com.eltara.ProfileActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileSubscriptionListener implements OnCompleteListener<d.e.e.u.k_2> {

    public final ProfileActivity activity;

    public ProfileSubscriptionListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<d.e.e.u.k_2> task) {
        if (task.isSuccessful()) {
            d.e.e.u.k_2 document = task.getResult();
            if (document != null && document.a()) {
                activity.currentPurchase = task.getResult().c(PurchaseDTO.class);

                String skuType = activity.currentPurchase.getProductID();
                String period = activity.currentPurchase.getSubscriptionPeriod();
                String planLabel = BillingManager.getPlanLabel(activity.getApplicationContext(), skuType, period);

                activity.txt_automatic_renewal_status.setVisibility(View.GONE);

                UserFirestoreDTO user = AuthManager.instance.user;

                String productID = activity.currentPurchase.getProductID();

                boolean isProGift = productID.equals(PlanType.pro_gift.name());
                if (user != null && !k.b.a.a_2.a(productID)) {

                    activity.tvPeriodPlanLabel.setText(planLabel);

                    Date expirationDate = user.getNextExpirationDate();

                    String expirationMessage = " - ";
                    if (expirationDate != null) {
                        expirationMessage = SimpleDateFormat.getDateInstance().format(expirationDate);
                    }

                    activity.txtExpiresIn.setText(activity.buildStyledText(activity.getString(R.string.expiration_date), expirationMessage));
                    activity.txt_automatic_renewal_status.setText(activity.buildStyledText(
                            activity.getString(R.string.automatic_renewal_status),
                            activity.getString(user.isAutoRenewing() ? R.string.msg_sim : R.string.msg_nao)));
                    if (!user.isAutoRenewing()) {
                        activity.txt_automatic_renewal_status.setVisibility(View.VISIBLE);
                    }

                    if (!isProGift) {
                        BillingManager.ProductItem productItem = BillingManager.INSTANCE.productItems.get(productID);
                    }

                    activity.llSubscriptionDetailsInfo.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
