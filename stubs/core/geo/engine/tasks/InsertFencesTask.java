// Stand-in for core.geo.engine.tasks.InsertFencesTask of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.tasks;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.fences.Fence;
import core.geo.engine.fences.FenceSource;
import core.geo.engine.requests.FlowsenseServer;
import core.geo.engine.storage.RegistrationStore;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.torromex.flowsensesdk.LocationService.GeofenceBroadcastReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's fence download (its core is neither in the tree nor a served package);
 * written from its callers: fetches the server's fences, stores them and registers them as geofences whose
 * DWELL and EXIT reach GeofenceBroadcastReceiver (tagged with the package name); notes the day in
 * "FSLastModifiedInsert".
 */
public class InsertFencesTask {
    private final Context context;

    public InsertFencesTask(Context context) {
        this.context = context;
    }

    public void execute() {
        try {
            JSONArray fences = FlowsenseServer.post(context, "fences", new JSONObject()
                    .put("token", RegistrationStore.getInstance(context).getRegistrationId()).toString()).getJSONArray("fences");
            SharedPreferences.Editor store = FenceSource.fences(context).edit();
            GeofencingRequest.Builder request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
            for (int i = 0; i < fences.length(); i++) {
                Fence fence = new Fence(fences.getJSONObject(i));
                store.putString(fence.id, fences.getJSONObject(i).toString());
                request.addGeofence(new Geofence.Builder().setRequestId(fence.id)
                        .setCircularRegion(fence.lat, fence.lon, fence.radius)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setLoiteringDelay(fence.dwellMillis).setExpirationDuration(Geofence.NEVER_EXPIRE).build());
            }
            store.apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong("FSLastModifiedInsert", System.currentTimeMillis()).apply();
            if (fences.length() > 0) {
                Intent intent = new Intent(context, GeofenceBroadcastReceiver.class)
                        .putExtra("packageName", context.getPackageName());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1577, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                LocationServices.getGeofencingClient(context).addGeofences(request.build(), pendingIntent);
            }
        } catch (Exception e) {
            Logger.instance.logException(context, e);
        }
    }
}
