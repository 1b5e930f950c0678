/*
 * Reacts to a request from the login screen to resend the verification email.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.widget.Toast;

import app.billing.AuthManager;

import br.com.eltara.LoginActivity;
import br.com.eltara.free.R;


public class LoginVerifyListener implements AuthManager.AuthCallback {
    public final LoginActivity activity;
    public LoginVerifyListener(LoginActivity context) {
        activity = context;
    }

    @Override
    public void onFailure(Exception e) {
        Toast.makeText(activity, activity.getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * On success the resend button is disabled and greyed for the rest of this screen, and the
     * user is told the email went out; a failure only toasts and records, leaving the button
     * usable.
     */
    @Override
    public void onSuccess() {
        FirebaseCrashlytics.getInstance().log("sentEmailVerification");
        activity.btnReSendEmail.setEnabled(false);
        activity.btnReSendEmail.setTextColor(activity.getResources()
                .getColor(R.color.unclickable_text));
        Toast.makeText(activity, activity.getResources()
                .getString(R.string.email_resend_message_toast), Toast.LENGTH_LONG).show();
    }
}
