/*
 * Checks a fetched order code document and, if it is unclaimed, redeems it. A found document with
 * an empty user field is claimed in one WriteBatch that sets the order's user and giftDate and
 * marks the signed-in user as a standard user. When the pro gift was shown, the batch also extends
 * the user's expiration by premiumMonths and sets plan 50; the commit result goes to
 * PromoStandardCommitListener. A used or missing code sets an error on the order field, logs
 * analytics and closes the dialog.
 */
package app.core;

import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.DocumentReference;
import android.text.TextUtils;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.billing.AnalyticsTracker;
import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import br.com.eltara.PromoStandardActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.OrderStandardDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.Date;

public class PromoStandardListener implements OnCompleteListener<DocumentSnapshot> {

    /**
     * Reference to the order document being redeemed; its document ID serves as the order ID.
     */
    public final DocumentReference userRef;

    // Activity
    public final PromoStandardActivity activity;

    public PromoStandardListener(PromoStandardActivity activity, DocumentReference userRef) {
        this.activity = activity;
        this.userRef = userRef;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity);
        // A failed fetch and a nonexistent document are both treated as a code that was not found.
        if (task.isSuccessful() && task.getResult().exists()) {
            String value = task.getResult().toObject(OrderStandardDTO.class).getUser();
            if (TextUtils.isEmpty(value)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("TRIED_STANDARD_CONVERSION", true);
                analyticsTracker.firebaseAnalytics.logEvent("TRIED_STANDARD_CONVERSION", bundle);

                // Atualiza os dados do usuário
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                // A batch commits the order claim and the user update atomically, so neither is
                // written without the other.
                WriteBatch batch = db.batch();
                batch.update(userRef, "user", AuthManager.instance.session.getUserId(), "giftDate", new Timestamp(new Date()));
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // Expiration counts from now; Calendar.add keeps the day of month and clamps it
                // when the target month is shorter.
                cal.add(Calendar.MONTH, activity.premiumMonths);
                Date exp = cal.getTime();
                DocumentReference session = FirestoreRepository.getInstance().userDocument();
                String orderID = userRef.getId();
                if (activity.proGiftShown) {
                    batch.update(session, "standardUser", Boolean.TRUE, "standardOrderID", orderID, "nextExpirationDate", new Timestamp(exp), "plan", 50);
                } else {
                    batch.update(session, "standardUser", Boolean.TRUE, "standardOrderID", orderID);
                }
                // exp and orderID go to the commit listener, so the cached user gets the same
                // values written here.
                Task<Void> commitTask = batch.commit();
                commitTask.addOnCompleteListener(new PromoStandardCommitListener(activity, exp, orderID));
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("TRIED_STANDARD_CONVERSION_USED_CODE", true);
                analyticsTracker.firebaseAnalytics.logEvent("TRIED_STANDARD_CONVERSION_USED_CODE", bundle);
                activity.inputOrderIDLayout.setError(activity.getString(R.string.order_id_in_use_exception));
                activity.dismissDialog();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("TRIED_STANDARD_CONVERSION", false);
            analyticsTracker.firebaseAnalytics.logEvent("TRIED_STANDARD_CONVERSION", bundle);
            // Only this not-found path counts a wrong attempt on the static counter and starts the
            // retry countdown; a code already in use does neither.
            PromoStandardActivity.wrongAttempts++;
            activity.inputOrderIDLayout.setError(activity.getString(R.string.order_id_not_found_exception));
            activity.startRetryCountdown();
            activity.dismissDialog();
        }
    }
}
