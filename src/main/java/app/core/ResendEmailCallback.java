/*
 * After a verification e-mail is resent, disables the resend button, greys its text with the
 * unclickable colour and shows a confirmation toast. A failure is handed to
 * AuthManager.handleSignInError and leaves the button as it was.
 */
package app.core;

import android.widget.Toast;

import app.billing.AuthManager;
import br.com.eltara.LogupEmailActivity;
import br.com.eltara.free.R;

public class ResendEmailCallback implements AuthManager.AuthCallback {
    public final LogupEmailActivity activity;

    public ResendEmailCallback(LogupEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.btnResenEmailValidation.setEnabled(false);
        activity.btnResenEmailValidation
                .setTextColor(activity.getResources().getColor(R.color.unclickable_text));
        Toast.makeText(activity, activity.getResources()
                .getString(R.string.email_resend_message_toast), Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onFailure(Exception e) {
        AuthManager.handleSignInError(activity, e, null, null);
    }
}
