/*
 * Holds the overlay browser's four visibility filters and applies them when the close button is
 * used. The companion binding sets filterChanged on any switch toggle. applyFilters then copies
 * the switch states into this dialog, into the OverlayTabActivity reached through the listener,
 * and into the device tab's filter, whose overlays it reloads. A touch outside or the back key
 * cancels through OverlayFilterCancelListener instead.
 */
package br.com.eltara.views.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import app.core.OverlayFilterListener;
import app.overlay.edit.browse.OverlayData;
import app.overlay.edit.StickersFragment;
import b.a.a.v2.listeners.OverlayFilterCancelListener;

import br.com.eltara.OverlayTabActivity;
import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class OverlayFilterDialog extends Dialog {

    public FilterListener listener;
    public boolean filterChanged = false;

    @BindView(R.id.ckShowFavorites)
    public SwitchCompat ckShowFavorites;

    @BindView(R.id.ckShowFromProject)
    public SwitchCompat ckShowFromProject;

    @BindView(R.id.ckShowFromOthers)
    public SwitchCompat ckShowFromOthers;

    @BindView(R.id.ckShowUnused)
    public SwitchCompat ckShowUnused;

    /**
     * Defaults: favorites, project and unused overlays shown, those from others hidden.
     */
    public boolean showFavorites = true;
    public boolean showFromProject = true;
    public boolean showUnused = true;
    public boolean showFromOthers = false;
    public static final int DEFAULT_FLAG = 0;

    public interface FilterListener {
    }

    public OverlayFilterDialog(@NonNull Context context) {
        super(context);

        setContentView(R.layout.dialog_filter_overlay);
        ButterKnife.bind(this, getWindow().getDecorView());
        setCanceledOnTouchOutside(true);

        setCancelable(true);
        setOnCancelListener(new OverlayFilterCancelListener(this));
    }

    public final void applyFilters() {

        // With no change or no listener, nothing is copied, but the dialog is still dismissed.
        if (filterChanged && listener != null) {

            showFavorites = ckShowFavorites.isChecked();
            showUnused = ckShowUnused.isChecked();
            showFromProject = ckShowFromProject.isChecked();
            showFromOthers = ckShowFromOthers.isChecked();

            // push the new filter to the tab activity and to its stickers list
            OverlayFilterListener filterListener = (OverlayFilterListener) listener;
            OverlayTabActivity activity = filterListener.activity;
            activity.showFavorites = showFavorites;
            activity.showUnused = showUnused;
            activity.showFromProject = showFromProject;
            activity.showFromOthers = showFromOthers;
            activity.updateFilterVisibility(true);

            // The device tab may not exist yet; in that case only the activity gets the new
            // filter, and nothing is reloaded here.
            StickersFragment fragment = filterListener.activity.pagerAdapter.deviceTab;
            if (fragment != null) {
                OverlayData data = fragment.overlayFilter;
                data.showFavorites = showFavorites;
                data.showUnused = showUnused;
                data.showFromProject = showFromProject;
                data.showFromOthers = showFromOthers;
                fragment.loadOverlays(true);
            }
        }
        dismiss();
    }
}
