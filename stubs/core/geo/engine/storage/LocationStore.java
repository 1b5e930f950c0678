// Stand-in for core.geo.engine.storage.LocationStore of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.storage;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

import java.util.List;

/**
 * Stand-in for the FlowSense SDK core's last-location holder (its core is neither in the tree nor a served
 * package); written from its callers: the last fix, the enabled location sources and the network a fix came over.
 */
public final class LocationStore {
    private static final LocationStore instance = new LocationStore();

    public String latitude;
    public String longitude;
    public float accuracy;
    public long time;

    public static LocationStore getInstance() {
        return instance;
    }

    /** The first enabled location provider, "none" when there is none. */
    public String getFirstSource(Context context) {
        return source(context, 0);
    }

    public String getSecondSource(Context context) {
        return source(context, 1);
    }

    private String source(Context context, int index) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager == null ? null : manager.getProviders(true);
        return providers != null && providers.size() > index ? providers.get(index) : "none";
    }

    /** The network a network-provider fix is made from ("WIFI", "MOBILE"...), "none" when offline. */
    public String getProvider(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected() ? network.getTypeName() : "none";
    }

    public void saveTime(long time, Context context) {
        this.time = time;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("FSLocationTime", time).apply();
    }
}
