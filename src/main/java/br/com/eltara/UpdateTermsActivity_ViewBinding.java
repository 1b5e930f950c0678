/*
 * Wires the activity's views and buttons. The constructor fills the activity's bound fields from
 * the source view, requires two label views, and attaches debounced click listeners to the
 * continue, exit and two link buttons; unbind detaches those four listeners. Continue checks the
 * network and both checkboxes, shows a loading dialog and queries the Firestore "keyParameters"
 * collection, passing the result to FirestoreLoginListener with the repository, the user DTO, the
 * activity and the AuthManager singleton. The link buttons read their URL from
 * AuthManager.instance.keyParams, filling it first from cached JSON or from fixed defaults, and
 * open it with ACTION_VIEW.
 */
package br.com.eltara;

import app.billing.AuthManager;
import app.ui2.AppUtils;
import app.firebase.FirestoreRepository;
import app.common.core.firebase.FirestoreLoginListener;
import app.ui2.Prefs;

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
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.firebase.firestore.FirebaseFirestore;

import android.text.TextUtils;

public class UpdateTermsActivity_ViewBinding implements Unbinder {

    /**
     * Kept as fields only so unbind can remove their click listeners.
     */
    public View continueBtn;
    public View exitBtn;
    public View privPolicyBtn;
    public View termUseBtn;


    @UiThread
    public UpdateTermsActivity_ViewBinding(final UpdateTermsActivity target, View source) {

        // findRequiredView throws when the id is missing from the layout, and castView throws when
        // the view has another type; the quoted names only label those error messages.
        target.checkPrivacyPolicy = Utils.castView(Utils.findRequiredView(source, R.id.checkbox_priv_policy_legal_info, "field 'checkPrivacyPolicy'"), R.id.checkbox_priv_policy_legal_info, "field 'checkPrivacyPolicy'", CheckBox.class);
        target.checkTermsUse = Utils.castView(Utils.findRequiredView(source, R.id.checkbox_term_use_legal_info, "field 'checkTermsUse'"), R.id.checkbox_term_use_legal_info, "field 'checkTermsUse'", CheckBox.class);
        target.termsErrorMsg = Utils.castView(Utils.findRequiredView(source, R.id.terms_error_msg_legal_info, "field 'termsErrorMsg'"), R.id.terms_error_msg_legal_info, "field 'termsErrorMsg'", TextView.class);
        target.txtUserName = Utils.castView(Utils.findRequiredView(source, R.id.user_name, "field 'txtUserName'"), R.id.user_name, "field 'txtUserName'", TextView.class);
        target.imgUser = Utils.castView(Utils.findRequiredView(source, R.id.user_picture, "field 'imgUser'"), R.id.user_picture, "field 'imgUser'", ImageView.class);

        TextView labelUseTerms = Utils.castView(Utils.findRequiredView(source, R.id.label_use_terms_legal_info, "field 'txtlabelUseTerms'"), R.id.label_use_terms_legal_info, "field 'txtlabelUseTerms'", TextView.class);
        TextView labelPrivacyPolicy =  Utils.castView(Utils.findRequiredView(source, R.id.label_privacy_policy_legal_info, "field 'txtlabelPrivacyPolicy'"), R.id.label_privacy_policy_legal_info, "field 'txtlabelPrivacyPolicy'", TextView.class);

        continueBtn = Utils.findRequiredView(source, R.id.continue_btn, "method 'updateTermsPolicy'");
        // ButterKnife's debouncing listener drops further clicks on any debounced view until the
        // main thread re-enables it, so a double tap starts one request, not two.
        continueBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

                // Offline, the click does nothing at all: no error message, no dialog.
                if(AppUtils.isNetworkAvailable(target)) {
                    if (target.checkTermsUse.isChecked() && target.checkPrivacyPolicy.isChecked()) {

                        target.termsErrorMsg.setVisibility(View.GONE);
                        // The dialog is shown before the asynchronous query starts and is not
                        // dismissed anywhere in this method.
                        target.showLoadingDialog(true);

                        FirestoreRepository firebaseClient = FirestoreRepository.getInstance();
                        AuthManager appState = AuthManager.instance;
                        // The user is read from the singleton at click time, not when the screen
                        // was created.
                        UserFirestoreDTO userDto = appState.user;
                        // request the "keyParameters" data; FirestoreLoginListener handles the result
                        FirebaseFirestore.getInstance().collection("keyParameters").get()
                                .addOnCompleteListener(new FirestoreLoginListener(firebaseClient, userDto, target, appState));
                        // The listener stores the acceptance and then closes the screen; a failed
                        // request keeps it open.

                    } else {

                        // Reaching this branch means at least one box is unchecked. For example,
                        // with terms checked and privacy unchecked, only the privacy box gets the
                        // error drawable; the drawable is not reset later, only the message is
                        // hidden by the listener in initViews.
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

        exitBtn = Utils.findRequiredView(source, R.id.exit_btn, "method 'calcelUpdateTerms'");
        exitBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Closes directly instead of going through onBackPressed, with the same cancelled
                // result.
                target.setResult(Activity.RESULT_CANCELED);
                target.finish();
            }
        });


        privPolicyBtn = Utils.findRequiredView(source, R.id.imgBtn_priv_policy_legal_info, "method 'openPrivPolicy'");
        privPolicyBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Offline clicks are ignored, so the cached or default values are only loaded when
                // a link can actually be opened.
                if(AppUtils.isNetworkAvailable(target)) {
                    // A null keyParameters means the remote values are not loaded in memory yet.
                    // The result is stored in AuthManager, so later clicks skip this block.
                    if (AuthManager.instance.keyParams == null) {

                        // fall back to the cached copy, then to defaults
                        SharedPreferences sharedPreferences = target.getSharedPreferences(target.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        // Reads the JSON cached under "keyParametersDTO" in the preference file
                        // named by preference_file_key; a missing or empty string leaves dto null,
                        // and malformed JSON makes Gson throw out of the click handler.
                        KeyParametersDTO dto = null;
                        String json = sharedPreferences.getString("keyParametersDTO", null);
                        if (!TextUtils.isEmpty(json)) {
                            dto = Prefs.gson.fromJson(json, KeyParametersDTO.class);
                        }
                        AuthManager.instance.keyParams = dto;

                        // After these defaults keyParams is non-null, so the getter below has an
                        // object to read from.
                        if (AuthManager.instance.keyParams == null) {
                            AuthManager.instance.keyParams = new KeyParametersDTO();
                            AuthManager.instance.keyParams.setVersionTermsUse("0");
                            AuthManager.instance.keyParams.setVersionPrivacyPolicy("0");
                            AuthManager.instance.keyParams.setLinkTermsUse("https://legal-docs.example/terms/");
                            AuthManager.instance.keyParams.setLinkPrivacyPolicy("https://legal-docs.example/privacy/");
                        }
                    }


                    String url = AuthManager.instance.keyParams.getLinkPrivacyPolicy();

                    // Hands the URL to whatever app handles ACTION_VIEW for it, usually a browser.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    target.startActivity(i);
                }

            }
        });

        termUseBtn = Utils.findRequiredView(source, R.id.imgBtn_term_use_legal_info, "method 'openTermUse'");
        termUseBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

                if(AppUtils.isNetworkAvailable(target)) {
                    // Same fallback as the privacy button; both write the shared singleton field,
                    // so whichever button is clicked first fills keyParams for the other.
                    if (AuthManager.instance.keyParams == null) {

                        // fall back to the cached copy, then to defaults
                        SharedPreferences sharedPreferences = target.getSharedPreferences(target.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        KeyParametersDTO dto = null;
                        String json = sharedPreferences.getString("keyParametersDTO", null);
                        if (!TextUtils.isEmpty(json)) {
                            dto = Prefs.gson.fromJson(json, KeyParametersDTO.class);
                        }
                        AuthManager.instance.keyParams = dto;

                        if (AuthManager.instance.keyParams == null) {
                            AuthManager.instance.keyParams = new KeyParametersDTO();
                            AuthManager.instance.keyParams.setVersionTermsUse("0");
                            AuthManager.instance.keyParams.setVersionPrivacyPolicy("0");
                            AuthManager.instance.keyParams.setLinkTermsUse("https://legal-docs.example/terms/");
                            AuthManager.instance.keyParams.setLinkPrivacyPolicy("https://legal-docs.example/privacy/");
                        }
                    }

                    String url = AuthManager.instance.keyParams.getLinkTermsUse();

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    target.startActivity(i);
                }
            }
        });

    }

    @Override
    public void unbind() {
        // Only the four click targets are released; the fields set on the activity stay set.
        continueBtn.setOnClickListener(null);
        continueBtn = null;
        exitBtn.setOnClickListener(null);
        exitBtn = null;
        privPolicyBtn.setOnClickListener(null);
        privPolicyBtn = null;
        termUseBtn.setOnClickListener(null);
        termUseBtn = null;
    }
}
