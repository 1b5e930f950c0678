package br.com.eltara;

import app.marker.Marker;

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
}
