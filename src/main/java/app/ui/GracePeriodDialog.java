/*
 * Shows or hides a grace-period banner and keeps the local user's grace-period flag in step with
 * Firestore. show() displays the dialog and then calls loadGraceBanner. While the user is in grace
 * period, that method fetches the last purchase document so the banner opens that product's
 * subscription page. For a logged-in, non-anonymous user it also attaches one snapshot listener on
 * the user document; GracePeriodListener calls loadGraceBanner again on each change, and onDismiss
 * removes the listener. The dialog registers itself as its own dismiss listener and forwards to
 * any listener set from outside.
 */
package app.ui;

import com.google.firebase.firestore.DocumentSnapshot;
import android.text.TextUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import app.ui2.AppUtils;

import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

import com.google.firebase.firestore.ListenerRegistration;

/**
 * Dialog showing the grace period banner.
 * Listens to the current user's Firestore document and
 * updates the local user gracePeriod flag if it changed in the cloud.
 */
public class GracePeriodDialog extends Dialog implements DialogInterface.OnDismissListener {
  /**
   * Outside dismiss listener, called by onDismiss only after the snapshot listener has been
   * removed.
   */
  public OnDismissListener dismissListener;
  /**
   * Registration of the user-document snapshot listener; it is null when none is attached, so it
   * also guards against attaching a second listener.
   */
  public ListenerRegistration userListener;

  public GracePeriodDialog(@NonNull Context context) {
    super(context);
    super.setOnDismissListener(this);
  }

  /**
   * Needs the content view already set: if the layout has no gracePeriodBanner view, nothing
   * happens, including the listener setup.
   */
  public final void loadGraceBanner() {
    final ConstraintLayout banner = (ConstraintLayout) findViewById(R.id.gracePeriodBanner);
    if (banner != null) {
      if (AuthManager.isInGracePeriod()) {
        FirestoreRepository.getInstance().userDocument()
          .collection("purchases").document(AuthManager.instance.user.getLastPurchase()).get()
          .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
              // If the fetch fails or the purchase document does not exist, the banner keeps
              // whatever visibility it had.
              if (task.isSuccessful() && task.getResult().exists()) {
                final PurchaseDTO dto = task.getResult().toObject(PurchaseDTO.class);
                String productID = dto.getProductID();
                banner.setVisibility(View.VISIBLE);
                banner.setOnClickListener(new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    AppUtils.openSubscription(getContext(), productID);
                  }
                });
              }
            }
          });
      } else {
        banner.setVisibility(View.GONE);
      }

      AuthManager auth = AuthManager.instance;
      final UserFirestoreDTO user = auth.user;
      final AuthManager.Session session = auth.session;
      // The userListener == null check keeps repeated calls, including those made by
      // GracePeriodListener on every snapshot, from stacking listeners.
      if (session.isLoggedIn() && user != null && !user.isAnonymous() && this.userListener == null) {
        // The user document is keyed by the user id.
        String ref = session.getUserId();
        userListener = FirebaseFirestore.getInstance().collection("user").document(ref)
          .addSnapshotListener(new GracePeriodListener(this));
      }
    }
  }


  /**
   * Clearing userListener lets a later show() attach a fresh listener.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    // Remove listeners
    if (this.userListener != null) {
      this.userListener.remove();
      this.userListener = null;
    }
    if (this.dismissListener != null) {
      this.dismissListener.onDismiss(dialog);
    }
  }

  @Override
  public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
    // Keeps this dialog as the framework's dismiss listener and stores the given listener, which
    // may be null, for forwarding instead.
    super.setOnDismissListener(this);
    this.dismissListener = listener;
  }

  @Override
  public void show() {
    // Exceptions from showing or from loadGraceBanner are printed and swallowed.
    try {
      super.show();
      loadGraceBanner();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
