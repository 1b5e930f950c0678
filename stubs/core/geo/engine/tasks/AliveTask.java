// Stand-in for core.geo.engine.tasks.AliveTask of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.tasks;

import core.diagnostics.logging.Logger;
import core.geo.engine.requests.FlowsenseServer;

import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's daily alive call (its core is neither in the tree nor a served package);
 * written from its callers: tells the server this device and app key are alive.
 */
public class AliveTask {
    public void execute(String device, String appKey) {
        try {
            FlowsenseServer.post(null, "alive", new JSONObject().put("device", device).put("appKey", appKey)
                    .put("time", System.currentTimeMillis()).toString());
        } catch (Exception e) {
            Logger.instance.log(2, "Alive call failed: " + e);
        }
    }
}
