/*
 * Fills AberturaActivity's areaVideo, logoAbertura and logoName from the inflated layout. Each id
 * is looked up with findRequiredView, which throws when the view is absent, and castView checks
 * the expected widget type. No click listeners are attached, so unbind has nothing to clear.
 */
package br.com.eltara;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class AberturaActivity_ViewBinding implements Unbinder {
  @UiThread
  public AberturaActivity_ViewBinding(AberturaActivity target, View source) {
    target.areaVideo = Utils.castView(
        Utils.findRequiredView(source, R.id.videoAbertura, "field 'areaVideo'"), R.id.videoAbertura, "field 'areaVideo'", RelativeLayout.class);
    target.logoAbertura = Utils.castView(Utils.findRequiredView(source, R.id.logoAbertura, "field 'logoAbertura'")
        , R.id.logoAbertura, "field 'logoAbertura'", ImageView.class);
    target.logoName = Utils.castView(Utils.findRequiredView(source, R.id.logoName, "field 'logoName'")
        , R.id.logoName, "field 'logoName'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
