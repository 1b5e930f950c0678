/*
 * Export callback for the save screen. Each preparation step becomes localized progress text,
 * posted to the UI thread through SaveProgressUpdater. A failed save shows an error toast, closes
 * the progress dialog and clears the saving flag.
 */
package app.core;

import android.widget.Toast;

import app.preview.ExportTask;
import br.com.eltara.SaveActivity;
import br.com.eltara.free.R;

public class SaveProgressListener implements ExportTask.ExportCallback {

    public final SaveActivity activity;

    public SaveProgressListener(SaveActivity saveActivity) {
        activity = saveActivity;
    }

    @Override
    public void showPreparingStep(final int done, ExportTask.ExportKind exportKind) {
        // Each kind picks its own message; a kind without a case produces no update.
        switch (exportKind) {
            case LOOP:
                // runOnUiThread runs the updater at once when already on the UI thread and posts
                // it otherwise; done is passed through unchanged.
                activity.runOnUiThread(new SaveProgressUpdater(activity, activity.getString(R.string.save_preparando_repeticoes), done));
                break;
            case GIF:
                activity.runOnUiThread(new SaveProgressUpdater(activity, activity.getString(R.string.save_preparando_gif), done));
                break;
            case AUDIO:
                activity.runOnUiThread(new SaveProgressUpdater(activity, activity.getString(R.string.save_preparando_audio), done));
                break;
            case OVERLAY:
                activity.runOnUiThread(new SaveProgressUpdater(activity, activity.getString(R.string.save_preparando_overlays), done));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveFailed() {
        Toast.makeText(activity, activity.getString(R.string.error_videoGenerico), Toast.LENGTH_LONG).show();
        activity.dismissProgressDialog();
        activity.saving = false;
    }
}
