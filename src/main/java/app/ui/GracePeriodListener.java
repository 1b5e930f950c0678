package app.ui;

import app.billing.AnalyticsTracker;
import app.billing.AuthManager;

import br.com.eltara.models.UserFirestoreDTO;

import com.google.firebase.firestore.FirebaseFirestoreException;

import d.e.e.o.i_2;
import d.e.e.u.k_2;
import d.e.e.u.l_2;

/**
 * Syncs the local grace-period flag from the cloud user document and refreshes the dialog banner
 * on each snapshot.
 */
public class GracePeriodListener implements l_2 {
  public final GracePeriodDialog dialog;

  public GracePeriodListener(GracePeriodDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void a(Object value, FirebaseFirestoreException error) {
    k_2 doc = (k_2) value;
    if (error != null) {
      error.printStackTrace();
    } else if (doc != null && doc.a()) {
      UserFirestoreDTO onlineUser = doc.c(UserFirestoreDTO.class);
      UserFirestoreDTO localUser = AuthManager.instance.user;
      // Acts only on a change, so repeated snapshots don't re-save the user or log duplicate
      // events.
      if (onlineUser != null && localUser != null && localUser.isGracePeriod() != onlineUser.isGracePeriod()) {
        localUser.setGracePeriod(onlineUser.isGracePeriod());
        AuthManager.instance.setUser(localUser, dialog.getContext());
        // A flag that turned false counts as resolved, and one that turned true as entered.
        if (!onlineUser.isGracePeriod()) {
          AnalyticsTracker tracker = AnalyticsTracker.getInstance(dialog.getContext());
          dialog.getContext();
          tracker.analytics.a.zzg("GRACE_PERIOD_RESOLVED", null);
          i_2.a().b("Grace Period Resolver");
        } else {
          AnalyticsTracker tracker = AnalyticsTracker.getInstance(dialog.getContext());
          dialog.getContext();
          tracker.analytics.a.zzg("GRACE_PERIOD", null);
          i_2.a().b("Enter Grace Period");
        }
      }
      // Runs for every existing snapshot, changed or not, so the banner follows the current state.
      dialog.loadGraceBanner();
    }
  }

}
