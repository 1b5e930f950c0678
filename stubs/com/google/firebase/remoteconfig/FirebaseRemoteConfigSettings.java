// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Remote Config stand-in, see
// FirebaseRemoteConfig).
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        @NonNull
        public FirebaseRemoteConfigSettings build() {
            // Unlike Firebase's, these settings hold no fetch timeout or minimum fetch interval.
            return new FirebaseRemoteConfigSettings();
        }
    }
}
