/*
 * Refreshes geofence data from the server at most once a calendar day, through a chain of early
 * returns. It runs only when today's date differs from the stored last-insert or last-delete date
 * and a registration id exists. The first qualifying run picks a random moment within the next
 * four hours and stores it as FSMustUpdateAt; later runs wait until that moment and a Wi-Fi
 * connection. Then it starts the insert and/or delete tasks, fetches config and resets
 * FSMustUpdateAt to 0 for the next day.
 */
package com.torromex.flowsensesdk.LocationService;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.storage.RegistrationStore;
import core.geo.engine.tasks.ConfigFetcher;
import core.geo.engine.tasks.DeleteFencesTask;
import core.geo.engine.tasks.InsertFencesTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetGeofencesJobIntent extends JobIntentService {
    public static final int JOB_ID = 0;

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sp.edit();

            // Geofences are refreshed at most once a day
            long lastModInsert = sp.getLong("FSLastModifiedInsert", 0);
            // An absent timestamp reads as 0, which formats as the epoch day in the default time
            // zone, so a fresh install always differs from today.
            long lastModDelete = sp.getLong("FSLastModifiedDelete", 0);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            Date dateInsert = new Date(lastModInsert);
            Date dateDelete = new Date(lastModDelete);
            String checkDate = formatter.format(date);
            String fechaInsert = formatter.format(dateInsert);
            String fechaDelete = formatter.format(dateDelete);

            // Dates are compared as yyyy-MM-dd strings in the device time zone; the last-modified
            // values are only read here, not written.
            boolean shouldAskServerForGeofences = !checkDate.equals(fechaInsert) || !checkDate.equals(fechaDelete);
            if(!shouldAskServerForGeofences) {
                return;
            }

            boolean isInstallValid = RegistrationStore.getInstance(getApplicationContext()).getRegistrationId() != null;
            if(!isInstallValid) {
                return;
            }

            long mustUpdateAt = sp.getLong("FSMustUpdateAt", 0);
            // 1st call. Setting update time within the next four hours
            if(mustUpdateAt == 0) {
                Logger.instance.log(1, "Setting mustUpdateAt");
                // Math.random() is below 1, so the offset is 0 to 14,400,000 ms, at most four
                // hours; storing it keeps later runs aiming at the same moment.
                mustUpdateAt = new Date().getTime() + (int)(Math.random() * 1.4400001E07);
                editor.putLong("FSMustUpdateAt", mustUpdateAt);
                editor.apply();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String msg = "Must update Geofences at: " + dateFormat.format(new Date(mustUpdateAt));
                Logger.instance.log(1, msg);
            }

            // Checking if geofence update need to run
            if(date.getTime() < mustUpdateAt) {
                return;
            }

            Logger.instance.log(1, "Should update geofences, check Internet conn");

            NetworkInfo networkInfo = null;
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }

            // Only an active, connected Wi-Fi network lets the refresh go on; mobile data or no
            // network returns and leaves FSMustUpdateAt set, so a later run retries.
            boolean isConnectedViaWifi = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            if(!isConnectedViaWifi) {
                return;
            }

            Logger.instance.log(1, "Connected to Internet, update data");

            // In case it is a different day than the last insert, will update geofencing data
            boolean isDifferentInsertDate = !checkDate.equals(fechaInsert);
            if(isDifferentInsertDate) {
                new InsertFencesTask(getApplicationContext()).execute();
            }

            // In case it is a different day than the last delete, will run the deletion task
            boolean deletionNecessary = !checkDate.equals(fechaDelete);
            if(deletionNecessary) {
                new DeleteFencesTask(getApplicationContext()).execute();
            }

            new ConfigFetcher().fetch(getApplicationContext());

            // Zero means no moment has been chosen, so the next day's first qualifying run draws a
            // new random time.
            editor.putLong("FSMustUpdateAt", 0);
            editor.apply();

        } catch (Exception e) {
            // Any exception ends the run here; String.valueOf turns a null message into "null".
            Log.e("AcmeGeoKit", String.valueOf(e.getMessage()));
        }
    }
}
