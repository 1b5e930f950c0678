/*
 * Wraps one hide call on the parallax map activity's fabTutorialHelper for code that takes a
 * Runnable; the field is read only when run.
 */
package app.core;

import br.com.eltara.ParallaxMapActivity;

/**
 * Runnable that hides the tutorial helper of the parallax map activity.
 */
public class ParallaxFabHideRunnable implements Runnable {

    public final ParallaxMapActivity activity;

    public ParallaxFabHideRunnable(ParallaxMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fabTutorialHelper.hide();
    }
}
