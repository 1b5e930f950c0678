/*
 * Clears the activity's pending-video flag and asks it to advance to the next screen, doing both
 * while holding the activity's monitor.
 */
package app.core;

import br.com.eltara.AberturaActivity;

public class AberturaStartTask implements Runnable {
    public final AberturaActivity activity;

    public AberturaStartTask(AberturaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Locking on the activity keeps the flag change and the readiness check together against
        // other code that locks the same activity.
        synchronized (activity) {
            activity.videoPending = false;
            activity.goToNextScreenIfReady();
        }
    }
}
