/*
 * Password recovery screen: it inflates its layout, lets ButterKnife attach
 * RecoveryPasswordActivity_ViewBinding to the decor view, then shows the initial recovery message.
 */
package br.com.eltara;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.core.BaseActivity;

import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class RecoveryPasswordActivity extends BaseActivity {
    public static final int NO_FLAGS = 0;
    @BindView(R.id.btn_send_reset_passwd)
    public Button btnResetPassword;
    @BindView(R.id.email_recover)
    public TextView labelEmailRecovery;
    @BindView(R.id.msg_pass_recovery)
    public TextView msgPassRecovery;
    @BindView(R.id.txt_email_recover)
    public TextView txtEmailResetPassword;
    /**
     * This flag is read by the binding's reset handler, and the handler sets it back to false.
     */
    public boolean recoveryEmailSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_password);
        // The bind call has to follow setContentView, since the binding needs every required id to
        // exist in the inflated layout.
        ButterKnife.bind(this, getWindow().getDecorView());
        this.msgPassRecovery.setText(getString(R.string.msg_pass_recovery));
    }
}
