// Stand-in for core.sdk.engine.push.fcm.PushTokenUpdater of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.sdk.engine.push.fcm;

import android.content.Context;

import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.requests.FlowsenseServer;
import core.geo.engine.storage.RegistrationStore;

import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's push token upload (its core is neither in the tree nor a served
 * package); written from its callers: keeps the FCM token ("FSPushToken") and sends it to the server.
 */
public class PushTokenUpdater {
    private final Context context;
    private final String token;

    public PushTokenUpdater(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    public void execute() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("FSPushToken", token).apply();
        try {
            FlowsenseServer.post(context, "push/token", new JSONObject()
                    .put("device", RegistrationStore.getInstance(context).getDeviceId()).put("token", token).toString());
        } catch (Exception e) {
            Logger.instance.logException(context, e);
        }
    }
}
