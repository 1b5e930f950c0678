/*
 * Handles completion of an email verification task. On success it stores the user and marks the
 * login step as verified, both in AuthManager and in preferences. It then saves the profile
 * directly for an anonymous session, or refreshes the token otherwise. On failure it closes the
 * dialog and passes the exception to AuthManager's sign-in error handler.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.billing.AuthManager;
import app.model.AuthProvider;
import app.model.LoginStep;
import app.ui2.Prefs;
import br.com.eltara.LogupEmailActivity;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class EmailVerificationListener implements OnCompleteListener {
    public final LogupEmailActivity activity;
    public final UserFirestoreDTO userData;

    public EmailVerificationListener(LogupEmailActivity activity, UserFirestoreDTO userData) {
        this.activity = activity;
        this.userData = userData;
    }

    @Override
    public final void onComplete(Task task) {
        LogupEmailActivity activity = this.activity;
        UserFirestoreDTO userData = this.userData;
        if (task.isSuccessful()) {
            AuthManager.instance.setUser(userData, activity);
            AuthManager.instance.loginState = LoginStep.VERIFYEMAIL;
            Prefs.setLoginControl(LoginStep.VERIFYEMAIL, activity);
            AuthManager authManager = AuthManager.instance;
            // Anonymous sessions skip the token refresh and finish at once with the email
            // provider.
            if (authManager.session.isAnonymousUser()) {
                FirebaseCrashlytics.getInstance().log("emailVerified");
                activity.saveProfileAndFinish(AuthProvider.email);
                return;
            }
            // Other sessions refresh the token first; VerificationEmailCallback receives the
            // result.
            authManager.refreshToken(activity, new VerificationEmailCallback(activity));
            return;
        }
        // The dialog is closed before the error is handled; the two trailing nulls leave the
        // handler's extra arguments empty.
        activity.dismissDialog();
        AuthManager.handleSignInError(activity, task.getException(), null, null);
    }
}
