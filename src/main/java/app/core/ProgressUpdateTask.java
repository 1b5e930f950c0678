/*
 * Shows the owner activity's loading dialog and sets its progress to the stored position.
 */
package app.core;

import app.ui.LoadingDialog;
import br.com.eltara.JavaActivity;
import br.com.eltara.DeepLinkCallback;

public class ProgressUpdateTask implements Runnable {

    public final DeepLinkCallback owner;
    public final int position;

    public ProgressUpdateTask(DeepLinkCallback owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        JavaActivity activity = owner.activity;
        activity.showLoadingDialog(true);
        int finalPosition = position;
        boolean finished = activity.isFinishing();
        // The progress is set only if the activity is not finishing and its loading dialog exists;
        // otherwise only the show call takes effect.
        if (!finished) {
            LoadingDialog loadingDialog = activity.loadingDialog;
            if (loadingDialog != null) loadingDialog.setProgressValue(finalPosition);
        }
    }
}
