// Stand-in for core.sdk.engine.tasks.ServiceRestartTask of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.sdk.engine.tasks;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.torromex.flowsensesdk.LocationService.GetInstantLocation;
import com.torromex.flowsensesdk.LocationService.JobIntent;

/**
 * Stand-in for the FlowSense SDK core's service restart after an SDK upgrade (its core is neither in the tree
 * nor a served package); written from its callers: stops a running location request and queues a fresh
 * location run.
 */
public class ServiceRestartTask {
    private final Context context;

    public ServiceRestartTask(Context context) {
        this.context = context;
    }

    public void execute() {
        context.stopService(new Intent(context, GetInstantLocation.class));
        JobIntentService.enqueueWork(context, JobIntent.class, 0, new Intent(context, JobIntent.class));
    }
}
