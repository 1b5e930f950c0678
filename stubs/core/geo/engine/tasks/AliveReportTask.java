// Stand-in for core.geo.engine.tasks.AliveReportTask of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.tasks;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.requests.FlowsenseServer;
import core.geo.engine.storage.RegistrationStore;

import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's daily state report (its core is neither in the tree nor a served
 * package); written from its callers: reports the location permission and the last fix to the server.
 */
public class AliveReportTask {
    private final Context context;

    public AliveReportTask(Context context) {
        this.context = context;
    }

    public void execute() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            JSONObject report = new JSONObject()
                    .put("device", RegistrationStore.getInstance(context).getDeviceId())
                    .put("locationPermission", ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    .put("lat", prefs.getString("FSLocationLat", null)).put("lon", prefs.getString("FSLocationLon", null))
                    .put("locationTime", prefs.getLong("FSLocationLongTime", 0));
            FlowsenseServer.post(context, "alive/report", report.toString());
        } catch (Exception e) {
            Logger.instance.logException(context, e);
        }
    }
}
