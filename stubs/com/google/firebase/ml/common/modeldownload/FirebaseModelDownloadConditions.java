// Stand-in for com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions (Firebase ML stand-in,
// see FirebaseModelManager).
package com.google.firebase.ml.common.modeldownload;

import androidx.annotation.NonNull;

public class FirebaseModelDownloadConditions {

    /**
     * Never read by this stub's downloads, unlike Firebase ML, which waits for Wi-Fi when set.
     */
    private final boolean requireWifi;

    private FirebaseModelDownloadConditions(boolean requireWifi) {
        this.requireWifi = requireWifi;
    }

    public static class Builder {
        private boolean requireWifi;

        @NonNull
        public Builder requireWifi() {
            requireWifi = true;
            return this;
        }

        @NonNull
        public FirebaseModelDownloadConditions build() {
            return new FirebaseModelDownloadConditions(requireWifi);
        }
    }
}
