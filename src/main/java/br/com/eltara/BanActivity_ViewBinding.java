package br.com.eltara;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import app.billing.AuthManager;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import c.b.b_2;
import c.b.c_2;

/**
 * Both exit views do the same as the back key: sign out, open LoginActivity, finish.
 */
public class BanActivity_ViewBinding implements Unbinder {
  public View exitButton;

  public View exitButton2;

  @UiThread
  public BanActivity_ViewBinding(final BanActivity target, View source) {
    View view;
    view = c_2.c(source, R.id.btnExit, "field 'btnExit' and method 'exitApp'");
    // The view is checked as an ImageView, but the result is not stored on the target.
    c_2.b(view, R.id.btnExit, "field 'btnExit'", ImageView.class);
    exitButton = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        AuthManager.getInstance().signOut(target);
        target.startActivity(new Intent(target, LoginActivity.class));
        target.finish();
      }
    });
    view = c_2.c(source, R.id.btnExit2, "method 'exitApp'");
    exitButton2 = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        AuthManager.getInstance().signOut(target);
        target.startActivity(new Intent(target, LoginActivity.class));
        target.finish();
      }
    });
  }
}
