package app.core;

import br.com.eltara.JavaActivity;

public class SpeedPreviewTask implements Runnable {

    public final JavaActivity.ActivityToolCallback owner;
    public final int position;

    public SpeedPreviewTask(JavaActivity.ActivityToolCallback owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        // The preview helper is reset before jumping to the position, so earlier state does not
        // carry over.
        owner.activity.previewHelper.reset();
        owner.activity.previewHelper.showPosition(position);
    }
}
