// Stand-in for com.google.firebase.firestore.FirebaseFirestoreSettings (Cloud Firestore stand-in, see
// FirebaseFirestore): the stand-in keeps everything in memory, so persistence is only recorded.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public final class FirebaseFirestoreSettings {

    /**
     * No isPersistenceEnabled getter, unlike the real class, so this value is never read.
     */
    private final boolean persistenceEnabled;

    private FirebaseFirestoreSettings(Builder builder) {
        this.persistenceEnabled = builder.persistenceEnabled;
    }

    public static final class Builder {
        private boolean persistenceEnabled = true;

        @NonNull
        public Builder setPersistenceEnabled(boolean value) {
            this.persistenceEnabled = value;
            return this;
        }

        @NonNull
        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
