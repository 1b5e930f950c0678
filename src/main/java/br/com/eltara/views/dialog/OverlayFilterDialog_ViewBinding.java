/*
 * Binds the filter dialog's four switches and its close button. Each switch's checked-change
 * listener only marks the filter as changed, so nothing is applied while toggling. Turning a
 * switch off and back on still leaves the flag set, because these listeners never clear it. The
 * close button applies the filter by calling applyFilters, which also dismisses the dialog.
 */
package br.com.eltara.views.dialog;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds Overlay Filter Dialog events and settings
 */
public class OverlayFilterDialog_ViewBinding implements Unbinder {

    /**
     * Empty: listeners and target fields stay in place after unbind.
     */
    @CallSuper
    public final void unbind() {
    }

    @UiThread
    public OverlayFilterDialog_ViewBinding(OverlayFilterDialog target, View view) {
        // findRequiredView throws if the id is absent, so the layout must contain all four
        // switches and the close button.
        View showFavorites = Utils.findRequiredView(view, R.id.ckShowFavorites, "field 'ckShowFavorites' and method 'onChangeFilterCheck'");
        target.ckShowFavorites = Utils.castView(showFavorites, R.id.ckShowFavorites, "field 'ckShowFavorites'", SwitchCompat.class);
        this.favoritesCheckView = showFavorites;

        ((CompoundButton) showFavorites).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView2, boolean isChecked) {
                // Any change event counts, whatever the new checked state.
                target.filterChanged = true;
            }
        });

        View showProject = Utils.findRequiredView(view, R.id.ckShowFromProject, "field 'ckShowFromProject' and method 'onChangeFilterCheck'");
        target.ckShowFromProject = Utils.castView(showProject, R.id.ckShowFromProject, "field 'ckShowFromProject'", SwitchCompat.class);
        this.projectCheckView = showProject;

        ((CompoundButton) showProject).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView2, boolean isChecked) {
                target.filterChanged = true;
            }
        });

        View showOthers = Utils.findRequiredView(view, R.id.ckShowFromOthers, "field 'ckShowFromOthers' and method 'onChangeFilterCheck'");
        target.ckShowFromOthers = Utils.castView(showOthers, R.id.ckShowFromOthers, "field 'ckShowFromOthers'", SwitchCompat.class);
        this.othersCheckView = showOthers;
        ((CompoundButton) showOthers).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView2, boolean isChecked) {
                target.filterChanged = true;
            }
        });

        View showUnused = Utils.findRequiredView(view, R.id.ckShowUnused, "field 'ckShowUnused' and method 'onChangeFilterCheck'");
        target.ckShowUnused = Utils.castView(showUnused, R.id.ckShowUnused, "field 'ckShowUnused'", SwitchCompat.class);
        this.unusedCheckView = showUnused;
        ((CompoundButton) showUnused).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView2, boolean isChecked) {
                target.filterChanged = true;
            }
        });

        View close = Utils.findRequiredView(view, R.id.btClose, "method 'onClickClose'");
        this.closeView = close;
        // Debounced so a quick double tap does not call applyFilters twice in a row.
        close.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.applyFilters();
            }
        });
    }

    public View closeView;

    public View projectCheckView;

    public View unusedCheckView;

    public View othersCheckView;
    public View favoritesCheckView;
}
