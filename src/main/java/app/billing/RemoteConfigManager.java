/*
 * Sets up Firebase Remote Config once per process and fetches its values. The static flag and
 * holder are shared by both methods. ensureDefaults applies default settings, loads defaults from
 * an XML resource of entry/key/value elements, and publishes a holder. fetchConfig calls
 * ensureDefaults, fetches remote values, activates them on success, and then passes a fresh holder
 * to the caller's callback.
 */
package app.billing;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import androidx.annotation.NonNull;

import br.com.eltara.free.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoteConfigManager {

    /**
     * Latest published holder. It is null until ensureDefaults first runs, and it is replaced
     * after each fetch.
     */
    public static RemoteConfigHolder instance;
    public static boolean initialized = false;

    public static class RemoteConfigHolder {
        public FirebaseRemoteConfig config;

        public RemoteConfigHolder(FirebaseRemoteConfig config) {
            this.config = config;
        }
    }

    public interface ConfigCallback {
        void onConfigReady(RemoteConfigHolder config);
    }

    /**
     * Does its work only while initialized is false, so repeated calls reuse the first setup.
     */
    public static void ensureDefaults() {
        if (!initialized) {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
            // The builder is given no options, so the library's default settings are applied, and
            // the returned task is not awaited.
            FirebaseRemoteConfigSettings settings = settingsBuilder.build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(settings);

            // Collect the key/value entries of the defaults XML resource.
            Context context = FirebaseApp.getInstance().getApplicationContext();
            // Collects defaults as string to string pairs. If the resources are missing or parsing
            // fails, only the entries read so far are kept.
            HashMap<String, Object> defaults = new HashMap<>();
            try {
                Resources resources = context.getResources();
                if (resources == null) {
                    Log.e("FirebaseRemoteConfig",
                            "Could not find the resources of the current context while trying to set defaults from an XML.");
                } else {
                    XmlResourceParser xml = resources.getXml(R.xml.remote_config_defaults);
                    int eventType = xml.getEventType();
                    String currentTag = null;
                    String key = null;
                    String value = null;
                    // Worked trace of an entry holding key "a" and value "b". START_TAG key sets
                    // currentTag, TEXT stores "a" as key, and END_TAG clears currentTag. The value
                    // element goes the same way. END_TAG entry then puts a→b and resets both. An
                    // entry missing its key or value is logged and skipped. A repeated key
                    // overwrites the earlier one.
                    for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                        if (eventType == XmlPullParser.START_TAG) {
                            currentTag = xml.getName();
                        } else if (eventType == XmlPullParser.END_TAG) {
                            if (xml.getName().equals("entry")) {
                                if (key != null && value != null) {
                                    defaults.put(key, value);
                                } else {
                                    Log.w("FirebaseRemoteConfig",
                                            "An entry in the defaults XML has an invalid key and/or value tag.");
                                }
                                key = null;
                                value = null;
                            }
                            // Clearing currentTag on every end tag keeps text outside a tag from
                            // being read as a key or value.
                            currentTag = null;
                        } else if (eventType == XmlPullParser.TEXT && currentTag != null) {
                            switch (currentTag) {
                                case "key":
                                    key = xml.getText();
                                    break;
                                case "value":
                                    value = xml.getText();
                                    break;
                                // Text inside any tag other than key or value is logged and
                                // ignored.
                                default:
                                    Log.w("FirebaseRemoteConfig",
                                            "Encountered an unexpected tag while parsing the defaults XML.");
                                    break;
                            }
                        }
                    }
                }
            } catch (XmlPullParserException | IOException e) {
                Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
            }

            // Runs even after a parse error, so whatever defaults were gathered are still applied.
            mFirebaseRemoteConfig.setDefaultsAsync(defaults);

            // Publishing the holder before any fetch lets readers use the defaults straight away.
            instance = new RemoteConfigHolder(mFirebaseRemoteConfig);
            initialized = true;
        }
    }

    /**
     * The callback must be non-null. It is invoked exactly once per call, on success or failure.
     */
    public static void fetchConfig(ConfigCallback callback) {
        ensureDefaults();
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i("INFO:", "mFirebaseRemoteConfig SUCESSO");
                    // Fetch succeeded; apply the fetched values.
                    mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> activateTask) {
                            instance = new RemoteConfigHolder(mFirebaseRemoteConfig);
                            callback.onConfigReady(instance);
                        }
                    });
                    // Returning here keeps the shared fallback lines below from invoking the
                    // callback a second time.
                    return;
                } else {
                    Log.i("INFO:", "mFirebaseRemoteConfig SEM SUCESSO");
                }
                // On fetch failure the callback still gets a holder, backed by the defaults or by
                // values activated earlier.
                instance = new RemoteConfigHolder(mFirebaseRemoteConfig);
                callback.onConfigReady(instance);
            }
        });
    }

}
