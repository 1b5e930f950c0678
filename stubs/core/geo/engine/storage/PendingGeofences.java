// Stand-in for core.geo.engine.storage.PendingGeofences of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.storage;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Stand-in for the FlowSense SDK core's list of dwelt-in geofences awaiting a check-in (its core is neither in the
 * tree nor a served package); written from its callers: GeofenceBroadcastReceiver fills it and persists it as
 * "FSGeofenceSet", the check-in jobs load it and clear it.
 */
public final class PendingGeofences {
    private static final PendingGeofences instance = new PendingGeofences();

    public ArrayList<String> geofences;

    public static PendingGeofences getInstance() {
        return instance;
    }

    /** The pending ids; after a restart of the process, the persisted ones. */
    public synchronized ArrayList<String> load(Context context) {
        if (geofences == null) {
            geofences = new ArrayList<>(PreferenceManager.getDefaultSharedPreferences(context)
                    .getStringSet("FSGeofenceSet", new HashSet<String>()));
        }
        return geofences;
    }
}
