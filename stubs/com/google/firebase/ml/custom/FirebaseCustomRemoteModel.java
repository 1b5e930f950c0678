// Stand-in for com.google.firebase.ml.custom.FirebaseCustomRemoteModel (Firebase ML stand-in, see
// FirebaseModelManager).
package com.google.firebase.ml.custom;

import androidx.annotation.NonNull;

import com.google.firebase.ml.common.modeldownload.FirebaseRemoteModel;

public class FirebaseCustomRemoteModel extends FirebaseRemoteModel {

    private FirebaseCustomRemoteModel(String modelName) {
        super(modelName);
    }

    public static class Builder {
        private final String modelName;

        public Builder(@NonNull String modelName) {
            if (modelName.isEmpty()) {
                throw new IllegalArgumentException("Model name cannot be empty");
            }
            this.modelName = modelName;
        }

        @NonNull
        public FirebaseCustomRemoteModel build() {
            return new FirebaseCustomRemoteModel(modelName);
        }
    }
}
