/*
 * Wires BanActivity's two exit buttons, btnExit and btnExit2, to the same steps: sign out through
 * AuthManager, open LoginActivity and finish the ban screen. btnExit is type-checked as an
 * ImageView but stored nowhere on the activity. Both views are kept here only so unbind can remove
 * their listeners.
 */
package br.com.eltara;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import app.billing.AuthManager;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BanActivity_ViewBinding implements Unbinder {
  public View exitButton;

  public View exitButton2;

  @UiThread
  public BanActivity_ViewBinding(final BanActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.btnExit, "field 'btnExit' and method 'exitApp'");
    Utils.castView(view, R.id.btnExit, "field 'btnExit'", ImageView.class);
    exitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Sign-out comes before LoginActivity starts, matching the back-button path in
        // BanActivity.
        AuthManager.instance.signOut(target);
        target.startActivity(new Intent(target, LoginActivity.class));
        target.finish();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExit2, "method 'exitApp'");
    exitButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        AuthManager.instance.signOut(target);
        target.startActivity(new Intent(target, LoginActivity.class));
        target.finish();
      }
    });
  }

  @Override
  public void unbind() {
    // Detaches both exit listeners and drops the view references.
    exitButton.setOnClickListener(null);
    exitButton = null;
    exitButton2.setOnClickListener(null);
    exitButton2 = null;
  }
}
