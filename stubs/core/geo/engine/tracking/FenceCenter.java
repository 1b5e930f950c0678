// Stand-in for core.geo.engine.tracking.FenceCenter of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.tracking;

import core.geo.engine.fences.Fence;

import java.util.List;

/**
 * Stand-in for the FlowSense SDK core's fence centre (its core is neither in the tree nor a served package);
 * written from its callers: the mean latitude and longitude of the fences.
 */
public final class FenceCenter {
    public static double[] computeCenter(List<Fence> fences) {
        double lat = 0;
        double lon = 0;
        for (Fence fence : fences) {
            lat += fence.lat;
            lon += fence.lon;
        }
        return new double[]{lat / fences.size(), lon / fences.size()};
    }
}
