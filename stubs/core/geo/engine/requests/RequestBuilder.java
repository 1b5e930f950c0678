// Stand-in for core.geo.engine.requests.RequestBuilder of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.requests;

import android.content.Context;

import core.geo.engine.storage.RegistrationStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's check-in request builder (its core is neither in the tree nor a served
 * package); written from its callers: the JSON body of a check-in.
 */
public class RequestBuilder {
    public String build(String token, double lat, double lon, long ageSeconds, String localTime, Context context) {
        try {
            return new JSONObject().put("token", token)
                    .put("device", RegistrationStore.getInstance(context).getDeviceId())
                    .put("lat", lat).put("lon", lon).put("age", ageSeconds)
                    .put("timestamp", localTime).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
