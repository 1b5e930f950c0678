/*
 * Looks up each of the activity's views by id, type-checks it and stores it in the activity's
 * public fields. It also attaches debounced click handlers to six views. The clear icon,
 * breadcrumb and search icon call the activity's methods. The filter button opens
 * OverlayFilterDialog with the activity's four flags, the help button opens the tutorial on
 * request, and the close button finishes like the last branch of onBackPressed. unbind undoes all
 * of this and can run only once.
 */
package br.com.eltara;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import app.core.OverlayFilterListener;

import br.com.eltara.free.R;
import br.com.eltara.views.dialog.OverlayFilterDialog;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class OverlayTabActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private OverlayTabActivity target;

  /**
   * Views with click handlers are kept here so unbind can detach their listeners.
   */
  public View clearSearchView;

  public View breadcrumbView;

  public View filterView;

  public View tutorialHelperView;

  public View searchView;

  public View closeView;

  @UiThread
  public OverlayTabActivity_ViewBinding(final OverlayTabActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.main_content, "field 'cdlOverlayTabsScreenContainer'");
    target.cdlOverlayTabsScreenContainer = Utils.castView(view, R.id.main_content, "field 'cdlOverlayTabsScreenContainer'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.overlayPager, "field 'mViewPager'");
    target.mViewPager = Utils.castView(view, R.id.overlayPager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, androidx.appcompat.R.id.search_bar, "field 'txtSearch'");
    target.txtSearch = Utils.castView(view, androidx.appcompat.R.id.search_bar, "field 'txtSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clear_ovly_search_ic, "field 'clearTxtBtn' and method 'clearSearch'");
    target.clearTxtBtn = Utils.castView(view, R.id.clear_ovly_search_ic, "field 'clearTxtBtn'", ImageView.class);
    clearSearchView = view;
    // The debouncing listener drops further clicks until its reset has been posted to the main
    // thread, so a quick double tap runs the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = Utils.castView(view, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.group_navigation_bar, "field 'llBreadcrumb' and method 'backToGroupNavigation'");
    target.llBreadcrumb = Utils.castView(view, R.id.group_navigation_bar, "field 'llBreadcrumb'", LinearLayout.class);
    breadcrumbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToGroupNavigation();
      }
    });
    view = Utils.findRequiredView(source, R.id.bread_name, "field 'txtBreadcrumb'");
    target.txtBreadcrumb = Utils.castView(view, R.id.bread_name, "field 'txtBreadcrumb'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_view_background, "field 'imgViewBackground'");
    target.imgViewBackground = Utils.castView(view, R.id.img_view_background, "field 'imgViewBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.sp_sort_items, "field 'overlayOrderSpinner'");
    target.overlayOrderSpinner = Utils.castView(view, R.id.sp_sort_items, "field 'overlayOrderSpinner'", AppCompatSpinner.class);
    view = Utils.findRequiredView(source, R.id.bt_overlay_filter, "field 'btOverlayFilter' and method 'filterSearch'");
    target.btOverlayFilter = Utils.castView(view, R.id.bt_overlay_filter, "field 'btOverlayFilter'", ImageView.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The dialog's four checkboxes start from the activity's current flags, and its listener
        // is built from the activity.
        OverlayTabActivity activity = target;
        OverlayFilterDialog dialog = new OverlayFilterDialog(activity);
        boolean showFavorites = activity.showFavorites;
        boolean showUnused = activity.showUnused;
        boolean showFromProject = activity.showFromProject;
        boolean showFromOthers = activity.showFromOthers;
        dialog.listener = new OverlayFilterListener(activity);
        dialog.ckShowFavorites.setChecked(showFavorites);
        dialog.ckShowUnused.setChecked(showUnused);
        dialog.ckShowFromProject.setChecked(showFromProject);
        dialog.ckShowFromOthers.setChecked(showFromOthers);
        dialog.show();
      }
    });
    view = Utils.findRequiredView(source, R.id.overlay_filter_bullet, "field 'bulletOverlayFilter'");
    target.bulletOverlayFilter = Utils.castView(view, R.id.overlay_filter_bullet, "field 'bulletOverlayFilter'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fab_tutorial_helper_at_overlay, "field 'fabTutorialHelper' and method 'openTutorial'");
    target.fabTutorialHelper = Utils.castView(view, R.id.fab_tutorial_helper_at_overlay, "field 'fabTutorialHelper'", FloatingActionButton.class);
    tutorialHelperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The help button hides itself and opens the tutorial with false. The automatic path on
        // page 2 passes true.
        OverlayTabActivity activity = target;
        activity.fabTutorialHelper.hide();
        TutorialActivity.openTutorial(activity, TutorialActivity.TutorialStep.OVERLAYS_LIST_DEVICE, false);
      }
    });
    // The search icon gets a click handler but no field, so it is looked up only here.
    view = Utils.findRequiredView(source, R.id.ovly_search_ic, "method 'searchFilter'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchFilter();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_back_button_overlay_tabs, "method 'closeBtnInputOverlay'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Does the same steps as onBackPressed's final branch, but skips the breadcrumb and search
        // checks.
        OverlayTabActivity activity = target;
        activity.updateKeyboardPresence(activity.cdlOverlayTabsScreenContainer);
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
      }
    });
  }

  /**
   * target is cleared before anything else, so a second call throws IllegalStateException instead
   * of touching views twice. Fields are nulled first, then every stored view loses its click
   * listener.
   */
  @Override
  @CallSuper
  public void unbind() {
    OverlayTabActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cdlOverlayTabsScreenContainer = null;
    target.mViewPager = null;
    target.txtSearch = null;
    target.clearTxtBtn = null;
    target.tabLayout = null;
    target.llBreadcrumb = null;
    target.txtBreadcrumb = null;
    target.imgViewBackground = null;
    target.overlayOrderSpinner = null;
    target.btOverlayFilter = null;
    target.bulletOverlayFilter = null;
    target.fabTutorialHelper = null;

    clearSearchView.setOnClickListener(null);
    clearSearchView = null;
    breadcrumbView.setOnClickListener(null);
    breadcrumbView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    tutorialHelperView.setOnClickListener(null);
    tutorialHelperView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
