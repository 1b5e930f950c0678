/*
 * Drives the location SDK's other entry points directly and checks what reaches the fake
 * FlowsenseServer.received log or Android's system services. The daily alive work registers the
 * device and schedules itself. The instant-location service stores one fix. A push produces a
 * notification, and the notification's intent, when launched, opens the link the push carried.
 */
package com.torromex.flowsensesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.torromex.flowsensesdk.DailyJobs.AliveIntent;
import com.torromex.flowsensesdk.DailyJobs.AliveScheduler;
import com.torromex.flowsensesdk.LocationService.GetInstantLocation;
import com.torromex.flowsensesdk.PushNotification.FCM.FSFirebaseService;
import com.torromex.flowsensesdk.PushNotification.IntermediateActivity;

import core.geo.engine.requests.FlowsenseServer;
import core.geo.engine.storage.RegistrationStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The location SDK's other entry points: the daily alive job, the instant location, a push and its click. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // received is static and shared by every test, so it is cleared to make the indexes below
        // count from this test's own requests.
        FlowsenseServer.received.clear();
    }

    @Test
    public void aliveJobRegistersFirstThenPings() {
        // The first run stores a registration id and schedules the AliveScheduler job.
        Robolectric.setupService(AliveIntent.class).onHandleWork(new Intent());
        assertNotNull(RegistrationStore.getInstance(app).getRegistrationId());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is looked up by the fixed id it is scheduled under.
        assertEquals(AliveScheduler.class.getName(), scheduler.getPendingJob(1011).getService().getClassName());

        Robolectric.setupService(AliveIntent.class).onHandleWork(new Intent());
        // After the second run, index 1 holds "alive", so the first run logged exactly one entry
        // at index 0. The second run then logged alive followed by alive/report.
        assertTrue(FlowsenseServer.received.get(1).startsWith("alive "));
        assertTrue(FlowsenseServer.received.get(2).startsWith("alive/report "));
    }

    @Test
    public void instantLocationStoresOneFixAndIsNotRestarted() {
        // The permission is granted and the network provider enabled before the service starts, so
        // that it can register for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        GetInstantLocation service = Robolectric.setupService(GetInstantLocation.class);

        // START_NOT_STICKY means the system will not restart the service if it is killed.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-23.5);
        fix.setLongitude(-46.6);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the listeners registered with the LocationManager.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The latitude is stored as a string, so -23.5 reads back as "-23.5".
        assertEquals("-23.5", PreferenceManager.getDefaultSharedPreferences(app).getString("FSLocationLat", null));
        assertTrue(FlowsenseServer.received.get(0).startsWith("location "));
    }

    @Test
    public void pushClickOpensItsLink() {
        Bundle data = new Bundle();
        data.putString("title", "Offer");
        data.putString("body", "Nearby");
        data.putString("appURI", "https://example.com/offer");
        data.putString("pushUUID", "p-1");
        // The RemoteMessage is built from the data bundle, as FCM delivers a data push.
        Robolectric.setupService(FSFirebaseService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);

        // The saved intent of the notification's content PendingIntent is the one that launches
        // IntermediateActivity; create() alone is enough for it to start the link.
        Robolectric.buildActivity(IntermediateActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).create();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The activity opened is an ACTION_VIEW whose data is the push's appURI.
        assertEquals(Uri.parse("https://example.com/offer"), opened.getData());
    }
}
