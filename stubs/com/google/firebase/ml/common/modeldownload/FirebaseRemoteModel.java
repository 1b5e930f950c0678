// Stand-in for com.google.firebase.ml.common.modeldownload.FirebaseRemoteModel (Firebase ML stand-in, see
// FirebaseModelManager): a model hosted by name.
package com.google.firebase.ml.common.modeldownload;

import androidx.annotation.NonNull;

public abstract class FirebaseRemoteModel {

    private final String modelName;

    protected FirebaseRemoteModel(@NonNull String modelName) {
        this.modelName = modelName;
    }

    @NonNull
    public String getModelName() {
        return modelName;
    }
}
