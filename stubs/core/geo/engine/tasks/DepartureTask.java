// Stand-in for core.geo.engine.tasks.DepartureTask of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.tasks;

import android.content.Context;

import core.diagnostics.logging.Logger;
import core.geo.engine.requests.FlowsenseServer;
import core.sdk.engine.tasks.NetworkSyncer;

/**
 * Stand-in for the FlowSense SDK core's departure request (its core is neither in the tree nor a served
 * package); written from its callers: sends the departure; offline, a first try is kept for NetworkSyncer.
 */
public class DepartureTask {
    private final String body;
    private final Context context;
    private final boolean resent;

    public DepartureTask(String body, Context context, boolean resent) {
        this.body = body;
        this.context = context;
        this.resent = resent;
    }

    public void execute() {
        try {
            FlowsenseServer.post(context, "departure", body);
        } catch (Exception e) {
            Logger.instance.log(2, "Departure not sent: " + e);
            if (!resent) {
                NetworkSyncer.keep(context, "departure", body);
            }
        }
    }
}
