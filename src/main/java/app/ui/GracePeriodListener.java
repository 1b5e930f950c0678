/*
 * Snapshot callback for the user's Firestore document, attached by GracePeriodDialog. When the
 * cloud grace-period flag differs from the local user's, it copies the flag and saves the user
 * through AuthManager. It also logs an analytics event and a Crashlytics line for entering or
 * leaving grace period, then asks the dialog to refresh its banner.
 */
package app.ui;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.billing.AnalyticsTracker;
import app.billing.AuthManager;

import br.com.eltara.models.UserFirestoreDTO;

import com.google.firebase.firestore.FirebaseFirestoreException;


public class GracePeriodListener implements EventListener<DocumentSnapshot> {
  public final GracePeriodDialog dialog;

  public GracePeriodListener(GracePeriodDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onEvent(DocumentSnapshot doc, FirebaseFirestoreException error) {
    // On error the banner is not refreshed.
    if (error != null) {
      error.printStackTrace();
    } else if (doc != null && doc.exists()) {
      UserFirestoreDTO onlineUser = doc.toObject(UserFirestoreDTO.class);
      UserFirestoreDTO localUser = AuthManager.instance.user;
      // Only a changed flag triggers the save and the logging; an unchanged flag goes straight to
      // the banner refresh.
      if (onlineUser != null && localUser != null && localUser.isGracePeriod() != onlineUser.isGracePeriod()) {
        localUser.setGracePeriod(onlineUser.isGracePeriod());
        AuthManager.instance.setUser(localUser, dialog.getContext());
        // A cloud flag of false means grace period has ended.
        if (!onlineUser.isGracePeriod()) {
          AnalyticsTracker tracker = AnalyticsTracker.getInstance(dialog.getContext());
          dialog.getContext();
          tracker.firebaseAnalytics.logEvent("GRACE_PERIOD_RESOLVED", null);
          FirebaseCrashlytics.getInstance().log("Grace Period Resolver");
        } else {
          AnalyticsTracker tracker = AnalyticsTracker.getInstance(dialog.getContext());
          dialog.getContext();
          tracker.firebaseAnalytics.logEvent("GRACE_PERIOD", null);
          FirebaseCrashlytics.getInstance().log("Enter Grace Period");
        }
      }
      dialog.loadGraceBanner();
    }
  }

}
