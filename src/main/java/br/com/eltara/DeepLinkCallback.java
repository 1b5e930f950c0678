package br.com.eltara;

import app.core.ContentLoadErrorTask;
import app.core.ProgressUpdateTask;
import app.marker.Marker;

import com.talranix.eltara.core.beans.IBean;

public class DeepLinkCallback implements Marker {

    public final JavaActivity activity;

    public DeepLinkCallback(JavaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady() {
        // Routing starts activities and changes orientation, so it is posted to the UI thread.
        activity.runOnUiThread(new DeepLinkRunnable(this));
    }

    /**
     * Progress of the project's sky and overlay extraction, shown in the loading dialog.
     */
    public void onProgress(int position) {
        activity.runOnUiThread(new ProgressUpdateTask(this, position));
    }

    /**
     * A sky or overlay of the project could not be loaded.
     */
    public void onLoadError(IBean bean) {
        activity.runOnUiThread(new ContentLoadErrorTask(this, bean));
    }
}
