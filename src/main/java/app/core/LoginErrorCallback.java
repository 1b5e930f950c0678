/*
 * Bridges AuthManager's sign-in callback to LoginActivity, sending success to proceedAfterLogin
 * and every failure to showLoginError.
 */
package app.core;

import app.billing.AuthManager;
import br.com.eltara.LoginActivity;

/**
 * Result of the Huawei sign-in: success finishes the login, failure shows the login error.
 */
public class LoginErrorCallback implements AuthManager.AuthCallback {

    public final LoginActivity activity;

    public LoginErrorCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.proceedAfterLogin();
    }

    @Override
    public void onFailure(Exception e) {
        // The exception is dropped, so every failure shows the same error.
        activity.showLoginError();
    }
}
