/*
 * Runnable that hides the activity's tutorial floating button helper, so the hide can be posted to
 * run later or on the UI thread.
 */
package app.core;

import br.com.eltara.OverlayEditionActivity;

public class OverlayEditionHideTutorialTask implements Runnable {

    public final OverlayEditionActivity activity;

    public OverlayEditionHideTutorialTask(OverlayEditionActivity overlayEditionActivity) {
        activity = overlayEditionActivity;
    }

    @Override
    public void run() {
        activity.fabTutorialHelper.hide();
    }
}
