/*
 * Holds the overlay tab activity as a filter-dialog listener and adds no behaviour of its own.
 */
package app.core;

import br.com.eltara.OverlayTabActivity;
import br.com.eltara.views.dialog.OverlayFilterDialog;

public class OverlayFilterListener implements OverlayFilterDialog.FilterListener {

    public final OverlayTabActivity activity;

    public OverlayFilterListener(OverlayTabActivity activity) {
        this.activity = activity;
    }

}
