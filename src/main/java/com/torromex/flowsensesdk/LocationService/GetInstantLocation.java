/*
 * Service that takes one network-provider location fix and feeds it into the SDK. onStartCommand
 * records whether the start came from a push and, if fine or coarse location permission is held,
 * registers the listener built in onCreate for updates with no minimum time or distance. The first
 * fix is written to preferences and the LocationStore singleton, passed to LocationProcessor
 * unless it looks mocked or implausibly high, and reported as a requestedLocation event for push
 * starts; then the listener is removed and the service stops itself.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.events.EventTracker;
import core.geo.engine.storage.LocationStore;
import core.geo.engine.processing.LocationProcessor;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GetInstantLocation extends Service {
    public LocationManager locationManager;
    public LocationListener locationListener;
    /**
     * Set on each start command and read when the fix arrives, so a later start before the fix
     * overwrites it.
     */
    public boolean fromPush = false;

    /**
     * Below API 23 permissions are granted at install, so this returns PERMISSION_GRANTED (0)
     * without checking; callers compare the result with 0.
     */
    public final int hasPermission(Context context, String permission) {
        return android.os.Build.VERSION.SDK_INT >= 23 ? context.checkPermission(permission, Process.myPid(), Process.myUid()) : PackageManager.PERMISSION_GRANTED;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        Logger.instance.log(1, "Requesting instant location");

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Called when a new location is found by the network location provider.
                // Get Updates
                String loc_lat = String.valueOf(location.getLatitude());
                String loc_long = String.valueOf(location.getLongitude());
                double loc_alt = location.getAltitude();
                boolean isMock = location.isFromMockProvider();

                LocationStore ls = LocationStore.getInstance();

                List<String> reqParams = Arrays.asList(ls.getFirstSource(getApplicationContext()),
                        ls.getSecondSource(getApplicationContext()),
                        ls.getProvider(getApplicationContext()));

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // Coordinates are stored as decimal strings, both in FSLocationLat/FSLocationLon
                // and on the shared LocationStore instance that is passed to process below.
                editor.putString("FSLocationLat", loc_lat); editor.apply();
                ls.latitude = loc_lat;

                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                editor = prefs.edit();
                editor.putString("FSLocationLon", loc_long); editor.apply();
                ls.longitude = loc_long;

                ls.saveTime(location.getTime(), getApplicationContext());
                Long timestamp = location.getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US); // 24 hrs format
                String dateFormatted = formatter.format(timestamp);

                long timeInMillis = location.getTime();
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                editor = prefs.edit();
                editor.putLong("FSLocationLongTime", timeInMillis); editor.apply();

                ls.accuracy = location.getAccuracy();

                String msg = "Got location from " + ls.getProvider(getApplicationContext());
                Logger.instance.log(1, msg);

                boolean shouldProcess = true;

                // A fix is skipped when it is from a mock provider or its altitude is 5,500 m or
                // more (a NaN altitude also fails the < test), unless FSAllowMockLocation is true;
                // the stored values above are updated either way.
                if ((isMock || !(loc_alt < 5500.0))
                        && !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("FSAllowMockLocation", false)) {
                    shouldProcess = false;
                }

                if (shouldProcess) {
                    LocationProcessor.getInstance(getApplicationContext()).process(ls, 50, 0.51f);
                }

                if (fromPush) {
                    HashMap<String, String> loc = new HashMap<>();
                    loc.put("lat", loc_lat); loc.put("lon", loc_long);
                    new EventTracker().track(getApplicationContext(), "requestedLocation", loc);
                }

                // Remove the listener you previously added
                locationManager.removeUpdates(locationListener);
                // Removing the listener after the first fix makes this a one-shot request, and
                // stopSelf ends the service, which then runs onDestroy.
                GetInstantLocation.this.stopSelf();
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            // Opens the system location settings as a new task, since a Service has no activity
            // task of its own.
            public void onProviderDisabled(String provider) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // locationManager is only set in onStartCommand, so it is null if the service is destroyed
        // before any start.
        if(locationManager != null)
        {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        fromPush = intent.getBooleanExtra("isFromPush", false);
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        boolean allowedLocation = hasPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") == 0
                || hasPermission(getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION") == 0;

        if(allowedLocation) {
            // Only the network provider is used; no GPS request is made.
            String locationProvider = LocationManager.NETWORK_PROVIDER;
            // Register the listener with the Location Manager to receive location updates
            locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
        }

        super.onStartCommand(intent,flags,startId);
        // A killed request is not recreated (a sticky restart would come with a null intent).
        return START_NOT_STICKY;
    }
}
