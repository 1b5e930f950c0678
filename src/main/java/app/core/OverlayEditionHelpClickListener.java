/*
 * Click handler that calls the activity's resetColor on every click, whichever view was clicked.
 */
package app.core;

import android.view.View;

import br.com.eltara.OverlayEditionActivity;

public class OverlayEditionHelpClickListener implements View.OnClickListener {

    public final OverlayEditionActivity activity;

    public OverlayEditionHelpClickListener(OverlayEditionActivity overlayEditionActivity) {
        activity = overlayEditionActivity;
    }

    @Override
    public void onClick(View v) {
        activity.resetColor();
    }
}
