/*
 * Serves as a sign-up form for an e-mail account, or, when a signed-in user still has to complete
 * the profile, as a prefilled profile-completion form. onCreate picks the mode from AuthManager's
 * login state; in completion mode it hides the password views and sets profileCompletion. Each
 * validate helper shows or clears an error on a TextInputLayout and returns whether the input
 * passed. fillUserData copies the form into a UserFirestoreDTO, and saveProfileAndFinish logs the
 * sign-up and returns RESULT_OK. Back returns RESULT_CANCELED, signing out first in completion
 * mode.
 */
package br.com.eltara;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import app.core.BaseActivity;
import app.model.AuthProvider;
import app.model.LoginStep;
import app.billing.AnalyticsTracker;
import app.billing.AuthManager;

import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.google.android.material.textfield.TextInputLayout;

import app.model2.PlanTier;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;


public class LogupEmailActivity extends BaseActivity {

    public static final int RESULT_CANCELED_CODE = Activity.RESULT_CANCELED;
    /**
     * Set to true only by onCreate when it switches to profile completion; onBackPressed reads it
     * to decide whether to sign the user out.
     */
    public boolean profileCompletion = false;
    @BindView(R.id.inputLayoutName)
    public TextInputLayout inputLayoutName;
    @BindView(R.id.inputLayoutLastname)
    public TextInputLayout inputLayoutLastname;
    @BindView(R.id.inputLayoutEmail)
    public TextInputLayout inputLayoutEmail;
    @BindView(R.id.inputLayoutPassword)
    public TextInputLayout inputLayoutPassword;
    @BindView(R.id.input_name_txt)
    public EditText txtName;
    @BindView(R.id.input_lastname_txt)
    public EditText txtLastName;
    @BindView(R.id.input_email_txt)
    public EditText txtEmail;
    @BindView(R.id.input_password_txt)
    public EditText txtPassword;
    @BindView(R.id.label_for_password)
    public TextView labelPassword;
    @BindView(R.id.checkTermsUse)
    public CheckBox checkTermsUse;
    @BindView(R.id.checkPrivacyPolicy)
    public CheckBox checkPrivacyPolicy;
    @BindView(R.id.layout_holder_signup)
    public LinearLayout layoutHolderProfile;
    @BindView(R.id.signupHeader)
    public TextView txtheader;
    @BindView(R.id.btnSubmit)
    public Button btnSubmit;
    @BindView(R.id.termsErrorMsg)
    public TextView termsErrorMsg;
    @BindView(R.id.btn_resend_email_validation_inside_signup)
    public Button btnResenEmailValidation;
    @BindView(R.id.textViewPassword2)
    public TextView textViewPassword;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public LogupEmailActivity() {
        Calendar.getInstance();
    }

    public final boolean validateCheckBox(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            return true;
        }
        return false;
    }

    /**
     * Logs the sign-up for the given provider before finishing. The RESULT_OK set here is what
     * tells the caller this was a success and not the cancel path of onBackPressed.
     */
    public final void saveProfileAndFinish(AuthProvider provider) {

        AnalyticsTracker analytics = AnalyticsTracker.getInstance(getApplicationContext());
        analytics.logSignUp(provider);

        //LoginActivity waits for this result
        setResult(Activity.RESULT_OK);
        finish();
    }


    /**
     * Overwrites name, e-mail and surname with the raw field text; unlike the login screen, the
     * e-mail is not trimmed here. The country comes from the device locale's display name only
     * when the DTO has none, so an existing country is kept. Every call sets the free plan and
     * stamps the terms and privacy acceptance with the current time.
     */
    public final void fillUserData(UserFirestoreDTO user){
        user.setName(String.valueOf(txtName.getText()));
        user.setEmail(String.valueOf(txtEmail.getText()));
        user.setSurName(String.valueOf(txtLastName.getText()));
        if(TextUtils.isEmpty(user.getCountry())){
            user.setCountry(getResources().getConfiguration().locale.getDisplayCountry());
        }
        user.setPlanEnum(PlanTier.FREE);
        user.setDateUserTermsAndPrivacy(new Date());
    }

    /**
     * An empty or null text shows the message and returns false; any other text clears the error
     * and returns true, so text of only spaces counts as filled.
     */
    public final boolean validateField(TextInputLayout inputLayout, String textField, String message) {
        if (TextUtils.isEmpty(textField)) {
            inputLayout.setError(message);
        } else {
            inputLayout.setError(null);
            return true;
        }
        return false;
    }

    /**
     * Checks the e-mail field itself, not a passed string, against the platform address pattern.
     * matches() needs the whole text to fit, so an address with a trailing space fails.
     */
    public final boolean validateEmail(TextInputLayout inputLayout, String message) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        if (!pattern.matcher(txtEmail.getText().toString()).matches()) {
            inputLayout.setError(message);
        } else {
            inputLayout.setError(null);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // In completion mode, going back signs the user out, so leaving the form does not keep a
        // session with an unfinished profile.
        if(profileCompletion) {
            AuthManager.instance.signOut(this);
        }
        setResult(RESULT_CANCELED_CODE);
        finish();
    }


    /**
     * When a signed-in user only has to complete the profile, prefills the form
     * and hides the password fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logup_email);
        // Binding searches the decor view, which only holds the form after setContentView, so that
        // call has to come first.
        ButterKnife.bind(this,getWindow().getDecorView());

        AuthManager auth= AuthManager.instance;
        AuthManager.Session session = auth.session;
        // Completion mode needs both a signed-in session and the COMPLETEPROFILE login step;
        // otherwise the form stays in plain sign-up mode.
        if(session.isLoggedIn() && auth.getLoginState(this)==LoginStep.COMPLETEPROFILE) {

            if(session.isLoggedIn()) {
                setUserInfo(session);

                // For socially linked accounts that already have an e-mail, the e-mail field is
                // greyed out and disabled, so the provider's address is kept.
                if(auth.isSocialLinked()) {
                    String email = session.getEmail();
                    if(!TextUtils.isEmpty(email)) {
                        txtEmail.setTextColor(getResources().getColor(R.color.unabled_input_box));
                        txtEmail.setEnabled(false);
                    }
                }
            }
            //Another layout style
            txtheader.setText(R.string.header_completeLogin);
            // All four password views are hidden in completion mode, and the submit button text
            // changes to match.
            txtPassword.setVisibility(View.GONE);
            labelPassword.setVisibility(View.GONE);
            inputLayoutPassword.setVisibility(View.GONE);
            textViewPassword.setVisibility(View.GONE);
            btnSubmit.setText(R.string.completeLogup);
            profileCompletion = true;
        }

        /**
         * add the listener so we know when the user opens/hides the keyboard*/
        updateKeyboardPresence(layoutHolderProfile);
    }

    /**
     * Loads user data to the form
     * @param session
     */
    private void setUserInfo(AuthManager.Session session) {
        String displayname ;
        if(session.isLoggedIn()){
            // The name comes from the current Firebase user's display name; when that is null, the
            // name fields are left untouched.
            displayname=session.auth.getCurrentUser().getDisplayName();
        }else{
            displayname=null;
        }
        if(displayname!=null) {
            // Splits on single spaces; the last word becomes the last name, all earlier words the
            // first name. Example: "First Middle Last" gives name
            // "First Middle" and last name "Last"; "Single" gives name "" and last name "Single".
            String[] info = displayname.split(" ");
            // info is empty only for a name made of nothing but spaces, because split drops
            // trailing empty strings. For example, " " gives no words, and the raw display name
            // goes into the first-name field.
            if (info.length > 0) {
                String[] nameAndLastName = {"", ""};
                for (int i = 0; i < info.length; i++) {
                    if (i == info.length - 1) {
                        nameAndLastName[1] = info[i];
                    } else {
                        // Each earlier word is prefixed with a space, and trim removes the leading
                        // one when the field is set. Doubled spaces produce empty words: "A  B C"
                        // gives name "A  B" and last name "C".
                        nameAndLastName[0] = nameAndLastName[0] + " " + info[i];
                    }
                }
                txtName.setText(nameAndLastName[0].trim());
                txtLastName.setText(nameAndLastName[1]);
            } else {
                txtName.setText(displayname);
                txtLastName.setText("");
            }
        }
        // The e-mail is filled in even when the display name is null.
        txtEmail.setText(session.getEmail());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnCheckedChanged({R.id.checkTermsUse, R.id.checkPrivacyPolicy})
    public void changedTextOnEditCheckBoxes() {
        // The terms error is hidden only once both boxes are checked; unchecking a box does not
        // show it again here.
        if(checkTermsUse.isChecked() && checkPrivacyPolicy.isChecked()){
            termsErrorMsg.setVisibility(View.GONE);
        }
    }

}
