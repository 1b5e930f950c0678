/*
 * Drives the location SDK's geofence receiver with broadcasts built the way Play services sends
 * them. A DWELL must schedule the check-in job and record the fence id. Running CheckInJobIntent
 * then records a check-in, and the first EXIT from that fence sends one departure. Singletons and
 * the static FlowsenseServer.received log are shared across tests, so setUp clears them.
 */
package com.torromex.flowsensesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.preference.PreferenceManager;

import com.google.android.gms.location.Geofence;
import com.torromex.flowsensesdk.LocationService.CheckInJobIntent;
import com.torromex.flowsensesdk.LocationService.CheckInScheduler;
import com.torromex.flowsensesdk.LocationService.GeofenceBroadcastReceiver;

import core.geo.engine.requests.FlowsenseServer;
import core.geo.engine.storage.PendingGeofences;
import core.geo.engine.storage.RegistrationStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The location SDK's geofence path: a DWELL schedules the check-in; the check-in's fence, once left, gets its departure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeofenceEventTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PendingGeofences and FlowsenseServer hold static state that lasts from one test to the
        // next, so both are reset here.
        PendingGeofences.getInstance().geofences = null;
        FlowsenseServer.received.clear();
    }

    /** A geofence broadcast as Play services sends it to the SDK's PendingIntent. */
    private Intent event(int transition, String fenceId) {
        // The geofence is written to a Parcel and marshalled to bytes, then put into the intent as
        // a list of byte arrays, which is the form a geofence list arrives in.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(fenceId).setCircularRegion(-23.56, -46.65, 100)
                .setTransitionTypes(transition).setLoiteringDelay(60000)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build()).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();
        return new Intent().putExtra("packageName", app.getPackageName())
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
    }

    @Test
    public void dwellSchedulesTheCheckInJob() {
        new GeofenceBroadcastReceiver().onReceive(app, event(Geofence.GEOFENCE_TRANSITION_DWELL, "store-1"));

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is looked up by the fixed id it is scheduled under; if no job was scheduled,
        // getPendingJob returns null and the next line fails.
        JobInfo job = scheduler.getPendingJob(1578);
        assertEquals(CheckInScheduler.class.getName(), job.getService().getClassName());
        // The check-in job waits at least 30000 ms before it runs.
        assertEquals(30000, job.getMinLatencyMillis());
        // The DWELL also adds the fence id to the FSGeofenceSet string set in the default
        // preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getStringSet("FSGeofenceSet", null).contains("store-1"));
        // the job hands the check-in to CheckInJobIntent and is done
        assertFalse(Robolectric.setupService(CheckInScheduler.class).onStartJob(null));
    }

    @Test
    public void checkInThenExitSendsOneDeparture() throws Exception {
        // The fake server is given the fence's definition, and the same JSON is stored below in
        // FSFences under the fence id.
        FlowsenseServer.fences = new JSONArray().put(new JSONObject().put("id", "store-1")
                .put("lat", -23.56).put("lon", -46.65).put("radius", 100).put("dwell", 60000));
        app.getSharedPreferences("FSFences", Context.MODE_PRIVATE).edit()
                .putString("store-1", FlowsenseServer.fences.getJSONObject(0).toString()).commit();
        new GeofenceBroadcastReceiver().onReceive(app, event(Geofence.GEOFENCE_TRANSITION_DWELL, "store-1"));

        // The check-in work runs directly, with no job scheduler involved.
        Robolectric.setupService(CheckInJobIntent.class).onHandleWork(new Intent());
        RegistrationStore store = RegistrationStore.getInstance(app);
        assertEquals("store-1", store.getCurrentFence());
        assertTrue(store.hasPendingDeparture());
        assertTrue(FlowsenseServer.received.get(0).startsWith("checkin "));
        // "checkin " is 8 characters long, so substring(8) leaves the JSON body. Its age of 60 is
        // the same figure as the fence's 60000 ms dwell counted in seconds.
        assertEquals(60, new JSONObject(FlowsenseServer.received.get(0).substring(8)).getLong("age"));

        new GeofenceBroadcastReceiver().onReceive(app, event(Geofence.GEOFENCE_TRANSITION_EXIT, "store-1"));
        // The second EXIT from the same fence sends nothing more: only one departure follows a
        // check-in, so received holds exactly two entries.
        new GeofenceBroadcastReceiver().onReceive(app, event(Geofence.GEOFENCE_TRANSITION_EXIT, "store-1"));
        assertEquals(2, FlowsenseServer.received.size());
        assertTrue(FlowsenseServer.received.get(1).startsWith("departure "));
        // Once the departure is sent, no departure is left pending.
        assertFalse(store.hasPendingDeparture());
    }
}
