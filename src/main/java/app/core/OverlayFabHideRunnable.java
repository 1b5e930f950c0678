/*
 * Wraps one hide call on the overlay activity's fabTutorialHelper for code that takes a Runnable;
 * the field is read only when run.
 */
package app.core;

import br.com.eltara.OverlayTextActivity;

/**
 * Runnable that hides the tutorial helper of the text overlay activity.
 */
public class OverlayFabHideRunnable implements Runnable {

    public final OverlayTextActivity activity;

    public OverlayFabHideRunnable(OverlayTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fabTutorialHelper.hide();
    }
}
