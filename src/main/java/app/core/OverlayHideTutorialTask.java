/*
 * Runnable that calls OverlayActivity's fabTutorialHelper.hide, so the hide can be posted to run
 * later.
 */
package app.core;

import br.com.eltara.OverlayActivity;

public class OverlayHideTutorialTask implements Runnable {

    public final OverlayActivity activity;

    public OverlayHideTutorialTask(OverlayActivity overlayActivity) {
        activity = overlayActivity;
    }

    @Override
    public void run() {
        activity.fabTutorialHelper.hide();
    }
}
