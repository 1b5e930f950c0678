package app.core;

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
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.Date;

public class PromoStandardListener implements OnCompleteListener<d.e.e.u.k_2> {

    public final d.e.e.u.j_2 userRef;

    // Activity
    public final PromoStandardActivity activity;

    public PromoStandardListener(PromoStandardActivity activity, d.e.e.u.j_2 userRef) {
        this.activity = activity;
        this.userRef = userRef;
    }

    @Override
    public void onComplete(@NonNull Task<d.e.e.u.k_2> task) {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity);
        if (task.isSuccessful() && task.getResult().a()) {
            String value = task.getResult().c(OrderStandardDTO.class).getUser();
            if (k.b.a.a_2.a(value)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("TRIED_STANDARD_CONVERSION", true);
                analyticsTracker.firebaseAnalytics.a.zzg("TRIED_STANDARD_CONVERSION", bundle);

                // Atualiza os dados do usuário
                FirebaseFirestore db = FirebaseFirestore.c();
                db.b();
                d.e.e.u.g0 batch = new d.e.e.u.g0(db);
                batch.a(userRef, "user", AuthManager.instance.firebaseUser.a(), "giftDate", new Timestamp(new Date()));
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.MONTH, activity.premiumMonths);
                Date exp = cal.getTime();
                d.e.e.u.j_2 session = FirestoreRepository.getInstance().userDocument();
                String orderID = userRef.e();
                if (activity.proGiftShown) {
                    batch.a(session, "standardUser", Boolean.TRUE, "standardOrderID", orderID, "nextExpirationDate", new Timestamp(exp), "plan", 50);
                } else {
                    batch.a(session, "standardUser", Boolean.TRUE, "standardOrderID", orderID);
                }
                if (batch.c) {
                    throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
                }
                batch.c = true;
                Task<Void> commitTask = batch.b.size() > 0 ? batch.a.h.c(batch.b) : Tasks.forResult(null);
                commitTask.addOnCompleteListener(new PromoStandardCommitListener(activity, exp, orderID));
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("TRIED_STANDARD_CONVERSION_USED_CODE", true);
                analyticsTracker.firebaseAnalytics.a.zzg("TRIED_STANDARD_CONVERSION_USED_CODE", bundle);
                activity.inputOrderIDLayout.setError(activity.getString(R.string.order_id_in_use_exception));
                activity.dismissDialog();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("TRIED_STANDARD_CONVERSION", false);
            analyticsTracker.firebaseAnalytics.a.zzg("TRIED_STANDARD_CONVERSION", bundle);
            PromoStandardActivity.wrongAttempts++;
            activity.inputOrderIDLayout.setError(activity.getString(R.string.order_id_not_found_exception));
            activity.startRetryCountdown();
            activity.dismissDialog();
        }
    }
}
