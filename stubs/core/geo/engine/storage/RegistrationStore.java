// Stand-in for core.geo.engine.storage.RegistrationStore of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.UUID;

/**
 * Stand-in for the FlowSense SDK core's registration store (its core is neither in the tree nor a served
 * package); written from its callers: the device's registration, kept in the default preferences ("FS*" keys).
 */
public final class RegistrationStore {
    private final SharedPreferences prefs;

    private RegistrationStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static RegistrationStore getInstance(Context context) {
        return new RegistrationStore(context);
    }

    /** The id the server gave this device, null while it is not registered. */
    public String getRegistrationId() {
        return prefs.getString("FSRegistrationId", null);
    }

    /** Stores a registration and the SDK version that made it. */
    public void setRegistration(String registrationId, String sdkVersion) {
        prefs.edit().putString("FSRegistrationId", registrationId).putString("FSSdkVersion", sdkVersion).apply();
    }

    /** This install's own id, made on first use. */
    public String getDeviceId() {
        String deviceId = prefs.getString("FSDeviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("FSDeviceId", deviceId).apply();
        }
        return deviceId;
    }

    /** The app's key with the service (a setting), null when unset. */
    public String getAppKey() {
        return prefs.getString("FSAppKey", null);
    }

    /** The SDK version of the last registration, "" before any. */
    public String getSdkVersion() {
        return prefs.getString("FSSdkVersion", "");
    }

    public void setLastCheckIn(long time) {
        prefs.edit().putLong("FSLastCheckIn", time).apply();
    }

    /** The fence of the last check-in, "" when none. */
    public String getCurrentFence() {
        return prefs.getString("FSCurrentFence", "");
    }

    public void setCurrentFence(String fence) {
        prefs.edit().putString("FSCurrentFence", fence).apply();
    }

    public boolean hasPendingDeparture() {
        return prefs.getBoolean("FSPendingDeparture", false);
    }

    public void setPendingDeparture(boolean pending) {
        prefs.edit().putBoolean("FSPendingDeparture", pending).apply();
    }
}
