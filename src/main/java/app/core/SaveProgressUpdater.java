/*
 * Refreshes the title and percentage in SaveActivity's progress dialog, and does nothing unless
 * that dialog exists and is showing.
 */
package app.core;

import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.eltara.SaveActivity;
import br.com.eltara.free.R;

public class SaveProgressUpdater implements Runnable {
    public final SaveActivity activity;
    public final String suffix;
    public final int progress;

    public SaveProgressUpdater(SaveActivity activity, String suffix, int progress) {
        this.activity = activity;
        this.suffix = suffix;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {

            String originalText = activity.getResources()
                    .getString((activity.isGif) ? R.string.save_msg_gerando_gif : R.string.save_msg_gerando_video);
            String message = originalText;
            if (suffix != null && !suffix.isEmpty()) {
                message = originalText + " (" + suffix + ")";
            }

            activity.titleRef.get().setText(message);

            ProgressBar progressBar = activity.barRef.get();
            TextView progressText = activity.textRef.get();

            if (progressBar != null) {
                // Zero or negative progress makes the bar indeterminate and leaves its value and
                // the percentage text unchanged. A progress of 45 sets the bar to 45 and the text
                // to "45%".
                progressBar.setIndeterminate(progress <= 0);
                if (progress > 0) {
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                }
            }
        }
    }
}
