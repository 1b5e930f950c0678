/*
 * Wires the terms screen's three clickable views: back finishes the activity, and the two link
 * views open the terms of use or privacy policy URL in whatever app handles ACTION_VIEW. Both link
 * handlers first make sure the shared AuthManager.instance.keyParams is set. If it is null, they
 * read a JSON copy stored under "keyParametersDTO" in the preferences file named by
 * R.string.preference_file_key and parse it with Prefs.gson. If that yields nothing, they build a
 * new DTO holding fixed links. Once keyParams is set, later clicks on either link reuse it and
 * skip the preferences read.
 */
package br.com.eltara;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.UiThread;

import app.billing.AuthManager;
import app.ui2.Prefs;

import br.com.eltara.free.R;
import br.com.eltara.models.KeyParametersDTO;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import java.util.Objects;

import android.text.TextUtils;

public class TermsAndPolicyActivity_ViewBinding implements Unbinder {
  public View btBackView;
  public View hyperlinkTermsUseView;
  public View hyperlinkPrivacyPoliciesView;

  @UiThread
  public TermsAndPolicyActivity_ViewBinding(final TermsAndPolicyActivity target, View source) {
    View view;
    // The back view finishes the activity directly, returning to whatever screen started it.
    view = Utils.findRequiredView(source, R.id.bt_back_from_terms_policy, "method 'backToProfileActivity'");
    btBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finish();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hyperlink_access_terms_of_use, "method 'openTermUse'");
    hyperlinkTermsUseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler reads the preferences through the activity, so the target must be non-null;
        // requireNonNull fails fast with a NullPointerException otherwise.
        TermsAndPolicyActivity tP = target; //Local reference to target Activity
        Objects.requireNonNull(tP);

        //Request KeyParams that could be not set yet
        if (AuthManager.instance.keyParams == null) {
          //Look inside SharedPreferences
          String keyParametersDTOJson = tP.getSharedPreferences(tP.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                  .getString("keyParametersDTO", null);

          // Stays null when the preference is missing (getString returns the null default) or
          // stored as an empty string, since TextUtils.isEmpty is true for both.
          KeyParametersDTO keyParametersDTO = null;
          if (!TextUtils.isEmpty(keyParametersDTOJson)) {
            // If parsing gives null, the branch below still falls back to the default DTO.
            keyParametersDTO = Prefs.gson.fromJson(keyParametersDTOJson, KeyParametersDTO.class);
          }

          //if keyParametersDTO is still null, restart it
          if (keyParametersDTO == null) {
            // The fallback DTO sets both links, so the terms handler and the privacy handler each
            // find a URL whichever runs first.
            AuthManager.instance.keyParams =  new KeyParametersDTO();
            AuthManager.instance.keyParams.setLinkTermsUse("https://app-site.example/terms/");//Hard coded URL
            AuthManager.instance.keyParams.setLinkPrivacyPolicy("https://app-site.example/privacy/");//Hard coded URL
          } else {
            // The parsed DTO becomes the shared one, and its stored links are used as they are.
            AuthManager.instance.keyParams = keyParametersDTO;
          }
        }

        String cond = AuthManager.instance.keyParams.getLinkTermsUse();

        // Uri.parse wraps the link string as given; ACTION_VIEW then lets the system pick an app,
        // usually a browser, to open it.
        Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(cond));
        target.startActivity(intentUrl);
      }
    });
    // Same lazy fill of keyParams as the terms handler; only the getter differs, and whichever
    // link is clicked first fills keyParams for both.
    view = Utils.findRequiredView(source, R.id.tv_hyperlink_access_privacy_policies, "method 'openPrivPolicy'");
    hyperlinkPrivacyPoliciesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        TermsAndPolicyActivity tP = target; //Local reference to target Activity
        Objects.requireNonNull(tP);

        //Request KeyParams that could be not set yet
        if (AuthManager.instance.keyParams == null) {
          //Look inside SharedPreferences
          String keyParametersDTOJson = tP.getSharedPreferences(tP.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                  .getString("keyParametersDTO", null);

          KeyParametersDTO keyParametersDTO = null;
          if (!TextUtils.isEmpty(keyParametersDTOJson)) {
            keyParametersDTO = Prefs.gson.fromJson(keyParametersDTOJson, KeyParametersDTO.class);
          }

          //if keyParametersDTO is still null, restart it
          if (keyParametersDTO == null) {
            AuthManager.instance.keyParams =  new KeyParametersDTO();
            AuthManager.instance.keyParams.setLinkTermsUse("https://app-site.example/terms/");//Hard coded URL
            AuthManager.instance.keyParams.setLinkPrivacyPolicy("https://app-site.example/privacy/");//Hard coded URL
          } else {
            AuthManager.instance.keyParams = keyParametersDTO;
          }
        }

        String cond = AuthManager.instance.keyParams.getLinkPrivacyPolicy();

        Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(cond));
        target.startActivity(intentUrl);
      }
    });
  }

  /**
   * Nothing is released; listeners stay attached to the views.
   */
  public void unbind() {
  }
}
