/*
 * Binds the views of LogupEmailActivity's sign-up layout to the activity's fields and attaches
 * their listeners, and unbind undoes both. The constructor looks up each required view in the
 * source view and stores it on the target. It also keeps its own reference to every view that got
 * a listener, so unbind can detach exactly those listeners. Text watchers clear a field's error
 * while the user types. The submit handler validates the form, then either saves profile data for
 * a user already signed in with a social account or starts email and password account creation.
 * Other buttons resend or check the verification email, go back, or open the terms and privacy
 * pages.
 */
package br.com.eltara;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import app.core.EmailSignupListener;
import app.core.EmailVerificationCallback;
import app.core.ResendEmailCallback;
import app.billing.AuthManager;
import app.billing.SignInListener;
import app.firebase.FirestoreRepository;
import app.model.AuthProvider;
import app.model.LoginStep;
import app.ui2.AppUtils;
import app.ui2.Prefs;

import br.com.eltara.free.R;
import br.com.eltara.models.KeyParametersDTO;
import br.com.eltara.models.UserFirestoreDTO;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;


import java.util.Map;

import android.text.TextUtils;

public class LogupEmailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields this binding fills. unbind sets it to null and uses that null to reject
   * a second call.
   */
  private LogupEmailActivity target;

  /**
   * Each view that gets a listener is also kept here, so unbind can detach the listener after the
   * target's own field for that view has been nulled.
   */
  public View viewTxtName;

  public TextWatcher txtNameWatcher;

  public View viewTxtLastName;

  public TextWatcher txtLastNameWatcher;

  public View viewTxtEmail;

  public TextWatcher txtEmailWatcher;

  public View viewTxtPassword;

  public TextWatcher txtPasswordWatcher;

  public View viewCheckTermsUse;

  public View viewCheckPrivacyPolicy;

  public View viewBtnSubmit;

  public View viewBtnResend;

  public View viewGoBackArrow;

  public View viewBackFromValidation;

  public View viewDoneEmailValidation;

  public View viewTermUse;

  public View viewPrivPolicy;

  /**
   * Runs on the UI thread. findRequiredView throws when an id is missing from source, and castView
   * throws when a view is not of the requested class, so the layout must contain every id below
   * with a matching type.
   */
  @UiThread
  public LogupEmailActivity_ViewBinding(final LogupEmailActivity target, View source) {
    this.target = target;

    View view;
    target.layoutHolderProfile = Utils.castView(Utils.findRequiredView(source, R.id.holder_profile, "field 'layoutHolderProfile'"), R.id.holder_profile, "field 'layoutHolderProfile'", LinearLayout.class);
    // The view is looked up and cast, but the result is not stored on the target.
    Utils.castView(Utils.findRequiredView(source, R.id.view_holder_validate_email, "field 'layoutHolderSendEmail'"), R.id.view_holder_validate_email, "field 'layoutHolderSendEmail'", LinearLayout.class);
    // The description string names the field and the method; it appears only in the exception
    // message if the view is missing.
    view = Utils.findRequiredView(source, R.id.input_name_txt, "field 'txtName' and method 'changedTextOnEditName'");
    target.txtName = Utils.castView(view, R.id.input_name_txt, "field 'txtName'", EditText.class);
    viewTxtName = view;
    // The watcher reads target.inputLayoutName when it fires, not when it is created. That layout
    // is assigned a few lines below, so any edit after construction finds it set.
    txtNameWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.inputLayoutName.setError(null);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(txtNameWatcher);
    target.txtheader = Utils.castView(Utils.findRequiredView(source, R.id.title_logup_email, "field 'txtheader'"), R.id.title_logup_email, "field 'txtheader'", TextView.class);
    target.inputLayoutName = Utils.castView(Utils.findRequiredView(source, R.id.inputLayoutName, "field 'inputLayoutName'"), R.id.inputLayoutName, "field 'inputLayoutName'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.input_lastname_txt, "field 'txtLastName' and method 'changedTextOnEditLastname'");
    target.txtLastName = Utils.castView(view, R.id.input_lastname_txt, "field 'txtLastName'", EditText.class);
    viewTxtLastName = view;
    txtLastNameWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.inputLayoutLastname.setError(null);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(txtLastNameWatcher);
    target.inputLayoutLastname = Utils.castView(Utils.findRequiredView(source, R.id.inputLayoutLastname, "field 'inputLayoutLastname'"), R.id.inputLayoutLastname, "field 'inputLayoutLastname'", TextInputLayout.class);
    target.inputLayoutEmail = Utils.castView(Utils.findRequiredView(source, R.id.inputLayoutLogupEmail, "field 'inputLayoutEmail'"), R.id.inputLayoutLogupEmail, "field 'inputLayoutEmail'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.input_logup_email, "field 'txtEmail' and method 'changedTextOnEditEmailLogup'");
    target.txtEmail = Utils.castView(view, R.id.input_logup_email, "field 'txtEmail'", EditText.class);
    viewTxtEmail = view;
    txtEmailWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.inputLayoutEmail.setError(null);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(txtEmailWatcher);
    target.inputLayoutPassword = Utils.castView(Utils.findRequiredView(source, R.id.inputLayoutLogupPassword, "field 'inputLayoutPassword'"), R.id.inputLayoutLogupPassword, "field 'inputLayoutPassword'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.input_logup_password, "field 'txtPassword' and method 'changedTextOnEditPasswordLogup'");
    target.txtPassword = Utils.castView(view, R.id.input_logup_password, "field 'txtPassword'", EditText.class);
    viewTxtPassword = view;
    // Besides clearing the error, the watcher shows labelPassword again, which the submit handler
    // hides after each attempt.
    txtPasswordWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogupEmailActivity activity = target;
        activity.inputLayoutPassword.setError(null);
        activity.labelPassword.setVisibility(View.VISIBLE);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(txtPasswordWatcher);
    target.labelPassword = Utils.castView(Utils.findRequiredView(source, R.id.label_logup_password, "field 'labelPassword'"), R.id.label_logup_password, "field 'labelPassword'", TextView.class);
    // Both checkboxes call the same method on every toggle, in either direction.
    view = Utils.findRequiredView(source, R.id.checkbox_term_use, "field 'checkTermsUse' and method 'changedTextOnEditCheckBoxes'");
    target.checkTermsUse = Utils.castView(view, R.id.checkbox_term_use, "field 'checkTermsUse'", CheckBox.class);
    viewCheckTermsUse = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.changedTextOnEditCheckBoxes();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox_priv_policy, "field 'checkPrivacyPolicy' and method 'changedTextOnEditCheckBoxes'");
    target.checkPrivacyPolicy = Utils.castView(view, R.id.checkbox_priv_policy, "field 'checkPrivacyPolicy'", CheckBox.class);
    viewCheckPrivacyPolicy = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.changedTextOnEditCheckBoxes();
      }
    });
    target.termsErrorMsg = Utils.castView(Utils.findRequiredView(source, R.id.terms_error_msg, "field 'termsErrorMsg'"), R.id.terms_error_msg, "field 'termsErrorMsg'", TextView.class);
    target.textViewPassword = Utils.castView(Utils.findRequiredView(source, R.id.txt_logup_password, "field 'textViewPassword'"), R.id.txt_logup_password, "field 'textViewPassword'", TextView.class);
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'btnSubmit' and method 'onClickRegisterCreateAccount'");
    target.btnSubmit = Utils.castView(view, R.id.register_btn, "field 'btnSubmit'", Button.class);
    viewBtnSubmit = view;
    // DebouncingOnClickListener ignores further clicks until its reset is posted back to the main
    // thread, so a fast double tap runs doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        LogupEmailActivity activity = target;
        // Without a network the handler only shows a toast; nothing is validated or sent.
        if (!AppUtils.isNetworkAvailable(activity)) {
          Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
        } else {
          AuthManager authManager = AuthManager.instance;
          boolean socialLogin = authManager.isSocialLinked();
          boolean loggedIn = authManager.session.isLoggedIn();
          // Both conditions are needed for the profile-only path. For example, a session that is
          // logged in but has no social link falls to the email sign-up branch.
          if (loggedIn && socialLogin) {
            // Already signed in with a social account: only the profile data is completed and saved
            boolean valid = activity.validateField(activity.inputLayoutName, activity.txtName.getText().toString(),
                activity.getString(R.string.name_validation));
            // The call comes before "&& valid", so every field is still validated and shows its
            // own error after an earlier one fails. For example, with an empty name and a filled
            // last name, both are checked and valid ends false.
            valid = activity.validateField(activity.inputLayoutLastname, activity.txtLastName.getText().toString(),
                activity.getString(R.string.lastname_validation)) && valid;
            valid = activity.validateField(activity.inputLayoutEmail, activity.txtEmail.getText().toString(),
                activity.getString(R.string.email_filling_validation2)) && valid;
            boolean termsValid = activity.validateCheckBox(activity.checkTermsUse);
            boolean privacyValid = activity.validateCheckBox(activity.checkPrivacyPolicy);
            // The shared error text stays visible unless both boxes are checked.
            if (activity.checkTermsUse.isChecked() && activity.checkPrivacyPolicy.isChecked()) {
              activity.termsErrorMsg.setVisibility(View.GONE);
            } else {
              activity.termsErrorMsg.setVisibility(View.VISIBLE);
            }
            // These branches override the results of validateCheckBox. For example, with terms
            // checked and privacy unchecked, the final else marks privacy with the error drawable
            // and forces privacyValid false.
            if (!activity.checkTermsUse.isChecked() && !activity.checkPrivacyPolicy.isChecked()) {
              activity.checkTermsUse.setButtonDrawable(R.drawable.checkbox_after_error);
              activity.checkPrivacyPolicy.setButtonDrawable(R.drawable.checkbox_after_error);
              termsValid = false;
              privacyValid = false;
            } else if (activity.checkPrivacyPolicy.isChecked()) {
              if (!activity.checkTermsUse.isChecked()) {
                activity.checkTermsUse.setButtonDrawable(R.drawable.checkbox_after_error);
                termsValid = false;
              }
            } else {
              activity.checkPrivacyPolicy.setButtonDrawable(R.drawable.checkbox_after_error);
              privacyValid = false;
            }
            if (valid && termsValid && privacyValid) {
              activity.showLoadingDialog(true);
              UserFirestoreDTO dto = new UserFirestoreDTO();
              AuthManager manager = AuthManager.instance;
              // fillUserData runs after fromUserAuth, so anything it sets replaces the value taken
              // from the session.
              dto.fromUserAuth(manager.session);
              activity.fillUserData(dto);
              // The device id is the Settings.Secure ANDROID_ID value for this app and user.
              dto.setDeviceId(Settings.Secure.getString(activity.getContentResolver(), "android_id"));
              FirestoreRepository repository = FirestoreRepository.getInstance();
              boolean complete = false;
              // The Firestore write happens only when name, surname, uid and the plan's string
              // form are all non-empty.
              if (!TextUtils.isEmpty(dto.getName()) && !TextUtils.isEmpty(dto.getSurName()) && !TextUtils.isEmpty(dto.getUid())
                  && !TextUtils.isEmpty(String.valueOf(dto.getPlan()))) {
                complete = true;
              }
              if (complete) {
                DocumentReference userDocument = repository.userDocument();
                Map<String, Object> data = dto.toMap();
                // The update is started but not awaited. Firestore's update fails if the document
                // does not exist, and nothing here observes that outcome.
                userDocument.update(data);
              }
              if (!complete) {
                // An incomplete profile is recorded as a non-fatal Crashlytics exception.
                // Execution still continues to store the user and mark the login as done.
                FirebaseCrashlytics.getInstance().recordException(new Exception("Erro de dados do usu\u00e1rio resetados"));
              }
              // The user and login state are stored locally whether or not the Firestore write
              // ran.
              manager.setUser(dto, activity);
              manager.setLoginState(LoginStep.LOGIN_OK, activity);
              FirebaseCrashlytics.getInstance().log("updateUser");
              // The provider is facebook when that link exists, otherwise google.
              activity.saveProfileAndFinish(manager.isFacebookLinked() ? AuthProvider.facebook : AuthProvider.google);
            }
          } else {
            // The email and password are read before validation and are the values passed to
            // account creation below.
            String email = activity.txtEmail.getText().toString();
            String password = activity.txtPassword.getText().toString();
            Log.d("EmailPassword", "createAccount:" + email);
            boolean valid = activity.validateField(activity.inputLayoutName, activity.txtName.getText().toString(),
                activity.getString(R.string.name_validation));
            valid = activity.validateField(activity.inputLayoutLastname, activity.txtLastName.getText().toString(),
                activity.getString(R.string.lastname_validation)) && valid;
            TextInputLayout inputLayoutEmail = activity.inputLayoutEmail;
            activity.txtEmail.getText().toString();
            // Unlike the social path, the email here is checked through validateEmail, which
            // receives the layout rather than the text.
            valid = activity.validateEmail(inputLayoutEmail, activity.getString(R.string.email_filling_validation2))
                && valid;
            boolean termsValid = activity.validateCheckBox(activity.checkTermsUse);
            boolean privacyValid = activity.validateCheckBox(activity.checkPrivacyPolicy);
            if (activity.checkTermsUse.isChecked() && activity.checkPrivacyPolicy.isChecked()) {
              activity.termsErrorMsg.setVisibility(View.GONE);
            } else {
              activity.termsErrorMsg.setVisibility(View.VISIBLE);
            }
            // In this branch the checkbox cases only change drawables. termsValid and privacyValid
            // keep the values that validateCheckBox returned.
            if (!activity.checkTermsUse.isChecked() && !activity.checkPrivacyPolicy.isChecked()) {
              activity.checkTermsUse.setButtonDrawable(R.drawable.checkbox_after_error);
              activity.checkPrivacyPolicy.setButtonDrawable(R.drawable.checkbox_after_error);
            } else if (!activity.checkPrivacyPolicy.isChecked()) {
              activity.checkPrivacyPolicy.setButtonDrawable(R.drawable.checkbox_after_error);
            } else if (!activity.checkTermsUse.isChecked()) {
              activity.checkTermsUse.setButtonDrawable(R.drawable.checkbox_after_error);
            }
            // Both checks report the same weak-password message. For example, "abc12" is 5
            // characters, so it fails the length test even if validateField accepts it.
            boolean passwordValid = activity.validateField(activity.inputLayoutPassword, activity.txtPassword.getText().toString(),
                activity.getString(R.string.error_weak_password));
            // Passwords shorter than 6 characters are rejected as weak
            if (passwordValid && activity.txtPassword.getText().length() >= 6) {
              activity.inputLayoutPassword.setError(null);
            } else {
              activity.inputLayoutPassword.setError(activity.getString(R.string.error_weak_password));
              passwordValid = false;
            }
            // The label is hidden after every attempt, valid or not, until the password watcher
            // shows it again on the next edit.
            activity.labelPassword.setVisibility(View.GONE);
            // Account creation starts only when all four checks pass. The loading dialog is shown
            // first, and the listeners reached through SignInListener handle the result.
            if (valid && passwordValid && termsValid && privacyValid) {
              activity.showLoadingDialog(true);
              AuthManager manager = AuthManager.instance;
              EmailSignupListener callback = new EmailSignupListener(activity);
              FirebaseAuth firebaseAuth = manager.session.auth;
              // Account creation is asynchronous. The outcome reaches EmailSignupListener through
              // SignInListener. The listener is scoped to the activity, so the Tasks API drops it
              // when the activity stops.
              firebaseAuth.createUserWithEmailAndPassword(email, password)
                  .addOnCompleteListener(activity, new SignInListener(manager, callback));
            }
          }
        }
      }
    });
    Utils.castView(Utils.findRequiredView(source, R.id.txt_terms_logup, "field 'txtTermsLogup'"), R.id.txt_terms_logup, "field 'txtTermsLogup'", TextView.class);
    Utils.castView(Utils.findRequiredView(source, R.id.txt_privacy_logup, "field 'txtPrivacyLogup'"), R.id.txt_privacy_logup, "field 'txtPrivacyLogup'", TextView.class);
    Utils.castView(Utils.findRequiredView(source, R.id.user_email_validation, "field 'userEmailView'"), R.id.user_email_validation, "field 'userEmailView'", TextView.class);
    // The resend button is also stored on the target so the activity can reach it.
    view = Utils.findRequiredView(source, R.id.button_resend_email_logup, "field 'btnResenEmailValidation' and method 'resendEmailVerification'");
    target.btnResenEmailValidation = Utils.castView(view, R.id.button_resend_email_logup, "field 'btnResenEmailValidation'", Button.class);
    viewBtnResend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        LogupEmailActivity activity = target;
        // Completion and errors for the resend are handled by ResendEmailCallback.
        AuthManager.instance.refreshToken(activity, new ResendEmailCallback(activity));
      }
    });
    // This arrow and the button from the validation screen below both behave as the system back
    // key.
    view = Utils.findRequiredView(source, R.id.go_back_arrow_3, "method 'backArrowClick'");
    viewGoBackArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back_from_validation_at_logup, "method 'backArrowClick'");
    viewBackFromValidation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
    // Checks verification only on demand. Nothing here polls, so the user must tap the button
    // after confirming the email.
    view = Utils.findRequiredView(source, R.id.button_done_email_validation, "method 'verifyEmailValidation'");
    viewDoneEmailValidation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        LogupEmailActivity activity = target;
        AuthManager manager = AuthManager.instance;
        // Reloads the signed-in user so EmailVerificationCallback sees the current verification state.
        manager.reloadUser(activity, new EmailVerificationCallback(activity, manager));
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBtn_term_use, "method 'openTermUse'");
    viewTermUse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        LogupEmailActivity activity = target;
        // keyParams is filled lazily and shared through the AuthManager singleton. Once it is set,
        // later taps on either link button skip the preferences read.
        if (AuthManager.instance.keyParams == null) {
          // Falls back to the stored parameters, then to default links
          SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), 0);
          KeyParametersDTO dto = null;
          String string = sharedPreferences.getString("keyParametersDTO", null);
          // A missing or empty stored string leaves dto null, which leads to the built-in default
          // links.
          if (!TextUtils.isEmpty(string)) {
            // Gson throws JsonSyntaxException on malformed JSON, and it is not caught here.
            dto = Prefs.gson.fromJson(string, KeyParametersDTO.class);
          }
          if (dto == null) {
            AuthManager.instance.keyParams = new KeyParametersDTO();
            AuthManager.instance.keyParams.setLinkTermsUse("https://legal.example/terms/");
            AuthManager.instance.keyParams.setLinkPrivacyPolicy("https://legal.example/privacy/");
          } else {
            AuthManager.instance.keyParams = dto;
          }
        }
        String linkTermsUse = AuthManager.instance.keyParams.getLinkTermsUse();
        // ACTION_VIEW with an http link lets the system pick a browser. startActivity throws
        // ActivityNotFoundException when no app can handle it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkTermsUse)));
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBtn_priv_policy, "method 'openPrivPolicy'");
    viewPrivPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        LogupEmailActivity activity = target;
        // Same fallback as the terms handler, so a tap on either button fills keyParams for both
        // links.
        if (AuthManager.instance.keyParams == null) {
          // Falls back to the stored parameters, then to default links
          SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), 0);
          KeyParametersDTO dto = null;
          String string = sharedPreferences.getString("keyParametersDTO", null);
          if (!TextUtils.isEmpty(string)) {
            dto = Prefs.gson.fromJson(string, KeyParametersDTO.class);
          }
          if (dto == null) {
            AuthManager.instance.keyParams = new KeyParametersDTO();
            AuthManager.instance.keyParams.setLinkTermsUse("https://legal.example/terms/");
            AuthManager.instance.keyParams.setLinkPrivacyPolicy("https://legal.example/privacy/");
          } else {
            AuthManager.instance.keyParams = dto;
          }
        }
        String linkPrivacyPolicy = AuthManager.instance.keyParams.getLinkPrivacyPolicy();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkPrivacyPolicy)));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LogupEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are cleared first, so it no longer holds views after unbinding.
    // This binding's own view references stay set until their listeners are removed below.
    target.layoutHolderProfile = null;
    target.txtName = null;
    target.txtheader = null;
    target.inputLayoutName = null;
    target.txtLastName = null;
    target.inputLayoutLastname = null;
    target.inputLayoutEmail = null;
    target.txtEmail = null;
    target.inputLayoutPassword = null;
    target.txtPassword = null;
    target.labelPassword = null;
    target.checkTermsUse = null;
    target.checkPrivacyPolicy = null;
    target.termsErrorMsg = null;
    target.textViewPassword = null;
    target.btnSubmit = null;
    target.btnResenEmailValidation = null;

    ((TextView) viewTxtName).removeTextChangedListener(txtNameWatcher);
    // The watcher is cleared only after removeTextChangedListener has used it, because removal
    // needs the same instance that was added.
    txtNameWatcher = null;
    viewTxtName = null;
    ((TextView) viewTxtLastName).removeTextChangedListener(txtLastNameWatcher);
    txtLastNameWatcher = null;
    viewTxtLastName = null;
    ((TextView) viewTxtEmail).removeTextChangedListener(txtEmailWatcher);
    txtEmailWatcher = null;
    viewTxtEmail = null;
    ((TextView) viewTxtPassword).removeTextChangedListener(txtPasswordWatcher);
    txtPasswordWatcher = null;
    viewTxtPassword = null;
    ((CompoundButton) viewCheckTermsUse).setOnCheckedChangeListener(null);
    viewCheckTermsUse = null;
    ((CompoundButton) viewCheckPrivacyPolicy).setOnCheckedChangeListener(null);
    viewCheckPrivacyPolicy = null;
    // Click listeners are removed from the stored views, so a late click cannot reach the activity
    // after unbinding.
    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
    viewBtnResend.setOnClickListener(null);
    viewBtnResend = null;
    viewGoBackArrow.setOnClickListener(null);
    viewGoBackArrow = null;
    viewBackFromValidation.setOnClickListener(null);
    viewBackFromValidation = null;
    viewDoneEmailValidation.setOnClickListener(null);
    viewDoneEmailValidation = null;
    viewTermUse.setOnClickListener(null);
    viewTermUse = null;
    viewPrivPolicy.setOnClickListener(null);
    viewPrivPolicy = null;
  }
}
