/*
 * JobIntentService version of the dwell check-in, enqueued by CheckInScheduler on API 21 and
 * above. It loads pending geofence ids and returns early when none are pending or FenceFinder
 * finds no fences. It then computes the fences' centre, back-dates the check-in by the reported
 * age, stores that time as the last check-in, builds the request with RequestBuilder and runs
 * CheckInTask on this worker thread before clearing the in-memory pending list.
 */
package com.torromex.flowsensesdk.LocationService;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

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

public class CheckInJobIntent extends JobIntentService {
    @Override
    public void onHandleWork(@NonNull Intent intent) {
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

        // With ageSeconds 45, the check-in time is 45,000 ms before now; this same value is saved
        // as the last check-in below.
        long checkInTime = System.currentTimeMillis() - (info.ageSeconds * 1000);
        Date checkInDate = new Date(checkInTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

        sdf.setTimeZone(TimeZone.getDefault());
        Date date = null;
        String localTime = "";

        try {
            // A failed format or parse leaves localTime empty; the check-in is still sent.
            date = sdf.parse(sdf.format(checkInDate));
            localTime = sdf.format(date);
        } catch (Exception e) {
            Logger.instance.logException(getApplicationContext(), e);
            Log.e("AcmeGeoKit", e.toString());
        }

        RegistrationStore.getInstance(getApplicationContext()).setLastCheckIn(checkInTime);

        String requestBody = new RequestBuilder().build(info.token, center[0], center[1], info.ageSeconds, localTime, getApplicationContext());

        new CheckInTask(getApplicationContext(), false).execute(requestBody);

        PendingGeofences.getInstance().geofences = null;
    }
}
