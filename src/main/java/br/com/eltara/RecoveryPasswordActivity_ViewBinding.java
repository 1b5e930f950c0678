/*
 * Binds the recovery screen's button, email field, label, message and back arrow to
 * RecoveryPasswordActivity. A reset tap first checks the activity's recoveryEmailSent flag. When
 * the flag is false and the network is available, a non-matching email gives a toast, and a valid
 * one starts a FirebaseAuth sign-in-method lookup handled by PasswordResetListener. When the flag
 * is true, the form is restored.
 */
package br.com.eltara;

import android.util.Patterns;
import app.ui2.AppUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.UiThread;

import app.core.PasswordResetListener;
import app.billing.AuthManager;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.firebase.auth.FirebaseAuth;


import android.text.TextUtils;

public class RecoveryPasswordActivity_ViewBinding implements Unbinder {
    /**
     * These are the two views with listeners, kept so unbind can detach them.
     */
    public View resetButtonView;
    public View backButtonView;

    @UiThread
    public RecoveryPasswordActivity_ViewBinding(RecoveryPasswordActivity activity, View view) {
        View resetButton = Utils.findRequiredView(view, R.id.btn_send_reset_passwd, "field 'btnResetPassword' and method 'sendResetPassword'");
        activity.btnResetPassword = Utils.castView(resetButton, R.id.btn_send_reset_passwd, "field 'btnResetPassword'", Button.class);
        this.resetButtonView = resetButton;
        resetButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The tap does nothing while offline; no message is shown.
                if (!activity.recoveryEmailSent) {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        // Both the empty case and a text with no @ give the same valid-email
                        // toast, and FirebaseAuth is never called.
                        if (TextUtils.isEmpty(activity.txtEmailResetPassword.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(activity.txtEmailResetPassword.getText().toString()).matches()) {
                            Toast.makeText(activity, activity.getString(R.string.msg_pass_recovery_valid_email), Toast.LENGTH_LONG).show();
                        } else {
                            FirebaseAuth auth = AuthManager.instance.session.auth;
                            String email = activity.txtEmailResetPassword.getText().toString();
                            // Throws NullPointerException if the session has no FirebaseAuth.
                            // The result goes to PasswordResetListener.
                            auth.fetchSignInMethodsForEmail(email).addOnCompleteListener(new PasswordResetListener(activity));
                        }
                    }
                } else {
                    // Once recoveryEmailSent is true, no request is sent. The tap restores the
                    // form views and shows the check-email message with the typed address. The
                    // handler then sets the flag back to false so a new request can be sent.
                    activity.btnResetPassword.setText(activity.getResources().getString(R.string.send));
                    activity.btnResetPassword.setVisibility(View.VISIBLE);
                    activity.txtEmailResetPassword.setVisibility(View.VISIBLE);
                    activity.labelEmailRecovery.setVisibility(View.VISIBLE);
                    TextView textView = activity.msgPassRecovery;
                    textView.setText(String.format(activity.getString(R.string.msg_pass_recovery_check_email), activity.txtEmailResetPassword.getText()));
                    activity.recoveryEmailSent = false;
                }
            }
        });
        // This field is assigned after the reset listener is installed. That is enough because the
        // listener only reads it when a tap happens.
        activity.txtEmailResetPassword = Utils.castView(Utils.findRequiredView(view, R.id.txt_email_recover, "field 'txtEmailResetPassword'"), R.id.txt_email_recover, "field 'txtEmailResetPassword'", TextView.class);
        activity.labelEmailRecovery = Utils.castView(Utils.findRequiredView(view, R.id.email_recover, "field 'labelEmailRecovery'"), R.id.email_recover, "field 'labelEmailRecovery'", TextView.class);
        activity.msgPassRecovery = Utils.castView(Utils.findRequiredView(view, R.id.msg_pass_recovery, "field 'msgPassRecovery'"), R.id.msg_pass_recovery, "field 'msgPassRecovery'", TextView.class);
        // The back arrow has no activity field and only calls onBackPressed.
        View backButton = Utils.findRequiredView(view, R.id.go_back_arrow_2, "method 'backArrowClick'");
        this.backButtonView = backButton;
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Detaches both listeners. The activity's view fields stay set.
     */
    @Override
    public void unbind() {
        resetButtonView.setOnClickListener(null);
        resetButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
