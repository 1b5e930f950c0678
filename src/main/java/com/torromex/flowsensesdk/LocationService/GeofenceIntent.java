/*
 * Reads a geofencing event from the service intent and only logs it: errors and transitions other
 * than dwell and exit are reported to logcat, and for dwell or exit the triggering fence request
 * ids are logged with an "Entering " or "Exiting " prefix. It changes no stored state and
 * schedules nothing, unlike GeofenceBroadcastReceiver, which handles the same two transitions.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import core.diagnostics.logging.Logger;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

public class GeofenceIntent extends IntentService {
    public GeofenceIntent() {
        super("GeofenceIntent");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        Logger.instance.log(1, "GEOFENCE INTENT SERVICE");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError())
        {
            Log.e("AcmeGeoKit", "Error at reading geofencing event");
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        if (geofenceTransition != Geofence.GEOFENCE_TRANSITION_DWELL
                && geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT)
        {
            Log.e("AcmeGeoKit", "Transition is not of interest");
        } else {
            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            // One event can cover several fences, so all their request ids are collected and
            // joined with commas in the log line.
            ArrayList<String> geofenceIds = new ArrayList<>();
            for(Geofence fence : triggeringGeofences) {
                geofenceIds.add(fence.getRequestId());
            }

            String prefixText = null;

            if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                prefixText = "Entering ";
            } else if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                prefixText = "Exiting ";
            }

            Logger.instance.log(1, prefixText + TextUtils.join(", ", geofenceIds));
        }
    }
}
