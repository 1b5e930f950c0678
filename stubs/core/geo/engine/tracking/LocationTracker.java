// Stand-in for core.geo.engine.tracking.LocationTracker of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.tracking;

import android.content.Context;
import android.content.Intent;

import com.torromex.flowsensesdk.LocationService.GetInstantLocation;

/**
 * Stand-in for the FlowSense SDK core's location tracker (its core is neither in the tree nor a served package);
 * written from its callers: a refresh asks GetInstantLocation for one fix.
 */
public final class LocationTracker {
    private static final LocationTracker instance = new LocationTracker();

    public static LocationTracker getInstance() {
        return instance;
    }

    public void refresh(Context context) {
        context.startService(new Intent(context, GetInstantLocation.class));
    }
}
