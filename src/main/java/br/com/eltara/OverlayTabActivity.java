/*
 * Shows overlays in a three-page pager (the adapter's videoTab, imageTab and deviceTab at
 * positions 0, 1 and 2) over a blurred copy of the last project's image, with a search box, a
 * breadcrumb bar, a sort spinner and, on page 2 only, a filter button. onCreate loads the project,
 * builds the adapter and listeners, then turns one-shot intent extras into an initial filter
 * stored on the adapter. Search, breadcrumb and back actions reach only the tab fragments that
 * exist, each checked for null. The four show* flags are read by the filter dialog opened from the
 * binding class and survive recreation through the saved-state bundle.
 */
package br.com.eltara;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.core.HideFabTutorialTask;
import app.billing.CampaignChecker;
import app.overlay.edit.ToolbarTitleListener;
import app.overlay.edit.browse.OverlayData;
import app.ui.gallery.OverlayPagerAdapter;
import app.ui2.Prefs;

import br.com.eltara.free.R;
import br.com.eltara.models.OverlayDTO;
import br.com.eltara.views.dialog.PreviewOverlayDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.Query;
import app.imaging.BitmapBlurHelper;
import app.data.dao.DatabaseHelper;
import app.data.dao.OverlayDao;
import app.data.dao.ProjectDao;
import com.talranix.eltara.core.beans.Projeto;

import java.util.List;

import android.text.TextUtils;

public class OverlayTabActivity extends FragmentActivity implements ToolbarTitleListener,
    AdapterView.OnItemSelectedListener {

  @BindView(R.id.main_content) public CoordinatorLayout cdlOverlayTabsScreenContainer;
  @BindView(R.id.overlayPager) public ViewPager mViewPager;
  @BindView(androidx.appcompat.R.id.search_bar) public EditText txtSearch;
  @BindView(R.id.clear_ovly_search_ic) public ImageView clearTxtBtn;
  @BindView(R.id.group_navigation_bar) public LinearLayout llBreadcrumb;
  @BindView(R.id.bread_name) public TextView txtBreadcrumb;
  @BindView(R.id.tabs) public TabLayout tabLayout;
  @BindView(R.id.bt_overlay_filter) public ImageView btOverlayFilter;
  @BindView(R.id.overlay_filter_bullet) public ImageView bulletOverlayFilter;
  @BindView(R.id.sp_sort_items) public AppCompatSpinner overlayOrderSpinner;
  @BindView(R.id.img_view_background) public ImageView imgViewBackground;
  @BindView(R.id.fab_tutorial_helper_at_overlay) public FloatingActionButton fabTutorialHelper;

  /**
   * Static, so it outlives this instance; onActivityResult swaps it for a fresh dialog whenever
   * one is set.
   */
  public static PreviewOverlayDialog previewOverlayDialog;
  public OverlayPagerAdapter pagerAdapter;
  public Projeto project;
  public DatabaseHelper dataManager;
  public View loadingView;

  /**
   * Created on the thread that builds the activity and used only to post and cancel
   * tutorialRunnable.
   */
  public Handler handler = new Handler();
  public Runnable tutorialRunnable;
  /**
   * Defaults are favorites, project and unused on, others off; updateFilterVisibility shows the
   * bullet whenever any flag differs from these.
   */
  public boolean showFavorites = true;
  public boolean showFromProject = true;
  public boolean showUnused = true;
  public boolean showFromOthers = false;

  /**
   * Resets the filter only on the page now shown, picked by pager position 0, 1 or 2, then hides
   * the breadcrumb.
   */
  @OnClick public void backToGroupNavigation()
  {
    OverlayPagerAdapter adapter = this.pagerAdapter;
    int tabId = this.mViewPager.getCurrentItem();

    if(adapter.videoTab != null && tabId == 0) {
      adapter.videoTab.resetFilter();
    }
    if(adapter.imageTab != null && tabId == 1) {
      adapter.imageTab.resetFilter();
    }
    if(adapter.deviceTab != null && tabId == 2) {
      adapter.deviceTab.resetFilter();
    }

    llBreadcrumb.setVisibility(View.GONE);
    // Walks the view tree again, so views added since the last walk also get the keyboard-hiding
    // touch listener.
    updateKeyboardPresence(cdlOverlayTabsScreenContainer);
  }

  /**
   * Resets all three tabs, then backToGroupNavigation resets the current tab a second time and
   * hides the breadcrumb.
   */
  @OnClick public void clearSearch()
  {
    txtSearch.setText("");
    clearTxtBtn.setVisibility(View.INVISIBLE);

    OverlayPagerAdapter adapter = this.pagerAdapter;

    if(adapter.videoTab != null) {
      adapter.videoTab.resetFilter();
    }
    if(adapter.imageTab != null) {
      adapter.imageTab.resetFilter();
    }
    if(adapter.deviceTab != null) {
      adapter.deviceTab.resetFilter();
    }

    backToGroupNavigation();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Rebuilds the open preview with the old dialog's activity, host, overlay and image, so it
    // reloads after returning from another activity. The image view must hold a BitmapDrawable for
    // the cast to work.
    if(OverlayTabActivity.previewOverlayDialog != null) {
      Activity act = previewOverlayDialog.activity;
      PreviewOverlayDialog.PreviewHost ph = previewOverlayDialog.host;
      OverlayDTO ovDto = previewOverlayDialog.overlayDTO;
      Bitmap bm = ((BitmapDrawable)previewOverlayDialog.projectImageContainer.getDrawable()).getBitmap();
      previewOverlayDialog.dismiss();
      OverlayTabActivity.previewOverlayDialog = new PreviewOverlayDialog(act, ph, ovDto, bm);
      previewOverlayDialog.loadOverlay();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The fullscreen flag is set before setContentView so the first layout already uses the whole
    // screen.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_overlay_tabs);
    // Binding has to follow setContentView, because the views it looks up exist only after the
    // layout is inflated.
    ButterKnife.bind(OverlayTabActivity.this, OverlayTabActivity.this.getWindow().getDecorView());
    this.loadingView = findViewById(R.id.loading_view);
    // The pager stays hidden behind the loading view until the three-second timer below finishes.
    loadingView.setVisibility(View.VISIBLE);
    mViewPager.setVisibility(View.INVISIBLE);
    DatabaseHelper.init(this);
    dataManager = DatabaseHelper.getInstance();
    // Keeps up to three pages on each side of the current one, so switching tabs does not destroy
    // tab fragments.
    mViewPager.setOffscreenPageLimit(3);
    // Keys and defaults match those written in onSaveInstanceState, so a first launch gets the
    // same flags as the field initialisers.
    if(savedInstanceState != null) {
      showFavorites = savedInstanceState.getBoolean("filterFavorite", true);
      showFromOthers = savedInstanceState.getBoolean("filterFromOthers", false);
      showFromProject = savedInstanceState.getBoolean("filterFromProject", true);
      showUnused = savedInstanceState.getBoolean("filterUnused", true);
    }

    // Starts in sort-spinner mode, which is the state for page 0.
    updateFilterVisibility(false);
    // Receives the same bundle in which onSaveInstanceState stores the three tab fragments.
    pagerAdapter = new OverlayPagerAdapter(getSupportFragmentManager(), savedInstanceState, this);
    // Keeps the tab indicator in step when the user swipes the pager.
    ViewPager.OnPageChangeListener tabLayoutPageListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
    // Setting the ViewPager for the TabLayout
    mViewPager.addOnPageChangeListener(tabLayoutPageListener);
    mViewPager.setAdapter(pagerAdapter);

    // The base class already moves the pager. This listener also tells the shown fragment it is
    // visible and sets the filter button's mode. It shows the filter button only for page 2, and
    // leaves the mode unchanged when that page's fragment is null.
    final TabLayout.OnTabSelectedListener mainTabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
      @Override public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);

        mViewPager.setCurrentItem(tab.getPosition());
        OverlayPagerAdapter tabsAdapter = pagerAdapter;
        int position = tab.getPosition();
        if (position == 0) {
          if (tabsAdapter.videoTab != null) {
            tabsAdapter.videoTab.onTabShown();
            ((OverlayTabActivity) tabsAdapter.tabListener).updateFilterVisibility(false);
          }
        } else if (position == 1) {
          if (tabsAdapter.imageTab != null) {
            tabsAdapter.imageTab.onTabShown();
            ((OverlayTabActivity) tabsAdapter.tabListener).updateFilterVisibility(false);
          }
        } else if (position == 2) {
          if (tabsAdapter.deviceTab != null) {
            tabsAdapter.deviceTab.onTabShown();
            ((OverlayTabActivity) tabsAdapter.tabListener).updateFilterVisibility(true);
          }
        }
        // On page 2 the help button is shown and a hide task is scheduled for 3000 ms later. Any
        // pending task is cancelled first: a second visit at 2 s hides the button at 5 s, not at 3
        // s.
        if(tab.getPosition() == 2) {
          fabTutorialHelper.show();
          if (tutorialRunnable != null) {
            handler.removeCallbacks(tutorialRunnable);
          }
          tutorialRunnable = new HideFabTutorialTask(OverlayTabActivity.this);
          handler.postDelayed(tutorialRunnable, 3000);

          // Opens the device tutorial automatically only if it was not seen before and the device
          // query returns at least one overlay.
          if(!TutorialActivity.isTutorialSeen(OverlayTabActivity.this, TutorialActivity.TutorialStep.OVERLAYS_LIST_DEVICE)) {
            OverlayDao odao = OverlayDao.getInstance();
            List<com.talranix.eltara.core.beans.Overlay> lovly = odao.queryOverlays(false, false, false, true,
                project.id, null, Query.Direction.ASCENDING);
            if(lovly.size() > 0) {
              TutorialActivity.openTutorial(OverlayTabActivity.this, TutorialActivity.TutorialStep.OVERLAYS_LIST_DEVICE, true /*automatic*/);
            }
          }
        }
      }
    };
    tabLayout.addOnTabSelectedListener(mainTabSelectedListener);

    // The project comes from the id stored in preferences.
    this.project = ProjectDao.getProject(dataManager, Prefs.getLastProjectId(this));
    this.project.loadImageBounds();
    int boundsWidth = this.project.imageWidth;
    this.project.loadImageBounds();
    int boundsHeight = this.project.imageHeight;
    // The longer side, capped at 600, sets the bitmap size. A 1920x1080 image gives min(600, 1920)
    // = 600; a 400x300 one gives 400.
    boolean widthIsBigger = boundsWidth > boundsHeight;
    this.project.loadImageBounds();
    int frameSize = widthIsBigger
        ? Math.min(600, this.project.imageWidth)
        : Math.min(600, this.project.imageHeight);
    this.project.loadScaledBitmap(frameSize);

    // A blur failure is reported to Crashlytics and the background image is left unset; the screen
    // still works.
    try {
      Bitmap blurred = BitmapBlurHelper.blur(this, project.bitmap, 25, 1);
      BitmapDrawable drawable = new BitmapDrawable(getResources(), blurred);
      this.imgViewBackground.setImageDrawable(drawable);
    }
    catch(Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    // Keeps the keyboard closed when the screen opens, even though the search box can take focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    txtSearch.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon is visible exactly when the box has text; onBackPressed reads this
        // visibility to decide whether to clear the search.
        if (s.length() == 0) {
          clearTxtBtn.setVisibility(View.INVISIBLE);
        } else {
          clearTxtBtn.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action runs the filter, and returning true consumes it; other
        // actions fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          OverlayTabActivity.this.searchFilter();
          return true;
        }
        return false;
      }
    });

    updateKeyboardPresence(cdlOverlayTabsScreenContainer);
    // Shows the pager once the loading delay is over
    new CountDownTimer(3000, 3000) {
      public void onTick(long millisUntilFinished) {
        // not used
      }
      /**
       * Callback fired when the time is up.
       */
      public void onFinish() {
        loadingView.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
      }
    }.start();

    // The extras are removed from the intent right after they are read, so later getIntent() calls
    // here no longer see them.
    String currentOverlayId = getIntent().getStringExtra("OVERLAY_ID");
    String currentTag = getIntent().getStringExtra("GROUP_ID");
    String filterTerm = getIntent().getStringExtra("TAG_FILTER");
    getIntent().removeExtra("OVERLAY_ID");
    getIntent().removeExtra("GROUP_ID");
    getIntent().removeExtra("TAG_FILTER");

    // Only a non-empty tag term is copied into the search box.
    if (!TextUtils.isEmpty(filterTerm)) {
      txtSearch.setText(filterTerm);
    }
    // If a filter was requested
    if (filterTerm != null || currentTag != null || currentOverlayId != null) {
      OverlayData filter = OverlayData.create(false);
      filter.tag = filterTerm;
      filter.code = currentTag;
      filter.overlayCode = currentOverlayId;
      pagerAdapter.filter = filter;
      // The page is picked from the group id's first letter, in either case: "img1" gives 'I' and
      // page 1, "vid1" gives page 0. Page 2 is never picked here.
      if (currentTag != null && !currentTag.isEmpty()) {
        mViewPager.setCurrentItem(currentTag.toUpperCase().charAt(0) == 'I' ? 1 : 0);
      }
    }
    // Positions 1 to 4 of this array map to sort orders in onItemSelected; position 0 applies no
    // sort.
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
        R.array.spinner_order_items, android.R.layout.simple_spinner_dropdown_item);
    adapter.setDropDownViewResource(R.layout.content_spinner_customitem_sort_overlays_and_audios);
    overlayOrderSpinner.setPopupBackgroundResource(R.drawable.bg_solid_white_3dp_radius_with_shadow);
    // The offset is the dimension in pixels, already scaled for the screen density.
    overlayOrderSpinner.setDropDownVerticalOffset((int)
        (getResources().getDimension(R.dimen.navigation_buttons_size)));
    overlayOrderSpinner.setAdapter(adapter);
    overlayOrderSpinner.setOnItemSelectedListener(this);

    // The campaign check gets the banner view on this screen and a null third argument.
    CampaignChecker.getInstance(this).checkCampaign(this,
        findViewById(R.id.new_content_banner_at_items), null);
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Position 1 sorts newest first, 2 most popular first, 3 A to Z, and 4 by plan ascending.
   * Position 0, which the spinner reports on its first layout, only logs.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    switch (position) {
      case 1:
        pagerAdapter.applyFilter(OverlayPagerAdapter.OverlaySort.NEWER, Query.Direction.DESCENDING);
        break;
      case 2:
        pagerAdapter.applyFilter(OverlayPagerAdapter.OverlaySort.POPULAR, Query.Direction.DESCENDING);
        break;
      case 3:
        pagerAdapter.applyFilter(OverlayPagerAdapter.OverlaySort.AZ, Query.Direction.ASCENDING);
        break;
      case 4:
        pagerAdapter.applyFilter(OverlayPagerAdapter.OverlaySort.PLAN, Query.Direction.ASCENDING);
        break;
      default:
        Log.d("NOTHING", parent.toString());
        break;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    Log.d("NOTHING", parent.toString());
  }

  /**
   * Points the adapter and every existing tab fragment back at this instance, so fragments
   * restored after recreation call this activity. The tab listener in onCreate casts tabListener
   * to this class.
   */
  @Override public void onResume()
  {
    super.onResume();
    OverlayPagerAdapter adapter = pagerAdapter;
    adapter.tabListener = this;

    if(adapter.videoTab != null) {
      adapter.videoTab.titleListener = this;
    }
    if(adapter.imageTab != null) {
      adapter.imageTab.titleListener = this;
    }
    if(adapter.deviceTab != null) {
      adapter.deviceTab.titleListener = this;
    }
  }

  /**
   * putFragment needs each of the three fragments to be added to the adapter's FragmentManager
   * when state is saved.
   */
  @Override public void onSaveInstanceState(@NonNull Bundle outState)
  {
    super.onSaveInstanceState(outState);
    OverlayPagerAdapter adapter = pagerAdapter;
    FragmentManager fm = adapter.fragmentManager;

    fm.putFragment(outState, "imageOverlayTabFragment", adapter.imageTab);
    fm.putFragment(outState, "videoOverlayTabFragment", adapter.videoTab);
    fm.putFragment(outState, "deviceOverlayTabFragment", adapter.deviceTab);

    outState.putBoolean("filterFavorite", showFavorites);
    outState.putBoolean("filterFromOthers", showFromOthers);
    outState.putBoolean("filterFromProject", showFromProject);
    outState.putBoolean("filterUnused", showUnused);

  }

  /**
   * Non-empty text filters all three tabs and hides the breadcrumb; null or empty text takes the
   * clearSearch path instead.
   */
  @OnClick public void searchFilter() {
    if(txtSearch.getText() != null &&
            !TextUtils.isEmpty(txtSearch.getText().toString())) {
      llBreadcrumb.setVisibility(View.GONE);

        OverlayPagerAdapter adapter = this.pagerAdapter;
          String filterText = txtSearch.getText().toString();

          if(adapter.videoTab != null) {
            adapter.videoTab.applyFilter(filterText, null, null);
        }
          if(adapter.imageTab != null) {
            adapter.imageTab.applyFilter(filterText, null, null);
        }
          if(adapter.deviceTab != null) {
            adapter.deviceTab.applyFilter(filterText, null, null);
        }
    }
    else {
      clearSearch();
    }
  }

  /**
   * Makes touches on any view other than an EditText hide the software keyboard.
   */
  public void updateKeyboardPresence(final View keyboardContainer)
  {
      // Each view except an EditText gets a listener that closes the keyboard when the window has
      // a focused view. The listener returns false, so the touch still reaches the view's normal
      // handling. setOnTouchListener replaces any earlier listener, so calling this again adds no
      // extra listeners.
      boolean isRoot = (keyboardContainer instanceof EditText);
      if(isRoot == false) {
          keyboardContainer.setOnTouchListener(new View.OnTouchListener() {
              public boolean onTouch(View v, MotionEvent event) {
                  Activity ctx = OverlayTabActivity.this;

                  // When a touch is detected outside of an EditText, hide the software keyboard.
                  if (ctx.getCurrentFocus() != null && ctx.getCurrentFocus().getWindowToken() != null) {
                      InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                      imm.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), 0);
                  }

                  return false;
              }
          });
      }

      //If the current view is not a container, it can never have children.
      // Set a touch listener for child elements, so nested container can be tracked.
      if (keyboardContainer instanceof ViewGroup) {
          for (int i = 0; i < ((ViewGroup) keyboardContainer).getChildCount(); i++) {
              View innerView = ((ViewGroup) keyboardContainer).getChildAt(i);
              updateKeyboardPresence(innerView);
          }
      }
  }

  /**
   * Back first hides the breadcrumb, then clears the search, then closes. With "cat" searched and
   * the breadcrumb showing, three presses are needed to finish with RESULT_CANCELED.
   */
  @Override public void onBackPressed()
  {
    boolean mustFilter = llBreadcrumb.getVisibility() == View.VISIBLE;
    if(mustFilter) {
      this.backToGroupNavigation();
    } else if(clearTxtBtn.getVisibility() == View.VISIBLE) {
      this.clearSearch();
    } else {
      updateKeyboardPresence(cdlOverlayTabsScreenContainer);
      this.setResult(Activity.RESULT_CANCELED);
      this.finish();
    }
  }

  /**
   * Null hides the bar; any other string, including an empty one, shows it.
   */
  @Override public void setBreadcrumbText(String breadcrumbText)
  {
    if(breadcrumbText == null) {
      llBreadcrumb.setVisibility(View.GONE);
    }
    else {
      llBreadcrumb.setVisibility(View.VISIBLE);
      txtBreadcrumb.setText(breadcrumbText);
    }
  }

  /**
   * The filter button and the sort spinner are shown in turn, never both. The bullet is hidden
   * first and shown again only in filter mode when a flag differs from its default, for example
   * when showFromOthers is true.
   */
  public final void updateFilterVisibility(boolean visible) {
    bulletOverlayFilter.setVisibility(View.GONE);
    if (visible) {
      btOverlayFilter.setVisibility(View.VISIBLE);
      overlayOrderSpinner.setVisibility(View.GONE);
      if (!showUnused || !showFavorites || !showFromProject || showFromOthers) {
        bulletOverlayFilter.setVisibility(View.VISIBLE);
      }
    } else {
      btOverlayFilter.setVisibility(View.GONE);
      overlayOrderSpinner.setVisibility(View.VISIBLE);
    }
  }
}
