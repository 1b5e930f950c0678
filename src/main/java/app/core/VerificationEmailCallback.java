/*
 * Completes sign-up after the verification e-mail is sent. Success logs a Crashlytics breadcrumb
 * and saves the profile as an e-mail account, while failure closes the dialog and reports the
 * error.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.billing.AuthManager;
import app.model.AuthProvider;
import br.com.eltara.LogupEmailActivity;

public class VerificationEmailCallback implements AuthManager.AuthCallback {
    public final LogupEmailActivity activity;

    public VerificationEmailCallback(LogupEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        FirebaseCrashlytics.getInstance().log("sentEmailVerification");

        activity.saveProfileAndFinish(AuthProvider.email);
    }

    @Override
    public void onFailure(Exception e) {
        activity.dismissDialog();
        AuthManager.handleSignInError(activity, e, null, null);
    }
}
