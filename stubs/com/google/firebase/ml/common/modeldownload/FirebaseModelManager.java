// Stand-in for com.google.firebase.ml.common.modeldownload.FirebaseModelManager (Firebase ML model downloads, not
// served on Maven Central): this machine has no model server, so a download fails as it does on a device that
// cannot reach the service, and no model was ever downloaded, so the latest model file is null. The app then
// takes its own path for a missing model.
package com.google.firebase.ml.common.modeldownload;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.custom.FirebaseCustomRemoteModel;

import java.io.File;

public class FirebaseModelManager {

    private static final FirebaseModelManager INSTANCE = new FirebaseModelManager();

    private FirebaseModelManager() {
    }

    @NonNull
    public static FirebaseModelManager getInstance() {
        return INSTANCE;
    }

    @NonNull
    public Task<Void> download(@NonNull FirebaseRemoteModel remoteModel, @NonNull FirebaseModelDownloadConditions conditions) {
        Log.w("ModelDownloadManager", "Cannot download model " + remoteModel.getModelName() + ": no model service here");
        return Tasks.forException(new FirebaseMLException(
                "Failed to download model " + remoteModel.getModelName() + ": the model service is unavailable.",
                FirebaseMLException.UNAVAILABLE));
    }

    @NonNull
    public Task<File> getLatestModelFile(@NonNull FirebaseCustomRemoteModel remoteModel) {
        return Tasks.forResult(null);
    }
}
