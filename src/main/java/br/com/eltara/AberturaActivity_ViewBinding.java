package br.com.eltara;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import c.b.c_2;

public class AberturaActivity_ViewBinding implements Unbinder {
  @UiThread
  public AberturaActivity_ViewBinding(AberturaActivity target, View source) {
    target.areaVideo = c_2.b(
        c_2.c(source, R.id.videoAbertura, "field 'areaVideo'"), R.id.videoAbertura, "field 'areaVideo'", RelativeLayout.class);
    target.logoAbertura = c_2.b(c_2.c(source, R.id.logoAbertura, "field 'logoAbertura'")
        , R.id.logoAbertura, "field 'logoAbertura'", ImageView.class);
    target.logoName = c_2.b(c_2.c(source, R.id.logoName, "field 'logoName'")
        , R.id.logoName, "field 'logoName'", ImageView.class);
  }
}
