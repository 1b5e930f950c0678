/*
 * Completion callback for the startup read of the user document. It turns the result into a login
 * step on AuthManager and then calls the activity's onAnimationDone. A found user is stored first,
 * then checked for a missing name and then for an unverified email, before LOGIN_OK is set.
 */
package app.core;

import br.com.eltara.AberturaActivity;
import br.com.eltara.models.UserFirestoreDTO;

import app.billing.AuthManager;
import app.model.LoginStep;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;

public final class UserDataLoadListener implements OnCompleteListener {
    public final AberturaActivity activity;
    public final AuthManager.Session session;

    public UserDataLoadListener(AberturaActivity activity, AuthManager.Session session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void onComplete(Task task) {
        AuthManager authManager = AuthManager.instance;
        if (task.isSuccessful()) {
            UserFirestoreDTO dto = ((DocumentSnapshot) task.getResult()).toObject(UserFirestoreDTO.class);
            if (dto != null) {
                authManager.setUser(dto, activity);
                // This check comes first, so a record with no name goes to COMPLETEPROFILE even if
                // its email is also unverified.
                if (dto.getName() == null) {
                    authManager.setLoginState(LoginStep.COMPLETEPROFILE, activity);
                } else if (!dto.isEmailVerified() && !session.isEmailVerified()) {
                    authManager.setLoginState(LoginStep.VERIFYEMAIL, activity);
                } else {
                    authManager.setLoginState(LoginStep.LOGIN_OK, activity);
                }
            } else {
                // A missing document, for which toObject returns null, means the user record has
                // to be created.
                authManager.setLoginState(LoginStep.CREATEUSEERFIRESTORE, activity);
            }
        } else {
            Exception exception = task.getException();
            // Permission denied is also treated as a user to create; any other error is reported
            // and sets the error login step.
            if (exception instanceof FirebaseFirestoreException
                    && ((FirebaseFirestoreException) exception).getCode() == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                authManager.setLoginState(LoginStep.CREATEUSEERFIRESTORE, activity);
            } else {
                FirebaseCrashlytics.getInstance().log("ERRORLOADINGUSERDATA");
                FirebaseCrashlytics.getInstance().recordException(exception);
                // Sign-out happens before the error step is set.
                authManager.signOut(activity);
                authManager.setLoginState(LoginStep.ERRORLOADINGUSERDATA, activity);
            }
        }
        // This runs after every branch, so a step is always set before onAnimationDone.
        activity.onAnimationDone();
    }
}
