// Stand-in for core.geo.engine.tasks.CheckInTask of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.tasks;

import android.content.Context;

import core.diagnostics.logging.Logger;
import core.geo.engine.requests.FlowsenseServer;
import core.geo.engine.storage.RegistrationStore;
import core.sdk.engine.tasks.NetworkSyncer;

import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's check-in request (its core is neither in the tree nor a served package);
 * written from its callers: sends the check-in; the fence the server places it in becomes the current fence,
 * awaiting its departure. Offline, a first try is kept for NetworkSyncer.
 */
public class CheckInTask {
    private final Context context;
    private final boolean resent;

    public CheckInTask(Context context, boolean resent) {
        this.context = context;
        this.resent = resent;
    }

    public void execute(String body) {
        try {
            JSONObject reply = FlowsenseServer.post(context, "checkin", body);
            String fence = reply.optString("fence", "");
            if (!fence.isEmpty()) {
                RegistrationStore store = RegistrationStore.getInstance(context);
                store.setCurrentFence(fence);
                store.setPendingDeparture(true);
            }
        } catch (Exception e) {
            Logger.instance.log(2, "Check-in not sent: " + e);
            if (!resent) {
                NetworkSyncer.keep(context, "checkin", body);
            }
        }
    }
}
