// Stand-in for core.geo.engine.tasks.ConfigFetcher of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.geo.engine.tasks;

import android.content.Context;

import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.requests.FlowsenseServer;

/**
 * Stand-in for the FlowSense SDK core's remote configuration (its core is neither in the tree nor a served
 * package); written from its callers: whether the server has turned the SDK off ("FSConfigDisabled").
 */
public class ConfigFetcher {
    public static boolean isDisabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FSConfigDisabled", false);
    }

    public void fetch(Context context) {
        try {
            boolean disabled = FlowsenseServer.post(context, "config", "{}").getBoolean("disabled");
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("FSConfigDisabled", disabled).apply();
        } catch (Exception e) {
            Logger.instance.logException(context, e);
        }
    }
}
