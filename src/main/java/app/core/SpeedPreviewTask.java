/*
 * Resets the owner activity's preview panel and then shows the stored position, so each jump
 * starts from a fresh panel.
 */
package app.core;

import br.com.eltara.ActivityToolCallback;

public class SpeedPreviewTask implements Runnable {

    public final ActivityToolCallback owner;
    public final int position;

    public SpeedPreviewTask(ActivityToolCallback owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        owner.activity.previewPanel.reset();
        owner.activity.previewPanel.showPosition(position);
    }
}
