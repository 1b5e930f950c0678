// Stand-in for core.geo.engine.events.EventTracker of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.events;

import android.content.Context;

import core.diagnostics.logging.Logger;
import core.geo.engine.requests.FlowsenseServer;
import core.geo.engine.storage.RegistrationStore;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's event tracker (its core is neither in the tree nor a served package);
 * written from its callers: sends a named event with its values to the server.
 */
public class EventTracker {
    public void track(Context context, String event, Map<String, String> values) {
        try {
            FlowsenseServer.post(context, "events", new JSONObject().put("event", event)
                    .put("device", RegistrationStore.getInstance(context).getDeviceId())
                    .put("values", new JSONObject(values)).toString());
        } catch (Exception e) {
            Logger.instance.log(2, "Event " + event + " not sent: " + e);
        }
    }
}
