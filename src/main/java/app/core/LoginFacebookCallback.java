/*
 * Completes a Facebook sign-in through AuthManager. Success continues into
 * activity.loadUserProfile with the facebook provider. Failure closes the dialog and hands the
 * exception to handleSignInError without a field or button.
 */
package app.core;

import app.billing.AuthManager;
import app.model.AuthProvider;
import br.com.eltara.LoginActivity;

public class LoginFacebookCallback implements AuthManager.AuthCallback {

    // LoginActivity
    public final LoginActivity activity;

    public LoginFacebookCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.loadUserProfile(AuthProvider.facebook);
    }

    @Override
    public void onFailure(Exception e) {
        activity.dismissDialog();
        AuthManager.handleSignInError(activity, e, null, null);
    }
}
