// Stand-in for core.geo.engine.fences.FenceSource of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.fences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the FlowSense SDK core's fence storage (its core is neither in the tree nor a served package);
 * written from its callers: where the fences from the server are kept (preferences "FSFences", id to JSON).
 */
public final class FenceSource {
    /** The context the fences are stored under. */
    public static Context resolveContext(Context context) {
        return context.getApplicationContext();
    }

    public static SharedPreferences fences(Context context) {
        return resolveContext(context).getSharedPreferences("FSFences", Context.MODE_PRIVATE);
    }
}
