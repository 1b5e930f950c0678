/*
 * Shows the account screen for the signed-in user: the full name from AuthManager.instance.user
 * and the provider used to sign in. Providers are checked in a fixed order (Facebook, then Google,
 * then Huawei), and the first linked one sets the logo and label; the logo loads through
 * DisplayConstants' request manager. When none is linked, the social row is hidden and an email
 * label appears instead. The delete, logout and back click handlers are attached by
 * AccessDataActivity_ViewBinding during ButterKnife.bind.
 */
package br.com.eltara;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.DisplayConstants;
import app.billing.AuthManager;

import br.com.eltara.fragments.ConfirmDeleteAccount;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import butterknife.BindView;
import butterknife.ButterKnife;

public class AccessDataActivity extends AppCompatActivity {

    @BindView(R.id.tv_full_name_personal_data)
    public TextView txt_full_name_personal_data;
    @BindView(R.id.ll_login_method_gmail_or_facebook_container)
    public LinearLayout llLoginMethodSocialContainer;
    @BindView(R.id.iv_login_method_gmail_or_facebook)
    public ImageView ivLoginMethodSocialLogo;
    @BindView(R.id.tv_login_method_gmail_or_facebook_label)
    public TextView tvLoginMethodSocialLabel;
    @BindView(R.id.tv_login_method_email)
    public TextView tvLoginMethodWhenEmail;
    @BindView(R.id.tv_btn_delete_my_account)
    public TextView btnDeleteUser;

    /**
     * Static. It is set to the window's content view when the delete button is tapped, just before
     * the confirmation fragment is added.
     */
    public static View contentView;
    /**
     * Assigned by the delete click handler, which builds a new fragment on each tap.
     */
    public ConfirmDeleteAccount deleteAccountFragment;
    public UserFirestoreDTO userDto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_access_data);


        ButterKnife.bind(this);

        AuthManager authManager = AuthManager.instance;
        // The user must already be loaded; a null user fails on the next line.
        userDto = authManager.user;
        String fullUserName = userDto.getCompleteName();
        txt_full_name_personal_data.setText(fullUserName);

        // An account linked to several providers shows only the first match in this order.
        if (AuthManager.instance.isFacebookLinked()) {
            DisplayConstants.getRequestManagerFor(this)
                    .load(getResources().getDrawable(R.drawable.com_facebook_favicon_blue))
                    .into(ivLoginMethodSocialLogo);

            tvLoginMethodSocialLabel.setText(R.string.facebook_text);
        } else if (AuthManager.instance.isGoogleLinked()) {
            DisplayConstants.getRequestManagerFor(this)
                    .load(getResources().getDrawable(R.drawable.googleg_standard_color_18))
                    .into(ivLoginMethodSocialLogo);

            tvLoginMethodSocialLabel.setText(R.string.google_text);
        } else if (AuthManager.instance.isHuaweiLinked()) {
            DisplayConstants.getRequestManagerFor(this)
                    .load(getResources().getDrawable(R.drawable.hw_logo_round_btn1))
                    .into(ivLoginMethodSocialLogo);

            tvLoginMethodSocialLabel.setText(R.string.huawei_text);
        } else {
            llLoginMethodSocialContainer.setVisibility(View.GONE);
            tvLoginMethodWhenEmail.setVisibility(View.VISIBLE);
            tvLoginMethodWhenEmail.setText(R.string.email_text);
        }
        // The delete button is hidden in every case, so its click handler can't be reached by
        // tapping unless something makes it visible again.
        btnDeleteUser.setVisibility(View.GONE);
    }
}
