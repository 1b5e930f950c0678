/*
 * Gives the overlay picker's ViewPager three fragments and keeps a field on each one so the
 * activity can reach them. The constructor takes back tabs found in the saved bundle.
 * instantiateItem then replaces each field with the fragment the FragmentPagerAdapter actually
 * attaches, whether it was found by tag or built by getItem. applyFilter pushes one sort order to
 * every tab that exists so far. storeFilter hands each new store tab its own copy of the caller's
 * filter.
 */
package app.ui.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.model.MediaType;
import app.overlay.edit.OverlayCreateFragment;
import app.overlay.edit.OverlayDraftFragment;
import app.overlay.edit.OverlayTool;
import app.overlay.edit.StickersFragment;
import app.overlay.edit.ToolbarTitleListener;
import app.overlay.edit.browse.OverlayData;

import com.google.firebase.firestore.Query;
import com.talranix.eltara.core.beans.Overlay;

/**
 * The overlay picker's three pages: 0 the store's video overlays, 1 the store's image overlays,
 * 2 the overlays on the device (with the "add" tile). Tabs saved by the activity are taken back
 * from the bundle; the rest are made when the pager first asks for them.
 */
public class OverlayPagerAdapter extends FragmentPagerAdapter {

    /**
     * Declared in the order getOrderField reads by ordinal: PLAN 0, NEWER 1, POPULAR 2, AZ 3.
     */
    public enum OverlaySort {
        /**
         * Inserting or reordering constants changes the ordinal of every constant after it.
         */
        PLAN, NEWER, POPULAR, AZ
    }

    /**
     * Each tab field is null until it is restored from the bundle or first attached in
     * instantiateItem, so callers must check it, as applyFilter does.
     */
    public StickersFragment videoTab;
    public StickersFragment imageTab;
    public StickersFragment deviceTab;
    /**
     * Cast from the activity in the constructor, so an activity that is not a ToolbarTitleListener
     * fails there with ClassCastException.
     */
    public ToolbarTitleListener tabListener;
    /**
     * Group, tag or overlay asked for by the caller's intent; given to the store tabs made after
     * it is set.
     */
    public OverlayData filter;
    public FragmentManager fragmentManager;

    public OverlayPagerAdapter(FragmentManager fragmentManager, Bundle savedInstanceState, Activity activity) {
        // With this behaviour only the visible page reaches RESUMED, and the other attached pages
        // stay STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fragmentManager;
        this.tabListener = (ToolbarTitleListener) activity;
        // On a first launch nothing is saved, and the three fields stay null until the pager
        // attaches pages.
        if (savedInstanceState != null) {
            // The keys must match the ones the activity used with putFragment, and a key missing
            // from the bundle yields null.
            videoTab = (StickersFragment) fragmentManager.getFragment(savedInstanceState, "videoOverlayTabFragment");
            imageTab = (StickersFragment) fragmentManager.getFragment(savedInstanceState, "imageOverlayTabFragment");
            deviceTab = (StickersFragment) fragmentManager.getFragment(savedInstanceState, "deviceOverlayTabFragment");
        }
    }

    /**
     * Each store tab gets its own copy of the requested filter, since a tab clears the tag and
     * overlay code once used.
     */
    public OverlayData storeFilter() {
        // With no filter set, the store tabs are given null.
        if (filter == null) {
            return null;
        }
        // A new object on every call, so a tab that clears its tag or code leaves the adapter's
        // filter and the other tab unchanged.
        OverlayData data = OverlayData.create(false);
        data.tag = filter.tag;
        data.code = filter.code;
        data.overlayCode = filter.overlayCode;
        return data;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Called only when the FragmentManager holds no fragment for this position, so a restored
        // tab is reused and is not handed a new filter.
        switch (position) {
            case 0:
                return new OverlayTool(MediaType.VIDEO, Overlay.MediaType.Video, storeFilter(), tabListener);
            case 1:
                return new OverlayDraftFragment(MediaType.IMAGE, Overlay.MediaType.Imagem, storeFilter(), tabListener);
            default:
                // Every position past 1 is the device tab, and getCount keeps positions within 0
                // to 2.
                return new OverlayCreateFragment(null, tabListener);
        }
    }

    /**
     * Keeps the tab fields on whichever fragment the pager shows, made here or restored.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The super call returns the fragment already attached under this position's tag, or else
        // the one getItem made; the cast needs all three page classes to be StickersFragments.
        StickersFragment tab = (StickersFragment) super.instantiateItem(container, position);
        if (position == 0) {
            videoTab = tab;
        } else if (position == 1) {
            imageTab = tab;
        } else {
            deviceTab = tab;
        }
        return tab;
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * The spinner's order, applied to every tab made so far.
     */
    public void applyFilter(OverlaySort sort, Query.Direction direction) {
        // Tabs not yet created are skipped and do not receive this sort.
        if (videoTab != null) {
            videoTab.applySort(sort, direction);
        }
        if (imageTab != null) {
            imageTab.applySort(sort, direction);
        }
        if (deviceTab != null) {
            deviceTab.applySort(sort, direction);
        }
    }
}
