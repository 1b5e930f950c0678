/*
 * Wires a ParallaxMapActivity to its inflated layout. The constructor finds each required view in
 * source, casts it into the matching field of the target, and attaches debounced click listeners
 * that call the activity's handlers. Every clickable view is also kept in this object's own
 * fields, because unbind needs them to remove the listeners after the target's fields are nulled.
 * unbind may run only once; a second call throws.
 */
package br.com.eltara;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.eltara.componentes.DrawerView;
import br.com.eltara.free.R;
import br.com.eltara.views.image.LupaImageView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Binds the views of ParallaxMapActivity to its fields and routes their clicks to its handlers.
 */
public class ParallaxMapActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings were already cleared.
   */
  private ParallaxMapActivity target;
  /**
   * Hold every clickable view, including confirm, back, undo and redo, which have no field in the
   * activity and could not be reached otherwise when unbind clears their listeners.
   */
  public View viewBtEraseMap;
  public View viewMapThumbFront;
  public View viewMapThumbMiddle;
  public View viewMapThumbFar;
  public View viewMapThumbBackground;
  public View viewBtMapAI;
  public View viewBtRemoveMapLayer;
  public View viewContainerBtConfirm;
  public View viewBtBack;
  public View viewBtUndo;
  public View viewBtRedo;

  @UiThread
  public ParallaxMapActivity_ViewBinding(final ParallaxMapActivity target, View source) {
    this.target = target;

    // Reused for each clickable view, so one lookup serves the field assignment, the stored
    // reference and the listener.
    View view;
    // findRequiredView throws when the id is not under source, and castView throws when the view
    // is not of the given class. The quoted description names the field in that error.
    target.fabTutorialHelper = Utils.castView(Utils.findRequiredView(source, R.id.fabTutorialHelper, "field 'fabTutorialHelper'"), R.id.fabTutorialHelper, "field 'fabTutorialHelper'", FloatingActionButton.class);
    target.imagePreviewBrush = Utils.castView(Utils.findRequiredView(source, R.id.imagePreviewBrush, "field 'imagePreviewBrush'"), R.id.imagePreviewBrush, "field 'imagePreviewBrush'", ImageView.class);
    target.lupaImageView = Utils.castView(Utils.findRequiredView(source, R.id.lupaImageView, "field 'lupaImageView'"), R.id.lupaImageView, "field 'lupaImageView'", LupaImageView.class);
    // The drawing surface is bound as a DrawerView, so the layout must declare that class for this
    // id or the cast fails.
    target.imageParallaxMap = Utils.castView(Utils.findRequiredView(source, R.id.imageParallaxMap, "field 'imageParallaxMap'"), R.id.imageParallaxMap, "field 'imageParallaxMap'", DrawerView.class);
    target.seekSizeBrush = Utils.castView(Utils.findRequiredView(source, R.id.seekSizeBrush, "field 'seekSizeBrush'"), R.id.seekSizeBrush, "field 'seekSizeBrush'", SeekBar.class);
    target.seekSmoothBrush = Utils.castView(Utils.findRequiredView(source, R.id.seekSmoothBrush, "field 'seekSmoothBrush'"), R.id.seekSmoothBrush, "field 'seekSmoothBrush'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.btEraseMap, "field 'btEraseMap' and method 'onClickEraseTool'");
    target.btEraseMap = Utils.castView(view, R.id.btEraseMap, "field 'btEraseMap'", ImageButton.class);
    viewBtEraseMap = view;
    // ButterKnife's debouncing listener ignores a click that arrives too soon after another and
    // forwards the rest to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEraseTool(v);
      }
    });
    // The four layer thumbnails all call onClickMapItem, so the handler can only tell them apart
    // by the View it receives.
    view = Utils.findRequiredView(source, R.id.mapThumbFront, "field 'mapThumbFront' and method 'onClickMapItem'");
    target.mapThumbFront = Utils.castView(view, R.id.mapThumbFront, "field 'mapThumbFront'", ImageView.class);
    viewMapThumbFront = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMapItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mapThumbMiddle, "field 'mapThumbMiddle' and method 'onClickMapItem'");
    target.mapThumbMiddle = Utils.castView(view, R.id.mapThumbMiddle, "field 'mapThumbMiddle'", ImageView.class);
    viewMapThumbMiddle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMapItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mapThumbFar, "field 'mapThumbFar' and method 'onClickMapItem'");
    target.mapThumbFar = Utils.castView(view, R.id.mapThumbFar, "field 'mapThumbFar'", ImageView.class);
    viewMapThumbFar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMapItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mapThumbBackground, "field 'mapThumbBackground' and method 'onClickMapItem'");
    target.mapThumbBackground = Utils.castView(view, R.id.mapThumbBackground, "field 'mapThumbBackground'", ImageView.class);
    viewMapThumbBackground = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMapItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btMapAI, "field 'btMapAI' and method 'onClickMapAI'");
    target.btMapAI = Utils.castView(view, R.id.btMapAI, "field 'btMapAI'", ImageButton.class);
    viewBtMapAI = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMapAI(v);
      }
    });
    // group_AI and txtAIBtn are bound as fields only and get no listener here.
    target.group_AI = Utils.castView(Utils.findRequiredView(source, R.id.group_AI, "field 'group_AI'"), R.id.group_AI, "field 'group_AI'", ViewGroup.class);
    target.txtAIBtn = Utils.castView(Utils.findRequiredView(source, R.id.txtAIBtn, "field 'txtAIBtn'"), R.id.txtAIBtn, "field 'txtAIBtn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btRemoveMapLayer, "field 'btRemoveMapLayer' and method 'onClickRemoveTool'");
    target.btRemoveMapLayer = Utils.castView(view, R.id.btRemoveMapLayer, "field 'btRemoveMapLayer'", ImageButton.class);
    viewBtRemoveMapLayer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRemoveTool(v);
      }
    });
    // The confirm container is bound for its click alone; its description names no field, so the
    // activity gets no reference to it.
    view = Utils.findRequiredView(source, R.id.containerBtConfirm, "method 'onClickConfirmMap'");
    viewContainerBtConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickConfirmMap(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btBack, "method 'onClickBack'");
    viewBtBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btUndo, "method 'onClickUndo'");
    viewBtUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUndo(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btRedo, "method 'onClickRedo'");
    viewBtRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRedo(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ParallaxMapActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated call hits the check above even if this one later
    // throws.
    this.target = null;

    // Dropping the view references keeps the activity from holding its views after unbinding.
    target.fabTutorialHelper = null;
    target.imagePreviewBrush = null;
    target.lupaImageView = null;
    target.imageParallaxMap = null;
    target.seekSizeBrush = null;
    target.seekSmoothBrush = null;
    target.btEraseMap = null;
    target.mapThumbFront = null;
    target.mapThumbMiddle = null;
    target.mapThumbFar = null;
    target.mapThumbBackground = null;
    target.btMapAI = null;
    target.group_AI = null;
    target.txtAIBtn = null;
    target.btRemoveMapLayer = null;

    // Removing each listener ensures a late click cannot reach a target whose fields are now null.
    viewBtEraseMap.setOnClickListener(null);
    viewBtEraseMap = null;
    viewMapThumbFront.setOnClickListener(null);
    viewMapThumbFront = null;
    viewMapThumbMiddle.setOnClickListener(null);
    viewMapThumbMiddle = null;
    viewMapThumbFar.setOnClickListener(null);
    viewMapThumbFar = null;
    viewMapThumbBackground.setOnClickListener(null);
    viewMapThumbBackground = null;
    viewBtMapAI.setOnClickListener(null);
    viewBtMapAI = null;
    viewBtRemoveMapLayer.setOnClickListener(null);
    viewBtRemoveMapLayer = null;
    viewContainerBtConfirm.setOnClickListener(null);
    viewContainerBtConfirm = null;
    viewBtBack.setOnClickListener(null);
    viewBtBack = null;
    viewBtUndo.setOnClickListener(null);
    viewBtUndo = null;
    viewBtRedo.setOnClickListener(null);
    viewBtRedo = null;
  }
}
