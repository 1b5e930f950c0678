/*
 * Builds the header JSON for a service request from its string fields. It adds fixed
 * protocol_version and compress_mode values of "1".
 */
package app.report.payload;

import app.report.common.model.base.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServiceRequestInfo contains the header info of a service request.
 *
 */
public class ServiceRequestInfo implements JsonSerializable {
    public String serviceTag;

    public String productId;

    public String appId;

    public String chifer;

    public String timestamp;

    public String serviceId;

    public String requestId;

    /**
     * Get the JSON object
     *
     * @return JSON object
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject global = new JSONObject();
        global.put("protocol_version", "1");
        global.put("compress_mode", "1");
        // Any field left null is omitted, because org.json's put with a null value removes the
        // key.
        global.put("serviceid", serviceId);
        global.put("appid", appId);
        global.put("chifer", chifer);
        global.put("timestamp", timestamp);
        global.put("servicetag", serviceTag);
        global.put("requestid", requestId);
        global.put("productid", productId);

        return global;
    }
}
