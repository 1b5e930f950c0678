/*
 * Binds the views of a SkyActivity from an already inflated root view and connects its buttons.
 * Each required view is looked up by id, cast to the type of the activity field that receives it,
 * and stored on the target. Three clickable views get debounced click listeners that forward to
 * the activity's onClickEditSky, onClickConfirm and onClickBack handlers. The constructor has to
 * run on the UI thread after the layout holding these ids is in place. unbind is empty, so the
 * fields and listeners stay set for the activity's lifetime.
 */
package br.com.eltara;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SkyActivity_ViewBinding implements Unbinder {
  public View btEditSkyView;
  public View containerBtConfirmView;
  public View btVoltarSkyView;

  @UiThread
  public SkyActivity_ViewBinding(final SkyActivity target, View source) {
    // findRequiredView throws, using the given description in its message, if the id is absent
    // under source. castView throws if the view is not of the requested class.
    target.skyList = Utils.castView(Utils.findRequiredView(source, R.id.skyList, "field 'skyList'"), R.id.skyList, "field 'skyList'", RecyclerView.class);
    View view;
    // One lookup serves both the btEditSky field and its click handler, which is why the
    // description names both.
    view = Utils.findRequiredView(source, R.id.btEditSky, "field 'btEditSky' and method 'onClickEditSky'");
    target.btEditSky = Utils.castView(view, R.id.btEditSky, "field 'btEditSky'", ImageView.class);
    btEditSkyView = view;
    // The debouncing listener drops repeat clicks that arrive before the first one has been
    // handled, so onClickEditSky does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEditSky(p0);
      }
    });
    target.quataNix = Utils.castView(Utils.findRequiredView(source, R.id.quataNix, "field 'quataNix'"), R.id.quataNix, "field 'quataNix'", RecyclerView.class);
    // The field seekIntensity is bound to the id colorIntensity, so a layout edit must keep that
    // id and not one named after the field.
    target.seekIntensity = Utils.castView(Utils.findRequiredView(source, R.id.colorIntensity, "field 'seekIntensity'"), R.id.colorIntensity, "field 'seekIntensity'", SeekBar.class);
    target.projectImageView = Utils.castView(Utils.findRequiredView(source, R.id.projectImageView, "field 'projectImageView'"), R.id.projectImageView, "field 'projectImageView'", ImageView.class);
    target.txIntensityValue = Utils.castView(Utils.findRequiredView(source, R.id.txIntensityValue, "field 'txIntensityValue'"), R.id.txIntensityValue, "field 'txIntensityValue'", TextView.class);
    target.toolColorContainer = Utils.castView(Utils.findRequiredView(source, R.id.toolColorContainer, "field 'toolColorContainer'"), R.id.toolColorContainer, "field 'toolColorContainer'", ViewGroup.class);
    // containerBtConfirm is looked up only for its click handler and is not stored on the
    // activity.
    view = Utils.findRequiredView(source, R.id.containerBtConfirm, "method 'onClickConfirm'");
    containerBtConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickConfirm(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btVoltarSky, "method 'onClickBack'");
    btVoltarSkyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
  }

  /**
   * Nothing is released here; the activity keeps its view fields and the listeners stay attached.
   */
  public void unbind() {
  }
}
