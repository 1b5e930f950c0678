/*
 * Binds the login screen's views to a LoginActivity. The constructor looks up each required view
 * under the given root and stores the typed ones on the activity. It also attaches text watchers
 * and debounced click handlers that call back into the activity or into the shared AuthManager.
 * Views that carry a listener are also kept in this object's fields, so unbind can detach exactly
 * those listeners. The e-mail sign-in, resend and validation-done buttons talk to
 * AuthManager.instance directly. The social and navigation buttons call activity methods or start
 * other activities for a result.
 */
package br.com.eltara;

import android.content.Intent;
import app.ui2.AppUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.UiThread;

import app.core.LoginEmailCallback;
import app.core.LoginVerificationCallback;
import app.core.LoginVerifyListener;
import app.billing.AuthManager;
import app.billing.LinkListener;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.ui.HuaweiIdAuthButton;

import java.util.ArrayList;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Views that received a listener, kept only so unbind can remove it again; views bound without
     * a listener live on the target alone and are never touched by unbind.
     */
    public View viewInputEmail;
    /**
     * The watcher instance is kept because removeTextChangedListener needs the same object that
     * was added.
     */
    public TextWatcher textWatcherInputEmail;
    public View viewInputPassword;
    public TextWatcher textWatcherInputPassword;
    public View viewEmailSignin;
    public View viewResendEmail;
    public View viewFacebookLogin;
    public View viewFacebookLogup;
    public View viewHuaweiLogin;
    public View viewGoogleLogin;
    public View viewGoogleButton1;
    public View viewGoogleButton2;
    public View viewEmailSignup;
    public View viewEmailLogup;
    public View viewPasswordForgotten;
    public View viewBackArrow;
    public View viewDoneEmailValidation;

    /**
     * Every lookup is required, so a layout missing any of these ids fails right here, and the
     * error uses the description string naming the field or method, instead of failing later on a
     * null view. The target's fields are assigned directly, so target must already exist and
     * source must be the inflated root that holds the ids.
     */
    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        View view;
        // One view serves three roles: the EditText field on the target, the host of the watcher
        // and the handle saved for unbind.
        view = Utils.findRequiredView(source, R.id.input_email_txt, "field 'txtEmail' and method 'changedTextOnEditEmail'");
        target.txtEmail = Utils.castView(view, R.id.input_email_txt, "field 'txtEmail'", EditText.class);
        viewInputEmail = view;
        textWatcherInputEmail = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears an earlier validation error on the e-mail box. inputLayoutEmail
                // is only assigned a few lines below, which works because the watcher runs on
                // later edits, after the constructor has finished.
                target.inputLayoutEmail.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(textWatcherInputEmail);
        target.inputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.inputLayoutEmail, "field 'inputLayoutEmail'", TextInputLayout.class);
        target.inputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.inputLayoutPassword, "field 'inputLayoutPassword'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.input_password_txt, "field 'txtPassword' and method 'changedTextOnEditPassword'");
        target.txtPassword = Utils.castView(view, R.id.input_password_txt, "field 'txtPassword'", EditText.class);
        viewInputPassword = view;
        textWatcherInputPassword = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the password field clears its error as soon as the text changes.
                target.inputLayoutPassword.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(textWatcherInputPassword);
        view = Utils.findRequiredView(source, R.id.email_button_sigin, "field 'btnEmailSignin' and method 'signInWithEmail'");
        target.btnEmailSignin = Utils.castView(view, R.id.email_button_sigin, "field 'btnEmailSignin'", Button.class);
        viewEmailSignin = view;
        // DebouncingOnClickListener ignores a further click that arrives before the previous one
        // has been handled, so a quick double tap starts only one sign-in request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Without a network connection this handler does nothing at all, not even field
                // validation.
                if (AppUtils.isNetworkAvailable(target)) {
                    AuthManager.Session session = AuthManager.instance.session;
                    // already signed in with this e-mail but not verified yet: reload the account instead of signing in again
                    if (session.isLoggedIn() && !session.isEmailVerified()
                            && session.getEmail().trim().equals(target.txtEmail.getText().toString().trim())) {
                        AuthManager auth = AuthManager.instance;
                        auth.reloadUser(target, new LoginVerificationCallback(target, auth));
                    } else {
                        // The e-mail is trimmed before it is sent to Firebase; the password is sent as typed.
                        String email = target.txtEmail.getText().toString().trim();
                        String password = target.txtPassword.getText().toString();
                        Log.d("EmailPassword", "signIn:" + email);
                        // Both fields are checked before deciding, so the user sees every missing
                        // value at once. For example, an empty e-mail and an empty password set
                        // both errors, and no request is sent.
                        boolean valid = true;
                        if (TextUtils.isEmpty(email)) {
                            target.inputLayoutEmail.setError(target.getString(R.string.email_filling_validation));
                            valid = false;
                        } else {
                            target.inputLayoutEmail.setError(null);
                        }
                        // This test uses the untrimmed password text, so a password of only spaces
                        // counts as filled, while an e-mail of only spaces counts as empty after
                        // the trim above.
                        if (TextUtils.isEmpty(target.txtPassword.getText().toString())) {
                            target.inputLayoutPassword.setError(target.getString(R.string.password_txt_validation));
                            valid = false;
                        } else {
                            target.inputLayoutPassword.setError(null);
                        }
                        if (valid) {
                            // The loading dialog appears only once validation has passed; nothing
                            // in this handler hides it again.
                            target.showLoadingDialog(true);
                            AuthManager auth = AuthManager.instance;
                            LoginEmailCallback callback = new LoginEmailCallback(target);
                            FirebaseAuth firebaseAuth = auth.session.auth;
                            // The request runs asynchronously. LinkListener gets the manager and
                            // the e-mail callback. Passing target as the activity ties the
                            // completion listener to that activity's lifecycle.
                            firebaseAuth.signInWithEmailAndPassword(email, password)
                                    .addOnCompleteListener(target, new LinkListener(auth, callback));
                        }
                    }
                }
            }
        });
        view = Utils.findRequiredView(source, R.id.resend_email_validation_button, "field 'btnReSendEmail' and method 'resendEmailVerification'");
        target.btnReSendEmail = Utils.castView(view, R.id.resend_email_validation_button, "field 'btnReSendEmail'", Button.class);
        viewResendEmail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (AppUtils.isNetworkAvailable(target)) {
                    // Resending goes through a token refresh on the shared manager, with a
                    // listener bound to this activity; unlike the other network actions, no
                    // loading dialog is shown first.
                    AuthManager.instance.refreshToken(target, new LoginVerifyListener(target));
                }
            }
        });
        // The hidden Facebook LoginButton is stored but gets no listener here; both visible
        // Facebook buttons below route their clicks to fbLogin instead.
        target.btnFbLoginHidden = Utils.findRequiredViewAsType(source, R.id.fb_btn_login, "field 'btnFbLoginHidden'", LoginButton.class);
        view = Utils.findRequiredView(source, R.id.fb_btn1, "field 'btFacebookLogin' and method 'fbLogin'");
        // The cast only checks that the view is a Button; the result is not stored on the
        // activity.
        Utils.castView(view, R.id.fb_btn1, "field 'btFacebookLogin'", Button.class);
        viewFacebookLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fbLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.fb_btn2, "field 'btFacebookLogup' and method 'fbLogin'");
        Utils.castView(view, R.id.fb_btn2, "field 'btFacebookLogup'", Button.class);
        viewFacebookLogup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fbLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.huawei_login, "field 'btLoginHuawei' and method 'loginHuawei'");
        target.btLoginHuawei = Utils.castView(view, R.id.huawei_login, "field 'btLoginHuawei'", HuaweiIdAuthButton.class);
        viewHuaweiLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (AppUtils.isNetworkAvailable(target)) {
                    target.showLoadingDialog(true);
                    // Builds the sign-in request: the default ID parameters plus one extra profile
                    // scope, with an access token requested. The loading dialog is shown before
                    // the sign-in screen opens.
                    HuaweiIdAuthParamsHelper helper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
                    ArrayList<Scope> scopes = new ArrayList<>();
                    scopes.add(new Scope("https://www.huawei.com/auth/account/base.profile"));
                    helper.setScopeList(scopes);
                    HuaweiIdAuthParams params = helper.setAccessToken().createParams();
                    // The request code marks this result apart from the other requests this screen
                    // starts, 9005 for sign-up and 9003 for password recovery.
                    target.startActivityForResult(HuaweiIdAuthManager.getService(target.getApplicationContext(),
                            params).getSignInIntent(), 9006);
                }
            }
        });
        // These container and label views get no listeners; they are only handed to the activity
        // for its own screen switching and display.
        target.viewLoginHome = Utils.findRequiredView(source, R.id.login_screen, "field 'viewLoginHome'");
        target.viewEmailLogin = Utils.findRequiredView(source, R.id.holder_email_login, "field 'viewEmailLogin'");
        target.loginTitle = Utils.findRequiredViewAsType(source, R.id.loginTitle, "field 'loginTitle'", TextView.class);
        target.videoView = Utils.findRequiredViewAsType(source, R.id.video_at_login, "field 'videoView'", VideoView.class);
        target.validationEmailScreen = Utils.findRequiredViewAsType(source, R.id.validate_email_container_in_login, "field 'validationEmailScreen'", LinearLayout.class);
        target.userEmailView = Utils.findRequiredViewAsType(source, R.id.user_email_validation_in_login, "field 'userEmailView'", TextView.class);
        target.signInButtonGoogle = Utils.findRequiredViewAsType(source, R.id.GG_login_frame_layout1, "field 'signInButtonGoogle'", ViewGroup.class);
        target.signInButtonFacebook = Utils.findRequiredViewAsType(source, R.id.FB_login_frame_layout1, "field 'signInButtonFacebook'", ViewGroup.class);
        target.signInButtonEmail = Utils.findRequiredViewAsType(source, R.id.email_login_frame_layout, "field 'signInButtonEmail'", ViewGroup.class);
        // Three separate views all call loginGoole. Each has its own listener and field, so unbind
        // can clear each one.
        view = Utils.findRequiredView(source, R.id.google_login_button, "method 'loginGoole'");
        viewGoogleLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginGoole();
            }
        });
        view = Utils.findRequiredView(source, R.id.google_btn1, "method 'loginGoole'");
        viewGoogleButton1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginGoole();
            }
        });
        view = Utils.findRequiredView(source, R.id.google_btn2, "method 'loginGoole'");
        viewGoogleButton2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginGoole();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_email_signup, "method 'emailRegistering'");
        viewEmailSignup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (AppUtils.isNetworkAvailable(target)) {
                    // Sign-up runs in its own activity for a result. LogupEmailActivity returns
                    // RESULT_OK from saveProfileAndFinish and RESULT_CANCELED when the user goes
                    // back.
                    target.startActivityForResult(new Intent(target, LogupEmailActivity.class), 9005);
                }
            }
        });
        view = Utils.findRequiredView(source, R.id.email_logup, "method 'showLoginEmail'");
        viewEmailLogup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Switches to the e-mail login screen inside this activity rather than starting
                // another one.
                target.showScreen(LoginActivity.SCREEN.LOGIN_EMAIL);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_password_forgotten, "method 'showRecoverPassword'");
        viewPasswordForgotten = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Unlike sign-up, password recovery opens without checking the network first.
                target.startActivityForResult(new Intent(target, RecoveryPasswordActivity.class), 9003);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_container_btn_back_from_login, "method 'backArrowClick'");
        viewBackArrow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The back arrow behaves exactly like the system back button, including any
                // override of onBackPressed in the activity.
                target.onBackPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_done_email_validation_in_login, "method 'verifyEmailValidation'");
        viewDoneEmailValidation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (AppUtils.isNetworkAvailable(target)) {
                    // This path shows the loading dialog before the user reload that checks
                    // whether the e-mail has been verified, while the reload branch of e-mail
                    // sign-in shows none.
                    target.showLoadingDialog(true);
                    AuthManager auth = AuthManager.instance;
                    auth.reloadUser(target, new LoginVerificationCallback(target, auth));
                }
            }
        });
    }

    /**
     * Reverses the constructor: it detaches each watcher and click listener that was added, then
     * drops the view reference. Fields assigned on the target are left in place. Every field is
     * dereferenced before it is nulled, so this expects the constructor to have run and is meant
     * to be called once per binding.
     */
    @Override
    public void unbind() {
        ((TextView) viewInputEmail).removeTextChangedListener(textWatcherInputEmail);
        textWatcherInputEmail = null;
        viewInputEmail = null;
        ((TextView) viewInputPassword).removeTextChangedListener(textWatcherInputPassword);
        textWatcherInputPassword = null;
        viewInputPassword = null;
        viewEmailSignin.setOnClickListener(null);
        viewEmailSignin = null;
        viewResendEmail.setOnClickListener(null);
        viewResendEmail = null;
        viewFacebookLogin.setOnClickListener(null);
        viewFacebookLogin = null;
        viewFacebookLogup.setOnClickListener(null);
        viewFacebookLogup = null;
        viewHuaweiLogin.setOnClickListener(null);
        viewHuaweiLogin = null;
        viewGoogleLogin.setOnClickListener(null);
        viewGoogleLogin = null;
        viewGoogleButton1.setOnClickListener(null);
        viewGoogleButton1 = null;
        viewGoogleButton2.setOnClickListener(null);
        viewGoogleButton2 = null;
        viewEmailSignup.setOnClickListener(null);
        viewEmailSignup = null;
        viewEmailLogup.setOnClickListener(null);
        viewEmailLogup = null;
        viewPasswordForgotten.setOnClickListener(null);
        viewPasswordForgotten = null;
        viewBackArrow.setOnClickListener(null);
        viewBackArrow = null;
        viewDoneEmailValidation.setOnClickListener(null);
        viewDoneEmailValidation = null;
    }
}
