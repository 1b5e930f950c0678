// Stand-in for core.geo.engine.requests.FlowsenseServer of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.requests;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import sdk.flowsense.core.config.SdkConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK's backend: a plain in-process server, no network. Its address is a setting
 * (preference "FSServerUrl", else SdkConfig.serverUrl) and is only logged. Without a connected network a request
 * fails with an IOException, as it would on a device. It registers devices with a new id, keeps what it receives,
 * hands out the fences it holds (none until some are added) and tells which fence a check-in falls in.
 */
public final class FlowsenseServer {
    /** Requests received, as "path body", oldest first. */
    public static final List<String> received = new ArrayList<>();
    /** The fences it hands out: objects {id, lat, lon, radius, dwell (ms)}. */
    public static JSONArray fences = new JSONArray();
    /** Ids of the fences it has withdrawn. */
    public static JSONArray deletedFences = new JSONArray();
    /** Whether it tells the SDK to stay off. */
    public static boolean disabled;

    /** Sends a JSON body to path; ctx (null: no context at hand) gives the network state and the address. */
    public static synchronized JSONObject post(Context ctx, String path, String body) throws IOException {
        String url = SdkConfig.getInstance().serverUrl;
        if (ctx != null) {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                throw new IOException("No network for " + path);
            }
            url = PreferenceManager.getDefaultSharedPreferences(ctx).getString("FSServerUrl", url);
        }
        Logger.instance.log(1, "POST " + url + path + " " + body);
        received.add(path + " " + body);
        JSONObject reply = new JSONObject();
        try {
            switch (path) {
                case "register": reply.put("id", UUID.randomUUID().toString()); break;
                case "fences": reply.put("fences", fences); break;
                case "fences/deleted": reply.put("ids", deletedFences); break;
                case "config": reply.put("disabled", disabled); break;
                case "checkin":
                    JSONObject checkIn = new JSONObject(body);
                    reply.putOpt("fence", fenceAt(checkIn.getDouble("lat"), checkIn.getDouble("lon")));
                    break;
                default: reply.put("status", "ok");
            }
        } catch (JSONException e) {
            throw new IOException("Bad request to " + path, e);
        }
        return reply;
    }

    private static String fenceAt(double lat, double lon) throws JSONException {
        float[] distance = new float[1];
        for (int i = 0; i < fences.length(); i++) {
            JSONObject fence = fences.getJSONObject(i);
            Location.distanceBetween(lat, lon, fence.getDouble("lat"), fence.getDouble("lon"), distance);
            if (distance[0] <= fence.getDouble("radius")) {
                return fence.getString("id");
            }
        }
        return null;
    }
}
