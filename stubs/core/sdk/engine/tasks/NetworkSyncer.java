// Stand-in for core.sdk.engine.tasks.NetworkSyncer of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.sdk.engine.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.tasks.CheckInTask;
import core.geo.engine.tasks.DepartureTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the FlowSense SDK core's offline queue (its core is neither in the tree nor a served package);
 * written from its callers: check-ins and departures that found no network are kept ("FSPendingRequests") and
 * sent again on sync.
 */
public class NetworkSyncer {
    public static synchronized void keep(Context context, String path, String body) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            JSONArray pending = new JSONArray(prefs.getString("FSPendingRequests", "[]"));
            pending.put(new JSONArray().put(path).put(body));
            prefs.edit().putString("FSPendingRequests", pending.toString()).apply();
        } catch (JSONException e) {
            Logger.instance.logException(context, e);
        }
    }

    public void sync(Context context) {
        JSONArray pending;
        synchronized (NetworkSyncer.class) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                pending = new JSONArray(prefs.getString("FSPendingRequests", "[]"));
            } catch (JSONException e) {
                pending = new JSONArray();
            }
            prefs.edit().remove("FSPendingRequests").apply();
        }
        for (int i = 0; i < pending.length(); i++) {
            String path = pending.optJSONArray(i).optString(0);
            String body = pending.optJSONArray(i).optString(1);
            if (path.equals("checkin")) {
                new CheckInTask(context, true).execute(body);
            } else {
                new DepartureTask(body, context, true).execute();
            }
        }
    }
}
