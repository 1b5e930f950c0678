/*
 * Completes the password-recovery flow once the reset e-mail request returns. On success it hides
 * the input controls, shows a confirmation that contains the typed address, marks the activity as
 * having sent the e-mail, and logs analytics and Crashlytics entries. On failure it closes the
 * dialog and reports the error.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.view.View;

import app.billing.AnalyticsTracker;
import app.billing.AuthManager;
import br.com.eltara.RecoveryPasswordActivity;
import br.com.eltara.free.R;

public class RecoveryPasswordCallback implements AuthManager.AuthCallback {
    public final RecoveryPasswordActivity activity;

    public RecoveryPasswordCallback(RecoveryPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.dismissDialog();

        activity.btnResetPassword.setVisibility(View.GONE);
        activity.txtEmailResetPassword.setVisibility(View.GONE);
        activity.labelEmailRecovery.setVisibility(View.GONE);
        // The e-mail text can still be read here because GONE only changes visibility and leaves
        // the field's text in place.
        activity.msgPassRecovery.setText(String.format(
                activity.getString(R.string.msg_pass_recovery_check_email)
                , activity.txtEmailResetPassword.getText()));
        activity.recoveryEmailSent = true;

        AnalyticsTracker.getInstance(activity).firebaseAnalytics.logEvent("ESQUECI_SENHA", null);

        FirebaseCrashlytics.getInstance().log("Forgoten Password");
    }

    @Override
    public void onFailure(Exception e) {
        activity.dismissDialog();
        AuthManager.handleSignInError(activity, e, null, null);
    }
}
