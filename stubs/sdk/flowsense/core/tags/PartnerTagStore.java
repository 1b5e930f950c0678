// Stand-in for sdk.flowsense.core.tags.PartnerTagStore of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package sdk.flowsense.core.tags;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's partner tags (its core is neither in the tree nor a served package);
 * written from its callers: named on/off tags, kept as JSON in "FSPartnerTags".
 */
public class PartnerTagStore {
    private final SharedPreferences prefs;
    private final JSONObject tags;

    public PartnerTagStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject stored;
        try {
            stored = new JSONObject(prefs.getString("FSPartnerTags", "{}"));
        } catch (JSONException e) {
            stored = new JSONObject();
        }
        tags = stored;
    }

    public void setTag(String tag, boolean value) {
        try {
            tags.put(tag, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void save() {
        prefs.edit().putString("FSPartnerTags", tags.toString()).apply();
    }
}
