/*
 * Work item that either registers the user or refreshes location: with no stored registration id
 * it calls UserRegistrar.register, otherwise it asks the LocationTracker singleton to refresh
 * using the application context.
 */
package com.torromex.flowsensesdk.LocationService;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import core.diagnostics.logging.Logger;
import core.geo.engine.tracking.LocationTracker;
import core.geo.engine.tracking.UserRegistrar;
import core.geo.engine.storage.RegistrationStore;

public class JobIntent extends JobIntentService {
    /**
     * JobIntentService job id for enqueuing this work; GetGeofencesJobIntent.JOB_ID has the same
     * value.
     */
    public static final int JOB_ID = 0;

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Logger.instance.log(1, "JobIntent");
        // Check if the user is registered
        if(RegistrationStore.getInstance(getApplicationContext()).getRegistrationId() == null) {
            Log.i("AcmeGeoKit", "User not registered, calling registration");
            UserRegistrar.getInstance(getApplicationContext()).register();
        } else {
            // Location Tracker to retrieve location
            LocationTracker.getInstance().refresh(getApplicationContext());
        }
    }
}
