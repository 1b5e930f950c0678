package br.com.eltara;

import app.common.core.state.AppState;
import app.common.core.status.LoginStatus;
import app.common.core.firebase.FirebaseClient;
import app.common.core.firebase.FirestoreLoginListener;
import app.common.core.util.PrefsUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;
import br.com.eltara.models.KeyParametersDTO;
import br.com.eltara.models.UserFirestoreDTO;

import butterknife.Unbinder;

import com.google.firebase.firestore.FirebaseFirestore;

import lib.string.check.TextCheck;

/**
 * Binds the views of UpdateTermsActivity and attaches its click handlers. Each lookup is a
 * required one, so a layout missing any of these ids fails at construction.
 */
public class UpdateTermsActivity_ViewBinding implements Unbinder {

    public View continueBtn;
    public View exitBtn;
    public View privPolicyBtn;
    public View termUseBtn;


    @UiThread
    public UpdateTermsActivity_ViewBinding(final UpdateTermsActivity target, View source) {

        target.checkPrivacyPolicy = binding.internal.ViewFinder.castView(binding.internal.ViewFinder.findRequiredView(source, R.id.checkbox_priv_policy_legal_info, "field 'checkPrivacyPolicy'"), R.id.checkbox_priv_policy_legal_info, "field 'checkPrivacyPolicy'", CheckBox.class);
        target.checkTermsUse = binding.internal.ViewFinder.castView(binding.internal.ViewFinder.findRequiredView(source, R.id.checkbox_term_use_legal_info, "field 'checkTermsUse'"), R.id.checkbox_term_use_legal_info, "field 'checkTermsUse'", CheckBox.class);
        target.termsErrorMsg = binding.internal.ViewFinder.castView(binding.internal.ViewFinder.findRequiredView(source, R.id.terms_error_msg_legal_info, "field 'termsErrorMsg'"), R.id.terms_error_msg_legal_info, "field 'termsErrorMsg'", TextView.class);
        target.txtUserName = binding.internal.ViewFinder.castView(binding.internal.ViewFinder.findRequiredView(source, R.id.user_name, "field 'txtUserName'"), R.id.user_name, "field 'txtUserName'", TextView.class);
        target.imgUser = binding.internal.ViewFinder.castView(binding.internal.ViewFinder.findRequiredView(source, R.id.user_picture, "field 'imgUser'"), R.id.user_picture, "field 'imgUser'", ImageView.class);

        TextView labelUseTerms = binding.internal.ViewFinder.castView(binding.internal.ViewFinder.findRequiredView(source, R.id.label_use_terms_legal_info, "field 'txtlabelUseTerms'"), R.id.label_use_terms_legal_info, "field 'txtlabelUseTerms'", TextView.class);
        TextView labelPrivacyPolicy =  binding.internal.ViewFinder.castView(binding.internal.ViewFinder.findRequiredView(source, R.id.label_privacy_policy_legal_info, "field 'txtlabelPrivacyPolicy'"), R.id.label_privacy_policy_legal_info, "field 'txtlabelPrivacyPolicy'", TextView.class);

        continueBtn = binding.internal.ViewFinder.findRequiredView(source, R.id.continue_btn, "method 'updateTermsPolicy'");
        continueBtn.setOnClickListener(new binding.internal.ClickCallback() {
            @Override
            public void doClick(View v) {

                // Offline, this click does nothing: no error text is shown and the checkboxes keep
                // their look.
                if(target.checkConnection(target)) {
                    // Both boxes must be checked; accepting only one counts as a refusal.
                    if (target.checkTermsUse.isChecked() && target.checkPrivacyPolicy.isChecked()) {

                        target.termsErrorMsg.setVisibility(View.GONE);
                        target.showLoading(true);

                        FirebaseClient firebaseClient = FirebaseClient.getInstance();
                        AppState appState = AppState.instance;
                        UserFirestoreDTO userDto = appState.userDto;
                        // request the "keyParameters" data; FirestoreLoginListener handles the result
                        FirebaseFirestore.getInstance().a("keyParameters").b()
                                .addOnCompleteListener(new FirestoreLoginListener(firebaseClient, userDto, target, appState));

                        // The activity finishes right after the request is issued, without waiting
                        // for it to complete. The listener gets target, userDto and appState to
                        // act on the result later.
                        target.setResult(Activity.RESULT_OK);
                        AppState.instance.loginStatus = LoginStatus.LOGIN_OK;
                        // Persists LOGIN_OK so it is kept beyond this in-memory AppState.
                        PrefsUtil.saveLoginStatus(AppState.instance.loginStatus, target);
                        target.finish();

                    } else {

                        // Only the unchecked boxes get the error drawable. For example, with terms
                        // checked and policy unchecked, only the policy box changes.
                        target.termsErrorMsg.setVisibility(View.VISIBLE);
                        if (!target.checkTermsUse.isChecked() && !target.checkPrivacyPolicy.isChecked()) {
                            target.checkTermsUse.setButtonDrawable(R.drawable.checkbox_after_error);
                            target.checkPrivacyPolicy.setButtonDrawable(R.drawable.checkbox_after_error);
                        } else if (!target.checkPrivacyPolicy.isChecked()) {
                            target.checkPrivacyPolicy.setButtonDrawable(R.drawable.checkbox_after_error);
                        } else if (!target.checkTermsUse.isChecked()) {
                            target.checkTermsUse.setButtonDrawable(R.drawable.checkbox_after_error);
                        }
                    }
                }
            }
        });

        // Same result as the back button: the terms are declined.
        exitBtn = binding.internal.ViewFinder.findRequiredView(source, R.id.exit_btn, "method 'calcelUpdateTerms'");
        exitBtn.setOnClickListener(new binding.internal.ClickCallback() {
            @Override
            public void doClick(View v) {
                target.setResult(Activity.RESULT_CANCELED);
                target.finish();
            }
        });


        privPolicyBtn = binding.internal.ViewFinder.findRequiredView(source, R.id.imgBtn_priv_policy_legal_info, "method 'openPrivPolicy'");
        privPolicyBtn.setOnClickListener(new binding.internal.ClickCallback() {
            @Override
            public void doClick(View v) {
                if(target.checkConnection(target)) {
                    // A null keyParameters means the remote values are not loaded in memory yet.
                    // The result is stored in AppState, so later clicks skip this block.
                    if (AppState.instance.keyParameters == null) {

                        // fall back to the cached copy, then to defaults
                        SharedPreferences sharedPreferences = target.getSharedPreferences(target.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        KeyParametersDTO dto = null;
                        String json = sharedPreferences.getString("keyParametersDTO", null);
                        // A missing or empty cached string leaves dto null, and the defaults below
                        // are used.
                        if (!TextCheck.isEmpty(json)) {
                            dto = PrefsUtil.jsonMapper.fromJson(json, KeyParametersDTO.class);
                        }
                        AppState.instance.keyParameters = dto;

                        if (AppState.instance.keyParameters == null) {
                            AppState.instance.keyParameters = new KeyParametersDTO();
                            // Version "0" marks values that came from these built-in defaults
                            // rather than from a stored copy.
                            AppState.instance.keyParameters.setVersionTermsUse("0");
                            AppState.instance.keyParameters.setVersionPrivacyPolicy("0");
                            AppState.instance.keyParameters.setLinkTermsUse("https://legal-docs.example/terms/");
                            AppState.instance.keyParameters.setLinkPrivacyPolicy("https://legal-docs.example/terms/");
                        }
                    }


                    // The URL opens in whatever app handles ACTION_VIEW for it.
                    String url = AppState.instance.keyParameters.getLinkPrivacyPolicy();

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    target.startActivity(i);
                }

            }
        });

        termUseBtn = binding.internal.ViewFinder.findRequiredView(source, R.id.imgBtn_term_use_legal_info, "method 'openTermUse'");
        termUseBtn.setOnClickListener(new binding.internal.ClickCallback() {
            @Override
            public void doClick(View v) {

                if(target.checkConnection(target)) {
                    // Repeats the privacy-policy fallback; both handlers must build keyParameters
                    // the same way.
                    if (AppState.instance.keyParameters == null) {

                        // fall back to the cached copy, then to defaults
                        SharedPreferences sharedPreferences = target.getSharedPreferences(target.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        KeyParametersDTO dto = null;
                        String json = sharedPreferences.getString("keyParametersDTO", null);
                        if (!TextCheck.isEmpty(json)) {
                            dto = PrefsUtil.jsonMapper.fromJson(json, KeyParametersDTO.class);
                        }
                        AppState.instance.keyParameters = dto;

                        if (AppState.instance.keyParameters == null) {
                            AppState.instance.keyParameters = new KeyParametersDTO();
                            AppState.instance.keyParameters.setVersionTermsUse("0");
                            AppState.instance.keyParameters.setVersionPrivacyPolicy("0");
                            AppState.instance.keyParameters.setLinkTermsUse("https://legal-docs.example/terms/");
                            AppState.instance.keyParameters.setLinkPrivacyPolicy("https://legal-docs.example/terms/");
                        }
                    }

                    // Same fallback as the privacy-policy button; only the link read differs.
                    String url = AppState.instance.keyParameters.getLinkTermsUse();

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    target.startActivity(i);
                }
            }
        });

    }


}
