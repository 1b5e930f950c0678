/*
 * Reacts to geofence transitions delivered as broadcasts and turns them into check-ins and
 * departures. Broadcasts whose packageName extra differs from this app's package are ignored, as
 * are erroring events and transitions other than dwell and exit. A dwell adds the fence ids to the
 * shared PendingGeofences list, persists them, and schedules a delayed check-in, through
 * CheckInScheduler on API 21 and above or through an alarm for CheckInAlarmIntent below. An exit
 * sends a departure only when RegistrationStore has a pending departure and the exited fences
 * include its current fence.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.fences.FenceFinder;
import core.geo.engine.fences.FenceSource;
import core.geo.engine.tracking.FenceCenter;
import core.geo.engine.storage.PendingGeofences;
import core.geo.engine.storage.RegistrationStore;
import core.geo.engine.tasks.DepartureTask;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONStringer;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.instance.log(1, "Geofence Broadcast");
        String packageName = context.getPackageName();
        String intentPackage = intent.getStringExtra("packageName");

        // A missing extra becomes an empty string, which cannot equal a package name, so the
        // broadcast is dropped.
        if (intentPackage == null) {
            intentPackage = "";
        }

        if (!packageName.equals(intentPackage)) {
            return;
        }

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

            ArrayList<String> geofenceIds = new ArrayList<>();
            for(Geofence fence : triggeringGeofences) {
                geofenceIds.add(fence.getRequestId());
            }

            String prefixText = null;

            if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                prefixText = "Entering ";
                PendingGeofences geofenceInstance = PendingGeofences.getInstance();

                // The check-in services null this list after each check-in, so the first dwell
                // after one starts a new list.
                if(geofenceInstance.geofences == null) {
                    geofenceInstance.geofences = new ArrayList<>();
                    Logger.instance.log(1, "Inside Geofences was null");
                }

                // Ids accumulate across dwell events until a check-in clears them; the list can
                // hold duplicates, while the HashSet written to FSGeofenceSet holds each id once.
                geofenceInstance.geofences.addAll(geofenceIds);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                HashSet<String> geofenceList = new HashSet<>();
                geofenceList.addAll(geofenceInstance.geofences);

                editor.putStringSet("FSGeofenceSet", geofenceList);
                editor.apply();

                if (android.os.Build.VERSION.SDK_INT >= 21)
                {
                    Logger.instance.log(1, "Android Version is >= Lollipop");
                    JobScheduler js = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // Job id 1578 is fixed, so scheduling again while a check-in job is pending
                    // replaces it and restarts the 30-second wait.
                    JobInfo.Builder builder = new JobInfo.Builder(1578, new ComponentName(context.getPackageName(), CheckInScheduler.class.getName()));

                    // The check-in runs no earlier than 30 s after the dwell; retries use a 30 s
                    // linear back-off (policy 0), and setPersisted keeps the job across reboots.
                    builder.setMinimumLatency(30000);
                    builder.setBackoffCriteria(30000, 0);
                    builder.setPersisted(true);

                    js.schedule(builder.build());
                    int resultCode = js.schedule(builder.build());
                    // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a
                    // result of 0 or less means the job was not scheduled.
                    if (resultCode <= 0) {
                        Log.e("AcmeGeoKit", "Failed to start checkin job scheduler");
                    }
                }
                else
                {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    Intent checkInIntent = new Intent(context, CheckInAlarmIntent.class);
                    // Request code 1578 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a
                    // new dwell replaces the earlier alarm instead of adding one.
                    PendingIntent checkInPendingIntent = PendingIntent.getService(context, 1578, checkInIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.SECOND, 3);

                    // Fires 3 s plus 30 s after now, so about 33 s after the dwell, waking the
                    // device if needed.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 30000, checkInPendingIntent);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    {
                        alarmManager.setExactAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 30000, checkInPendingIntent );
                    }
                }
            } else if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                prefixText = "Exiting ";
                RegistrationStore registrationStore = RegistrationStore.getInstance(context.getApplicationContext());
                String currentFence = registrationStore.getCurrentFence();

                // A departure goes out only when one is pending and one of the exited ids equals
                // the stored current fence; break stops after the first match, so one event sends
                // at most one departure.
                if(registrationStore.hasPendingDeparture()) {
                    for (String fence : geofenceIds) {
                        if (currentFence.equals(fence)) {
                            // Removing pending departure flag
                            registrationStore.setPendingDeparture(false);
                            // The flag and the last check-in are cleared before the request is
                            // built, so they stay cleared even if the try block below fails.
                            registrationStore.setLastCheckIn(0);

                            String jsonBodyStr = "";
                            try {
                                // The centre is taken from all exited fences, not only the current
                                // one; if FenceFinder yields nothing usable the exception is
                                // caught below and no departure is sent.
                                double[] center = FenceCenter.computeCenter(FenceFinder.forContext(FenceSource.resolveContext(context.getApplicationContext())).findFences(geofenceIds).fences);
                                Date date;
                                date = new Date(System.currentTimeMillis());
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                                sdf.setTimeZone(TimeZone.getDefault());
                                String latStr = String.valueOf(center[0]);
                                String lonStr = String.valueOf(center[1]);

                                // Round-tripping through the formatter drops milliseconds and
                                // yields the local time with its numeric offset.
                                Date d = sdf.parse(sdf.format(date));
                                String timeIso8601 = sdf.format(d);

                                JSONStringer jsonStringer = new JSONStringer();
                                try {
                                    // lat and lon are sent as JSON strings, not numbers; if
                                    // building the object fails, jsonBodyStr stays empty and
                                    // DepartureTask is still started with it.
                                    jsonStringer.object().key("lat").value(String.valueOf(latStr))
                                            .key("lon").value(String.valueOf(lonStr))
                                            .key("timestamp").value(timeIso8601).endObject();
                                    jsonBodyStr = jsonStringer.toString();
                                } catch (Exception e) {
                                    Log.e("AcmeGeoKit", e.toString());
                                }
                                new DepartureTask(jsonBodyStr, context, false).execute();

                                if (registrationStore.getCurrentFence().equals("home")) {
                                    context.getApplicationContext();
                                } else if (registrationStore.getCurrentFence().equals("work")) {
                                    context.getApplicationContext();
                                }
                            } catch (Exception e) {
                                Logger.instance.logException(context, e);
                                Log.e("AcmeGeoKit", "Could not send departure" + e.toString());
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }

            // Exit events are logged here even when no departure was sent.
            Logger.instance.log(1, prefixText + TextUtils.join(", ", geofenceIds));
        }
    }
}
