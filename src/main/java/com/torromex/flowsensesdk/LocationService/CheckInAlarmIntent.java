/*
 * Sends a check-in for geofences the user is dwelling in, as the alarm-driven path that
 * GeofenceBroadcastReceiver uses below API 21. It loads the pending geofence ids, resolves them
 * through FenceFinder and returns quietly when there are none. Otherwise it derives a centre point
 * with FenceCenter, back-dates the check-in by the fence info's age, records that time in
 * RegistrationStore, builds the request body with RequestBuilder and sends it with CheckInTask,
 * clearing the in-memory pending list last.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import core.diagnostics.logging.Logger;
import core.geo.engine.fences.FenceFinder;
import core.geo.engine.fences.FenceSource;
import core.geo.engine.tracking.FenceCenter;
import core.geo.engine.tracking.FenceInfo;
import core.geo.engine.storage.PendingGeofences;
import core.geo.engine.storage.RegistrationStore;
import core.geo.engine.tasks.CheckInTask;
import core.geo.engine.requests.RequestBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class CheckInAlarmIntent extends IntentService {
    public CheckInAlarmIntent() {
        super("CheckInAlarmIntent");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        ArrayList<String> geofences = PendingGeofences.getInstance().load(getApplicationContext());

        if(geofences.isEmpty()) {
            return;
        }

        FenceFinder fenceFinder = FenceFinder.forContext(FenceSource.resolveContext(getApplicationContext()));
        FenceInfo info = fenceFinder.findFences(geofences);

        if(info == null || info.fences.isEmpty()) {
            return;
        }


        double[] center = FenceCenter.computeCenter(info.fences);
        Logger.instance.log(1, "Should checkin for " + info.fences.size() + " fences with center: " + center[0] + ", " + center[1]);

        // Back-dates the check-in by the fence age: with ageSeconds 120 the stored time is two
        // minutes before now.
        long checkInTime = System.currentTimeMillis() - (info.ageSeconds * 1000);
        Date checkInDate = new Date(checkInTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

        sdf.setTimeZone(TimeZone.getDefault());
        Date date = null;
        String localTime = "";

        try {
            // Formats in the device time zone with a numeric offset; if this fails, localTime
            // stays an empty string and the request is still built and sent.
            date = sdf.parse(sdf.format(checkInDate));
            localTime = sdf.format(date);
        } catch (Exception e) {
            Logger.instance.logException(getApplicationContext(), e);
            Log.e("AcmeGeoKit", e.toString());
        }

        RegistrationStore.getInstance(getApplicationContext()).setLastCheckIn(checkInTime);

        String requestBody = new RequestBuilder().build(info.token, center[0], center[1], info.ageSeconds, localTime, getApplicationContext());

        // CheckInTask is started from a new thread that is never joined, so this handler goes on
        // without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new CheckInTask(getApplicationContext(), false).execute(requestBody);
            }
        }).start();

        // Only the in-memory list is reset; the FSGeofenceSet preference written by
        // GeofenceBroadcastReceiver is not touched here.
        PendingGeofences.getInstance().geofences = null;
    }
}
