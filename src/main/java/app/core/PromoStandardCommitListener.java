/*
 * Handles the result of the batch commit that redeems a standard order code. On success it copies
 * the written fields into the cached AuthManager user. When the pro gift was shown, it also sets
 * the expiration date and plan 50, records a pro_gift purchase in history and shows a
 * congratulation toast. It then replaces the promo screen with the confirmation screen. On failure
 * it records the exception and shows a load error toast.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import app.model.PlanType;
import br.com.eltara.PromoStandardActivity;
import br.com.eltara.PromoStandardConfirmedActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Date;

public class PromoStandardCommitListener implements OnCompleteListener<Void> {

    // Activity
    public final PromoStandardActivity activity;

    /**
     * Expiration computed by PromoStandardListener; it is used as the user's next expiration and
     * as both dates of the historic purchase.
     */
    public final Date date;

    /**
     * ID of the redeemed order document; it is stored as the user's standard order ID and as the
     * purchase's order ID.
     */
    public final String orderId;

    public PromoStandardCommitListener(PromoStandardActivity activity, Date date, String orderId) {
        this.activity = activity;
        this.date = date;
        this.orderId = orderId;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // The dialog is closed before branching, so both outcomes leave no progress dialog open.
        activity.dismissDialog();
        if (task.isSuccessful()) {
            // Refresh user data
            UserFirestoreDTO user = AuthManager.instance.user;
            if (activity.proGiftShown) {
                user.setNextExpirationDate(date);
                user.setPlan(50);
            }
            user.setStandardOrderID(orderId);
            user.setStandardUser(true);
            // setUser stores the changed user, so the local copy matches what the batch wrote to
            // Firestore.
            AuthManager.instance.setUser(user, activity);

            if (activity.proGiftShown) {
                // Salva compra histórica
                String idProfessional = activity.getString(R.string.idProfessional);
                String companyImage = "";
                PurchaseDTO purchaseDTO = new PurchaseDTO(idProfessional, orderId, companyImage,
                        PlanType.pro_gift.name(), date, date, "P" + activity.premiumMonths + "M");
                FirestoreRepository.getInstance().addPurchaseHistoric(purchaseDTO);

                Toast.makeText(activity, R.string.promo_standard_congratulation, Toast.LENGTH_LONG).show();
            }
            activity.finish();
            Intent myIntent = new Intent(activity, PromoStandardConfirmedActivity.class);
            activity.startActivity(myIntent);
        } else {
            if (task.getException() != null) {
                FirebaseCrashlytics.getInstance().recordException(task.getException());
            }
            Toast.makeText(activity, R.string.error_load_content, Toast.LENGTH_LONG).show();
        }
    }
}
