// Stand-in for core.geo.engine.tracking.UserRegistrar of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.tracking;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import core.diagnostics.logging.Logger;
import core.geo.engine.requests.FlowsenseServer;
import core.geo.engine.storage.RegistrationStore;
import core.sdk.engine.GeofenceScheduler;
import sdk.flowsense.core.config.SdkConfig;

import com.torromex.flowsensesdk.DailyJobs.AliveScheduler;

import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's device registration (its core is neither in the tree nor a served
 * package); written from its callers: registers the device with the server, stores the id it gets, then starts
 * the geofence refresh and the daily alive job.
 */
public final class UserRegistrar {
    private final Context context;

    private UserRegistrar(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UserRegistrar getInstance(Context context) {
        return new UserRegistrar(context);
    }

    public void register() {
        RegistrationStore store = RegistrationStore.getInstance(context);
        String sdkVersion = SdkConfig.getInstance().sdkVersion;
        try {
            JSONObject body = new JSONObject().put("device", store.getDeviceId()).put("appKey", store.getAppKey())
                    .put("sdkVersion", sdkVersion).put("os", "android " + Build.VERSION.RELEASE);
            JSONObject reply = FlowsenseServer.post(context, "register", body.toString());
            store.setRegistration(reply.getString("id"), sdkVersion);
        } catch (Exception e) {
            Logger.instance.logException(context, e);
            return;
        }
        GeofenceScheduler.start(context);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(1011, new ComponentName(context, AliveScheduler.class))
                .setPeriodic(24 * 60 * 60 * 1000L).setPersisted(true).build());
    }
}
