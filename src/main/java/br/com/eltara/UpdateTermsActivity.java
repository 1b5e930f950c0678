/*
 * Shows a screen where the signed-in user accepts updated terms of use and privacy policy.
 * onCreate inflates the layout and binds the views; ButterKnife fills the annotated fields through
 * UpdateTermsActivity_ViewBinding, which also wires the buttons. It then shows the user's name and
 * picture from AuthManager.instance.user and finally calls initViews to attach the checkbox
 * listener. Leaving by the back button reports RESULT_CANCELED to the caller.
 */
package br.com.eltara;

import app.core.BaseActivity;
import app.core.DisplayConstants;
import app.billing.AuthManager;
import app.core.ImageRequestOptions;
import app.ui2.AppUtils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.media.BitmapUtils;

public class UpdateTermsActivity extends BaseActivity {


    /**
     * Both checkboxes must be checked before the continue button sends anything; a failed attempt
     * gives each unchecked box the error drawable.
     */
    @BindView(R.id.checkbox_priv_policy_legal_info)
    public CheckBox checkPrivacyPolicy;

    @BindView(R.id.checkbox_term_use_legal_info)
    public CheckBox checkTermsUse;

    @BindView(R.id.terms_error_msg_legal_info)
    public TextView termsErrorMsg;

    @BindView(R.id.user_name)
    public TextView txtUserName;

    @BindView(R.id.user_picture)
    public ImageView imgUser;

    /**
     * The error message starts hidden and hides again once both boxes are checked.
     */
    public void initViews() {
        termsErrorMsg.setVisibility(android.view.View.GONE);
        // One listener is shared by both boxes and reads both states rather than isChecked, so
        // checking either box last hides the message; unchecking never shows it again.
        android.widget.CompoundButton.OnCheckedChangeListener listener = new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if (checkTermsUse.isChecked() && checkPrivacyPolicy.isChecked()) {
                    termsErrorMsg.setVisibility(android.view.View.GONE);
                }
            }
        };
        checkTermsUse.setOnCheckedChangeListener(listener);
        checkPrivacyPolicy.setOnCheckedChangeListener(listener);
    }

    /**
     * Back navigation ends with RESULT_CANCELED, the same result the exit button sets.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_terms);

        // Binding goes against the decor view so lookups search the whole window, and it must
        // follow setContentView, because a required view that is not there yet makes the binding
        // throw.
        ButterKnife.bind(this, getWindow().getDecorView());

        // AuthManager.instance.user must be set before this screen starts.
        txtUserName.setText(AuthManager.instance.user.getName());

        // A null photo URL falls back to the bundled avatar; both requests share the spinner
        // placeholder, the alert_circle error drawable and dontAnimate, and load with the
        // application context.
        if(AuthManager.instance.user.getPhotoUrl() != null){
            DisplayConstants.getRequestManager(getApplicationContext())
                    .load(AuthManager.instance.user.getPhotoUrl())
                    .apply(new ImageRequestOptions().placeholder(AppUtils.createLoadingSpinner(this)))
                    .error(BitmapUtils.getDrawableCompat(this, R.drawable.alert_circle))
                    .dontAnimate()
                    .into(imgUser);
        } else{
            DisplayConstants.getRequestManager(getApplicationContext())
                    .load(R.drawable.stantard_user_avatar)
                    .apply(new ImageRequestOptions().placeholder(AppUtils.createLoadingSpinner(this)))
                    .error(BitmapUtils.getDrawableCompat(this, R.drawable.alert_circle))
                    .dontAnimate()
                    .into(imgUser);
        }

        // Runs last because it touches the fields that binding has just filled.
        initViews();

    }

}
