/*
 * Serializes device and app details into one JSON object. It combines fields set on this instance,
 * fields inherited from BaseInfo, and values read from android.os.Build at call time. Display
 * details are added only when displayInfo is set.
 */
package app.report.payload;

import android.os.Build;

import app.report.common.model.config.DisplayInfo;
import app.report.common.model.base.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This device obj contains device specific info such as rom version etc.
 *
 */
public class DeviceInfo extends BaseInfo {
    public DisplayInfo displayInfo;

    public String romVersion;

    public String terminalName;


    /**
     * Get the JSON object
     *
     * @return JSON object
     */
    @Override()
    public JSONObject toJson() throws JSONException {
        JSONObject device = new JSONObject();
        // org.json's put with a null value removes the key, so unset fields such as romVersion are
        // left out rather than written as null.
        device.put("_rom_ver", romVersion);
        device.put("_emui_ver", emuiVersion);
        device.put("_model", Build.MODEL);
        device.put("_package_name", packageName);
        device.put("_app_ver", appVersion);
        // Library name, version and OS name are fixed literals, not fields.
        device.put("_lib_ver", "4.0.3.300");

        device.put("_channel", channel);
        device.put("_lib_name", "hianalytics");
        device.put("_terminal_name", terminalName);

        device.put("_os", "android");
        device.put("_os_ver", Build.VERSION.RELEASE);
        // Without displayInfo, the language, manufacturer and screen size keys are absent.
        if (displayInfo != null) {
            device.put("_sys_language", displayInfo.language);
            device.put("_manufacturer", displayInfo.manufacturer);
            device.put("_screen_height", displayInfo.screenHeight);
            device.put("_screen_width", displayInfo.screenWidth);
        }

        return device;
    }
}
