/*
 * Click handler that turns the preview on when the activity is not picking a color, and off when a
 * click comes during color picking.
 */
package app.core;

import android.view.View;

import br.com.eltara.OverlayEditionActivity;

public class OverlayToggleClickListener implements View.OnClickListener {

    public final OverlayEditionActivity activity;

    public OverlayToggleClickListener(OverlayEditionActivity overlayEditionActivity) {
        super();
        activity = overlayEditionActivity;
    }

    @Override
    public void onClick(View v) {
        activity.setPreviewActive(!activity.pickingColor);
    }
}
