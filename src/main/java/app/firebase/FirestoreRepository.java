/*
 * Writes a signed-in user's profile and purchase records to Firestore under the user collection,
 * keyed by the session's user id from AuthManager. userDocument resolves that path and all three
 * write methods build on it. saveUser and updateUserFields stop early when there is no logged-in
 * session, and updateUserFields also skips anonymous users. Purchase writes report failures to
 * Crashlytics with the document path, the cached user and the purchase.
 */
package app.firebase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.billing.AuthManager;

import br.com.eltara.models.PurchaseDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;

public class FirestoreRepository {
    public static FirestoreRepository instance;
    public static FirestoreRepository getInstance() {
        if (instance == null) {
            instance = new FirestoreRepository();
        }

        return instance;
    }

    /**
     * Stores one purchase as its own document under the user's purchases subcollection, after
     * leaving a Crashlytics breadcrumb with the purchase for later crash reports.
     */
    public void addPurchaseHistoric(PurchaseDTO purchase) {
        final PurchaseDTO finalPurchase = purchase;
        String s = String.valueOf(finalPurchase);
        String s1 = "metodo addPurchaseHistoric(): \n purchaseDTO: " + s;
        FirebaseCrashlytics.getInstance().log(s1);

        final DocumentReference writer = this.userDocument();

        // The order id is the document id, so saving the same order again replaces the earlier
        // record instead of adding a second one.
        DocumentReference purchases = writer.collection("purchases").document(purchase.getOrderID());

        purchases.set(purchase.toMap())
                .addOnFailureListener(new OnFailureListener() {
                    // Logs what is needed to trace a failed write: the user document path, the
                    // cached user when one is loaded, and the purchase, then records the
                    // exception.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        //falha ao salvar dados na base
                        FirebaseCrashlytics.getInstance().log("addPurchaseHistoric onFailure");

                        String userPath = writer.getPath();
                        StringBuilder builder = new StringBuilder("userPath: ").append(userPath);
                        FirebaseCrashlytics.getInstance().log(builder.toString());

                        UserFirestoreDTO user = AuthManager.instance.user;
                        if (user != null) {
                            builder = new StringBuilder("user: ").append(user.toString());
                            FirebaseCrashlytics.getInstance().log(builder.toString());
                        }

                        FirebaseCrashlytics.getInstance().log(finalPurchase.toString());

                        Exception exception = e;
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                }).addOnCompleteListener(new OnCompleteListener<Void>() {
            // The complete listener runs for success and failure alike, so only an unsuccessful
            // task logs here, with the error taken from the task.
            @Override
            public void onComplete(@NonNull final Task<Void> task) {
                if (!task.isSuccessful()) {
                    FirebaseCrashlytics.getInstance().log("addPurchaseHistoric not successful");

                    String userPath = writer.getPath();
                    StringBuilder builder = new StringBuilder("userPath: ").append(userPath);
                    FirebaseCrashlytics.getInstance().log(builder.toString());

                    UserFirestoreDTO user = AuthManager.instance.user;
                    if (user != null) {
                        builder = new StringBuilder("user: ").append(user.toString());
                        FirebaseCrashlytics.getInstance().log(builder.toString());
                    }

                    FirebaseCrashlytics.getInstance().log(finalPurchase.toString());

                    Exception exception = task.getException();
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        });
    }

    /**
     * Returns null when the session is not logged in; otherwise points at the session user's id
     * inside the user collection, without reading or creating the document.
     */
    @Nullable
    public DocumentReference userDocument() {
        AuthManager.Session session = AuthManager.instance.session;
        if (!session.isLoggedIn())
            return null;

        return FirebaseFirestore.getInstance().collection("user").document(session.getUserId());
    }

    public void saveUser(UserFirestoreDTO user, OnCompleteListener listener) {
        DocumentReference document = this.userDocument();
        // Without a session the write is skipped and the listener is never called.
        if (document == null)
            return;

        // Stamps the uid from the session and the current time as the terms-and-privacy date; set
        // then replaces the whole stored document with the map.
        user.setUid(AuthManager.instance.session.getUserId());
        user.setDateUserTermsAndPrivacy(new Date());

        document.set(user.toMap())
                .addOnCompleteListener(listener);
    }

    /**
     * Updates individual fields of the user document: key and item are the first field and value,
     * and to carries further field-value pairs in alternating order, as Firestore's update
     * expects.
     */
    public void updateUserFields(UserFirestoreDTO user, OnCompleteListener<Void> listener,
                                 String key, Object item, Object... to) {

        AuthManager.Session session = AuthManager.instance.session;
        if (!session.isLoggedIn() || user.isAnonymous()) {
            return;
        }

        if (listener == null) {
            this.userDocument().update(key, item, to);
        } else {
            this.userDocument().update(key, item, to)
                    .addOnCompleteListener(listener);
        }
    }
}
