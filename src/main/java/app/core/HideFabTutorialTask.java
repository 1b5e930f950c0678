/*
 * Hides the overlay tab activity's floating-button tutorial helper, which must be set when this
 * runs.
 */
package app.core;

import br.com.eltara.OverlayTabActivity;

public class HideFabTutorialTask implements Runnable {

    public final OverlayTabActivity activity;

    public HideFabTutorialTask(OverlayTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fabTutorialHelper.hide();
    }
}
