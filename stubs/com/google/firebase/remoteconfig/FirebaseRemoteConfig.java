// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Remote Config, not served on Maven Central):
// this machine has no Remote Config server, so a fetch completes with no parameters and the values are the app's
// in-app defaults. Typed getters read a value as Remote Config does ("true", "1", "yes", "on"... are true;
// a value that is not a number reads as 0; a missing key reads as false, 0 or "").
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    /** Values of the last activated fetch. */
    private final Map<String, String> active = new HashMap<>();
    /** Values of the last fetch, not yet activated. */
    private Map<String, String> fetched;

    private FirebaseRemoteConfig() {
    }

    @NonNull
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    @NonNull
    public Task<Void> setConfigSettingsAsync(@NonNull FirebaseRemoteConfigSettings settings) {
        // The settings are dropped in this stub, unlike Remote Config, which keeps them for fetch
        // intervals and timeouts.
        return Tasks.forResult(null);
    }

    @NonNull
    public synchronized Task<Void> setDefaultsAsync(@NonNull Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> e : defaultsMap.entrySet()) {
            defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** No server here: the fetch completes with no parameters. */
    @NonNull
    public synchronized Task<Void> fetch() {
        fetched = new HashMap<>();
        return Tasks.forResult(null);
    }

    /** True when fetched values were made active. */
    @NonNull
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return Tasks.forResult(true);
    }

    private synchronized String value(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.get(key);
    }

    public boolean getBoolean(@NonNull String key) {
        String v = value(key);
        return v != null && TRUE.matcher(v).matches();
    }

    public long getLong(@NonNull String key) {
        String v = value(key);
        try {
            return v == null ? 0L : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @NonNull
    public String getString(@NonNull String key) {
        String v = value(key);
        return v == null ? "" : v;
    }
}
