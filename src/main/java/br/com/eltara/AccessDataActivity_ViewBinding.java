/*
 * Binds AccessDataActivity's text and image fields and wires three click targets. The delete
 * button opens a ConfirmDeleteAccount fragment, the logout row finishes the screen with result
 * 17001, and the back button just finishes. Each clickable view is kept in a field so unbind can
 * remove its listener and drop the reference. The listeners are DebouncingOnClickListener, which
 * ignores further taps until the main thread has handled the first.
 */
package br.com.eltara;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import app.core.DeleteAccountCallback;

import br.com.eltara.fragments.ConfirmDeleteAccount;
import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AccessDataActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can detach the listener; the same goes for the two fields below.
   */
  public View backButton;

  public View deleteAccountButton;

  public View logoutContainer;

  @UiThread
  public AccessDataActivity_ViewBinding(final AccessDataActivity target, View source) {
    target.txt_full_name_personal_data = Utils.castView(
        Utils.findRequiredView(source, R.id.tv_full_name_personal_data, "field 'txt_full_name_personal_data'"), R.id.tv_full_name_personal_data, "field 'txt_full_name_personal_data'", TextView.class);
    target.llLoginMethodSocialContainer = Utils.castView(
        Utils.findRequiredView(source, R.id.ll_login_method_gmail_or_facebook_container, "field 'llLoginMethodSocialContainer'"), R.id.ll_login_method_gmail_or_facebook_container, "field 'llLoginMethodSocialContainer'", LinearLayout.class);
    target.ivLoginMethodSocialLogo = Utils.castView(
        Utils.findRequiredView(source, R.id.iv_login_method_gmail_or_facebook, "field 'ivLoginMethodSocialLogo'"), R.id.iv_login_method_gmail_or_facebook, "field 'ivLoginMethodSocialLogo'", ImageView.class);
    target.tvLoginMethodSocialLabel = Utils.castView(
        Utils.findRequiredView(source, R.id.tv_login_method_gmail_or_facebook_label, "field 'tvLoginMethodSocialLabel'"), R.id.tv_login_method_gmail_or_facebook_label, "field 'tvLoginMethodSocialLabel'", TextView.class);
    target.tvLoginMethodWhenEmail = Utils.castView(
        Utils.findRequiredView(source, R.id.tv_login_method_email, "field 'tvLoginMethodWhenEmail'"), R.id.tv_login_method_email, "field 'tvLoginMethodWhenEmail'", TextView.class);
    View view;
    // One lookup serves both the btnDeleteUser field and the delete click handler.
    view = Utils.findRequiredView(source, R.id.tv_btn_delete_my_account, "field 'btnDeleteUser' and method 'deleteAccount'");
    target.btnDeleteUser = Utils.castView(view, R.id.tv_btn_delete_my_account, "field 'btnDeleteUser'", TextView.class);
    deleteAccountButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The content view goes into the static field first. Then a fresh ConfirmDeleteAccount,
        // holding a DeleteAccountCallback for this activity, is added into
        // container_fragment_delete_account; each tap builds a new one and replaces the stored
        // reference.
        AccessDataActivity.contentView = target.getWindow().getDecorView().findViewById(android.R.id.content);
        target.deleteAccountFragment = new ConfirmDeleteAccount(new DeleteAccountCallback(target));
        target.getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.container_fragment_delete_account, target.deleteAccountFragment)
          .commit();
      }
    });
    // Only a click target: the logout row has no matching field on the activity.
    view = Utils.findRequiredView(source, R.id.cl_bt_logout_access_data_container, "method 'logout'");
    logoutContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Result code 17001 goes back to whichever activity started this screen for a result; no
        // sign-out happens here.
        target.setResult(17001);
        target.finish();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_back_from_access_data, "method 'backToProfileActivity'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Closes without setting a result, so the caller sees the default canceled result.
        target.finish();
      }
    });
  }

  @Override
  public void unbind() {
    // Detaches every listener set in the constructor and drops the view references, so these views
    // no longer hold the activity through their handlers.
    backButton.setOnClickListener(null);
    backButton = null;
    deleteAccountButton.setOnClickListener(null);
    deleteAccountButton = null;
    logoutContainer.setOnClickListener(null);
    logoutContainer = null;
  }
}
