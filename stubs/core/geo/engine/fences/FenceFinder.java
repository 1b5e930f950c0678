// Stand-in for core.geo.engine.fences.FenceFinder of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.fences;

import android.content.Context;

import core.diagnostics.logging.Logger;
import core.geo.engine.storage.RegistrationStore;
import core.geo.engine.tracking.FenceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's fence lookup (its core is neither in the tree nor a served package);
 * written from its callers: resolves geofence ids to the stored fences.
 */
public final class FenceFinder {
    private final Context context;

    private FenceFinder(Context context) {
        this.context = context;
    }

    public static FenceFinder forContext(Context context) {
        return new FenceFinder(context);
    }

    /** The known fences among ids; ageSeconds is the longest dwell among them (how long ago it began). */
    public FenceInfo findFences(List<String> ids) {
        List<Fence> found = new ArrayList<>();
        long ageSeconds = 0;
        for (String id : ids) {
            String json = FenceSource.fences(context).getString(id, null);
            if (json == null) {
                continue;
            }
            try {
                Fence fence = new Fence(new JSONObject(json));
                found.add(fence);
                ageSeconds = Math.max(ageSeconds, fence.dwellMillis / 1000);
            } catch (JSONException e) {
                Logger.instance.logException(context, e);
            }
        }
        return new FenceInfo(found, ageSeconds, RegistrationStore.getInstance(context).getRegistrationId());
    }
}
