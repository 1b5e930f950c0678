/*
 * Connects ParallaxEffectActivity to the views in its inflated layout through ButterKnife. The
 * constructor looks up each required view by id, casts it into the activity's matching field, and
 * attaches click listeners that forward to the activity's handlers. Views that get listeners are
 * also kept in this object's own fields, because unbind() needs them to detach those listeners
 * after the activity's fields are cleared. The constructor runs on the UI thread once the layout
 * exists. unbind() may be called only once; a second call throws.
 */
package br.com.eltara;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ParallaxEffectActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind() sets this to null, so a later unbind() can tell
   * that the bindings were already cleared.
   */
  private ParallaxEffectActivity target;

  /**
   * Clickable views are held here, apart from the activity's fields, so unbind() can still remove
   * their listeners. containerBtConfirm and btBack have no activity field at all.
   */
  public View viewBtMapTool;

  public View viewBtEffectNone;

  public View viewBtEffectCircular;

  public View viewBtEffectVertLinear;

  public View viewBtEffectVertEllipse;

  public View viewBtEffectHorizLinear;

  public View viewBtEffectHorizEllipse;

  public View viewBtMapAI;

  public View viewContainerBtConfirm;

  public View viewBtBack;

  @UiThread
  public ParallaxEffectActivity_ViewBinding(final ParallaxEffectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field when the id is absent from source, and
    // castView throws when the view is not a RelativeLayout. A layout mismatch therefore fails
    // here rather than as a later null.
    target.glParallaxRegion = Utils.castView(Utils.findRequiredView(source, R.id.glParallaxRegion, "field 'glParallaxRegion'"), R.id.glParallaxRegion, "field 'glParallaxRegion'", RelativeLayout.class);
    target.group_edit_map = Utils.castView(Utils.findRequiredView(source, R.id.group_edit_map, "field 'group_edit_map'"), R.id.group_edit_map, "field 'group_edit_map'", ConstraintLayout.class);
    // The description names both the field and the handler, so a missing view reports every
    // binding that depends on it.
    view = Utils.findRequiredView(source, R.id.btMapTool, "field 'btMapTool' and method 'onClickMapTool'");
    target.btMapTool = Utils.castView(view, R.id.btMapTool, "field 'btMapTool'", ImageView.class);
    viewBtMapTool = view;
    // doClick forwards the clicked view to the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMapTool(v);
      }
    });
    // All five effect buttons share onClickEffectItem, which receives the clicked view and must
    // tell them apart itself, for example by its id.
    view = Utils.findRequiredView(source, R.id.btEffectNone, "field 'btEffectNone' and method 'onClickEffectItem'");
    target.btEffectNone = Utils.castView(view, R.id.btEffectNone, "field 'btEffectNone'", RelativeLayout.class);
    viewBtEffectNone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEffectItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btEffectCircular, "field 'btEffectCircular' and method 'onClickEffectItem'");
    target.btEffectCircular = Utils.castView(view, R.id.btEffectCircular, "field 'btEffectCircular'", RelativeLayout.class);
    viewBtEffectCircular = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEffectItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btEffectVertLinear, "field 'btEffectVertLinear' and method 'onClickEffectItem'");
    target.btEffectVertLinear = Utils.castView(view, R.id.btEffectVertLinear, "field 'btEffectVertLinear'", RelativeLayout.class);
    viewBtEffectVertLinear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEffectItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btEffectVertEllipse, "field 'btEffectVertEllipse' and method 'onClickEffectItem'");
    target.btEffectVertEllipse = Utils.castView(view, R.id.btEffectVertEllipse, "field 'btEffectVertEllipse'", RelativeLayout.class);
    viewBtEffectVertEllipse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEffectItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btEffectHorizLinear, "field 'btEffectHorizLinear' and method 'onClickEffectItem'");
    target.btEffectHorizLinear = Utils.castView(view, R.id.btEffectHorizLinear, "field 'btEffectHorizLinear'", RelativeLayout.class);
    viewBtEffectHorizLinear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEffectItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btEffectHorizEllipse, "field 'btEffectHorizEllipse' and method 'onClickEffectItem'");
    target.btEffectHorizEllipse = Utils.castView(view, R.id.btEffectHorizEllipse, "field 'btEffectHorizEllipse'", RelativeLayout.class);
    viewBtEffectHorizEllipse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEffectItem(v);
      }
    });
    // group_AI is cast only to ViewGroup, so any container type in the layout is accepted.
    target.group_AI = Utils.castView(Utils.findRequiredView(source, R.id.group_AI, "field 'group_AI'"), R.id.group_AI, "field 'group_AI'", ViewGroup.class);
    target.txtAIBtn = Utils.castView(Utils.findRequiredView(source, R.id.txtAIBtn, "field 'txtAIBtn'"), R.id.txtAIBtn, "field 'txtAIBtn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btMapAI, "field 'btMapAI' and method 'onClickMapAI'");
    target.btMapAI = Utils.castView(view, R.id.btMapAI, "field 'btMapAI'", ImageButton.class);
    viewBtMapAI = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMapAI(v);
      }
    });
    target.seekIntensityParallax = Utils.castView(Utils.findRequiredView(source, R.id.seekIntensityParallax, "field 'seekIntensityParallax'"), R.id.seekIntensityParallax, "field 'seekIntensityParallax'", SeekBar.class);
    // Bound for its click only: no activity field receives this view, and viewContainerBtConfirm
    // is its sole reference.
    view = Utils.findRequiredView(source, R.id.containerBtConfirm, "method 'onClickConfirm'");
    viewContainerBtConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickConfirm(v);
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
  }

  /**
   * Clears the activity's view fields and detaches each listener set in the constructor. target is
   * nulled before any other work, so a repeated call throws IllegalStateException instead of
   * reaching the already-null view fields below.
   */
  @Override
  @CallSuper
  public void unbind() {
    ParallaxEffectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.glParallaxRegion = null;
    target.group_edit_map = null;
    target.btMapTool = null;
    target.btEffectNone = null;
    target.btEffectCircular = null;
    target.btEffectVertLinear = null;
    target.btEffectVertEllipse = null;
    target.btEffectHorizLinear = null;
    target.btEffectHorizEllipse = null;
    target.group_AI = null;
    target.txtAIBtn = null;
    target.btMapAI = null;
    target.seekIntensityParallax = null;

    // Removing each listener drops the anonymous listener's reference to the activity, which the
    // view would otherwise keep for as long as it lives.
    viewBtMapTool.setOnClickListener(null);
    viewBtMapTool = null;
    viewBtEffectNone.setOnClickListener(null);
    viewBtEffectNone = null;
    viewBtEffectCircular.setOnClickListener(null);
    viewBtEffectCircular = null;
    viewBtEffectVertLinear.setOnClickListener(null);
    viewBtEffectVertLinear = null;
    viewBtEffectVertEllipse.setOnClickListener(null);
    viewBtEffectVertEllipse = null;
    viewBtEffectHorizLinear.setOnClickListener(null);
    viewBtEffectHorizLinear = null;
    viewBtEffectHorizEllipse.setOnClickListener(null);
    viewBtEffectHorizEllipse = null;
    viewBtMapAI.setOnClickListener(null);
    viewBtMapAI = null;
    viewContainerBtConfirm.setOnClickListener(null);
    viewContainerBtConfirm = null;
    viewBtBack.setOnClickListener(null);
    viewBtBack = null;
  }
}
