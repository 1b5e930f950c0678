/*
 * Runnable that ends the signed-in state of the main activity: it detaches the user listener,
 * signs out, stops the tool panel preview, then reloads user data.
 */
package app.core;

import br.com.eltara.JavaActivity;

import app.billing.AuthManager;
import com.google.firebase.firestore.ListenerRegistration;

public class ActivityShutdownTask implements Runnable {

    public final JavaActivity activity;

    public ActivityShutdownTask(JavaActivity javaActivity) {
        activity = javaActivity;
    }

    @Override
    public void run() {
        ListenerRegistration listener = activity.userListener;
        // Setting the field to null after remove lets a second run skip the removal.
        if (listener != null) {
            listener.remove();
            activity.userListener = null;
        }
        AuthManager.instance.signOut(activity);
        activity.toolPanel.stopPreview();
        activity.loadUserData();
    }
}
