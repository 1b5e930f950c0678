package app.core;

import app.billing.AuthManager;
import app.model.AuthProvider2;
import br.com.eltara.LoginActivity;

public class LoginFacebookCallback implements AuthManager.AuthCallback {

    // LoginActivity
    public final LoginActivity activity;

    public LoginFacebookCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.loadUserProfile(AuthProvider2.facebook);
    }

    @Override
    public void onFailure(Exception e) {
        activity.dismissDialog();
        AuthManager.handleSignInError(activity, e, null, null);
    }
}
