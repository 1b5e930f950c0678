// Stand-in for core.geo.engine.processing.LocationProcessor of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.processing;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.requests.FlowsenseServer;
import core.geo.engine.storage.LocationStore;
import core.geo.engine.storage.RegistrationStore;

import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's location processing (its core is neither in the tree nor a served
 * package); written from its callers: reports a fix to the server when it lies at least minMeters from the last
 * reported one or minHours after it.
 */
public final class LocationProcessor {
    private final Context context;

    private LocationProcessor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationProcessor getInstance(Context context) {
        return new LocationProcessor(context);
    }

    public void process(LocationStore location, int minMeters, float minHours) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        double lat = Double.parseDouble(location.latitude);
        double lon = Double.parseDouble(location.longitude);
        long lastTime = prefs.getLong("FSReportedTime", 0);
        float[] distance = new float[1];
        Location.distanceBetween(lat, lon, Double.parseDouble(prefs.getString("FSReportedLat", "0")),
                Double.parseDouble(prefs.getString("FSReportedLon", "0")), distance);
        if (lastTime != 0 && distance[0] < minMeters && location.time - lastTime < minHours * 3600000L) {
            return;
        }
        try {
            FlowsenseServer.post(context, "location", new JSONObject()
                    .put("device", RegistrationStore.getInstance(context).getDeviceId()).put("lat", lat).put("lon", lon)
                    .put("accuracy", location.accuracy).put("time", location.time).toString());
            prefs.edit().putString("FSReportedLat", location.latitude).putString("FSReportedLon", location.longitude)
                    .putLong("FSReportedTime", location.time).apply();
        } catch (Exception e) {
            Logger.instance.logException(context, e);
        }
    }
}
