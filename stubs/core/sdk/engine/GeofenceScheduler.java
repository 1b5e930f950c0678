// Stand-in for core.sdk.engine.GeofenceScheduler of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.sdk.engine;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.torromex.flowsensesdk.LocationService.JobSchedulerService;

/**
 * Stand-in for the FlowSense SDK core's geofence scheduler (its core is neither in the tree nor a served
 * package); written from its callers: schedules the next run of JobSchedulerService (geofence refresh and
 * location) an hour on, kept across reboots.
 */
public final class GeofenceScheduler {
    public static void start(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(1580, new ComponentName(context, JobSchedulerService.class))
                .setMinimumLatency(60 * 60 * 1000L).setPersisted(true).build());
    }
}
