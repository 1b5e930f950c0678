// Stand-in for core.geo.engine.fences.Fence of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.fences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's fence (its core is neither in the tree nor a served package), needed by
 * FenceFinder and FenceCenter: a circle the server hands out and the time one must stay in it.
 */
public final class Fence {
    public final String id;
    public final double lat;
    public final double lon;
    public final float radius;
    public final int dwellMillis;

    public Fence(JSONObject json) throws JSONException {
        id = json.getString("id");
        lat = json.getDouble("lat");
        lon = json.getDouble("lon");
        radius = (float) json.getDouble("radius");
        dwellMillis = json.optInt("dwell", 0);
    }
}
