/*
 * Watches the signed-in user's Firestore document. On each snapshot it opens the ban screen when a
 * ban date is set. When the stored device id differs from this device's Android id, it warns the
 * user, logs an analytics event and runs an ActivityShutdownTask on the UI thread. Listener errors
 * are printed and that event is skipped.
 */
package app.core;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.billing.AnalyticsTracker;
import app.ui2.AppUtils;
import br.com.eltara.BanActivity;
import br.com.eltara.JavaActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.firebase.firestore.FirebaseFirestoreException;

public class UserSessionListener implements EventListener<DocumentSnapshot> {

    public final JavaActivity javaActivity;

    public final Activity activity;

    public UserSessionListener(JavaActivity javaActivity, Activity activity) {
        this.javaActivity = javaActivity;
        this.activity = activity;
    }

    @Override
    public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {

        if (error != null) {
        	error.printStackTrace();
        	return;
        }

        // Acts only when a snapshot exists and its document exists.
        if (snapshot != null && snapshot.exists()) {
            final UserFirestoreDTO fireUser  = snapshot.toObject(UserFirestoreDTO.class);
            if (fireUser.getDateBan() != null) {
                // The ban branch does not return, so the device-id check below still runs for a
                // banned user.
                javaActivity.startActivity(new Intent(javaActivity, BanActivity.class));
            }

            String apkDeviceId = AppUtils.getAndroidId(javaActivity);
            // Because equals is called on the local id, a null stored device id counts as a
            // mismatch and leads to shutdown.
            if (!apkDeviceId.equals(fireUser.getDeviceId())) {
                // Logged in on another device: warn and shut this session down
                Toast.makeText(activity, javaActivity.getString(R.string.alert_login_another_device),
                        Toast.LENGTH_LONG).show();

                AnalyticsTracker.getInstance(javaActivity).firebaseAnalytics.logEvent("MULTIPLE_DEVICES", null);

                // runOnUiThread runs the task at once when already on the UI thread and posts it
                // otherwise.
                javaActivity.runOnUiThread(new ActivityShutdownTask(javaActivity));
            }
        }
    }
}
