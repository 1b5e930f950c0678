/*
 * Fills the subscription screen from a purchase document. When the fetch succeeds and the document
 * exists, it stores the purchase, writes the plan label and the purchase and expiry dates, shows
 * the auto-renew row when it applies, attaches the checkbox listener and reveals the info group.
 * The dialog is closed whatever the outcome.
 */
package app.core;

import com.google.firebase.firestore.DocumentSnapshot;
import android.view.View;

import androidx.annotation.NonNull;

import app.billing.AuthManager;
import app.billing.BillingManager;
import app.model.PlanType;
import br.com.eltara.YourSubscriptionActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscriptionResultListener implements OnCompleteListener<DocumentSnapshot> {
    public final YourSubscriptionActivity activity;

    public SubscriptionResultListener(YourSubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        // A failed task or a missing document skips all of the filling and leaves the info group
        // hidden or as it was.
        if (task.isSuccessful() && task.getResult().exists()) {
            activity.purchase = task.getResult().toObject(PurchaseDTO.class);
            String planTypeLabel = BillingManager.getPlanLabel(activity.getApplicationContext(), activity.purchase.getProductID(), activity.purchase.getSubscriptionPeriod());
            String planTypeValue = activity.purchase.getProductID();
            Date purchaseDate = activity.purchase.getPurchaseDate();
            String outputFormat = "dd MMM yyyy";
            UserFirestoreDTO user = AuthManager.instance.user;
            PlanType proGift = PlanType.pro_gift;
            // A gift plan is detected by comparing the product id with the name of the pro_gift
            // enum constant.
            boolean isProGiftPlan = planTypeValue.equals(proGift.name());


            activity.tvPeriodPlanLabel.setText(planTypeLabel);
            Date nextExpireDate = user.getNextExpirationDate();
            // The renewal row is shown only when the user does not auto-renew and the plan is not
            // a gift.
            if (!user.isAutoRenewing() && !isProGiftPlan) {
                activity.ll_click_area_checkbox_auto_renewal.setVisibility(View.VISIBLE);
            }
            activity.tvObtainedOn.setText(activity.buildStyledText(activity.getString(R.string.obtained_on), new SimpleDateFormat(outputFormat).format(purchaseDate)));
            // The pattern "dd MMM yyyy" prints a two-digit day, a short month name and a
            // four-digit year; a null expiry gives " - ". The auto-renew fragment later receives
            // this same string.
            activity.subscriptionId = nextExpireDate == null ? " - " : new SimpleDateFormat(outputFormat).format(nextExpireDate);
            activity.tvAvailableUntil.setText(activity.buildStyledText(activity.getString(R.string.available_until), activity.subscriptionId));
            // A new listener is attached on each successful load and receives the product id that
            // the subscription page opens.
            activity.checkbox_auto_renew.setOnClickListener(new AutoRenewClickListener(activity, planTypeValue));
            activity.groupSubscriptionInfo.setVisibility(View.VISIBLE);
        }
        // Runs on both paths, so a failed fetch still closes the loading dialog.
        activity.dismissDialog();
    }
}
