// Stand-in for core.geo.engine.tracking.FenceInfo of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.tracking;

import core.geo.engine.fences.Fence;

import java.util.List;

/**
 * Stand-in for the FlowSense SDK core's fence lookup result (its core is neither in the tree nor a served
 * package); written from its callers.
 */
public final class FenceInfo {
    public final List<Fence> fences;
    public final long ageSeconds;
    /** The registration the check-in is made for. */
    public final String token;

    public FenceInfo(List<Fence> fences, long ageSeconds, String token) {
        this.fences = fences;
        this.ageSeconds = ageSeconds;
        this.token = token;
    }
}
