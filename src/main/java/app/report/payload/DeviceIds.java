package app.report.payload;

import app.report.common.model.base.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This field is to identify the device.
 *
 */
public class DeviceIds implements JsonSerializable {
    /**
     * Defaults to empty so "androidid" is always written; org.json leaves out any other field here
     * that is still null.
     */
    public String androidId = "";

    public String pushToken;

    public String aaid;

    public String userId;

    /**
     * Get the JSON object
     *
     * @return JSON object
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject deviceIds = new JSONObject();
        deviceIds.put("androidid", androidId);
        deviceIds.put("pushtoken", pushToken);
        deviceIds.put("aaid", aaid);
        deviceIds.put("userid", userId);
        return deviceIds;
    }
}
