// Stand-in for core.geo.engine.tasks.DeleteFencesTask of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.fences.FenceSource;
import core.geo.engine.requests.FlowsenseServer;
import core.geo.engine.storage.RegistrationStore;

import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's fence removal (its core is neither in the tree nor a served package);
 * written from its callers: drops the fences the server has withdrawn, here and as geofences; notes the day in
 * "FSLastModifiedDelete".
 */
public class DeleteFencesTask {
    private final Context context;

    public DeleteFencesTask(Context context) {
        this.context = context;
    }

    public void execute() {
        try {
            JSONArray ids = FlowsenseServer.post(context, "fences/deleted", new JSONObject()
                    .put("token", RegistrationStore.getInstance(context).getRegistrationId()).toString()).getJSONArray("ids");
            SharedPreferences.Editor store = FenceSource.fences(context).edit();
            List<String> removed = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                store.remove(ids.getString(i));
                removed.add(ids.getString(i));
            }
            store.apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong("FSLastModifiedDelete", System.currentTimeMillis()).apply();
            if (!removed.isEmpty()) {
                LocationServices.getGeofencingClient(context).removeGeofences(removed);
            }
        } catch (Exception e) {
            Logger.instance.logException(context, e);
        }
    }
}
