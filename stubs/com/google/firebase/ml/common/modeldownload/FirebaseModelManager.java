// Stand-in for com.google.firebase.ml.common.modeldownload.FirebaseModelManager (Firebase ML model downloads, not
// served on Maven Central): the hosted models are files of this machine, "<model name>.tflite" in the folder named
// by the system property "firebase.ml.models.dir", else "firebase-ml-models" under the app's files folder. A
// download copies the named model to "firebase-ml-downloads" under the app's files folder, or fails as on a device
// that cannot reach the service when the folder does not hold it; the latest model file is that copy, or null when
// none was downloaded.
package com.google.firebase.ml.common.modeldownload;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandInSupport;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.custom.FirebaseCustomRemoteModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FirebaseModelManager {

    private static final FirebaseModelManager INSTANCE = new FirebaseModelManager();

    private FirebaseModelManager() {
    }

    @NonNull
    public static FirebaseModelManager getInstance() {
        return INSTANCE;
    }

    /** A folder under the app's files folder (looked up on each use: it can change between runs). */
    private static File filesFolder(String name) {
        Application app = StandInSupport.currentApplication();
        return new File(app != null ? app.getFilesDir() : new File(System.getProperty("java.io.tmpdir")), name);
    }

    private static File downloaded(FirebaseRemoteModel remoteModel) {
        return new File(filesFolder("firebase-ml-downloads"), remoteModel.getModelName() + ".tflite");
    }

    @NonNull
    public Task<Void> download(@NonNull FirebaseRemoteModel remoteModel, @NonNull FirebaseModelDownloadConditions conditions) {
        // The conditions are ignored and the copy is made at once, unlike Firebase ML, which holds
        // a download until its conditions are met.
        String dir = System.getProperty("firebase.ml.models.dir");
        File hosted = new File(dir != null && !dir.isEmpty() ? new File(dir) : filesFolder("firebase-ml-models"),
                remoteModel.getModelName() + ".tflite");
        File target = downloaded(remoteModel);
        if (hosted.isFile()) {
            try {
                target.getParentFile().mkdirs();
                Files.copy(hosted.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return Tasks.forResult(null);
            } catch (IOException e) {
                return Tasks.forException(new FirebaseMLException(
                        "Failed to download model " + remoteModel.getModelName() + ".", FirebaseMLException.INTERNAL, e));
            }
        }
        Log.w("ModelDownloadManager", "Cannot download model " + remoteModel.getModelName() + ": not at " + hosted);
        return Tasks.forException(new FirebaseMLException(
                "Failed to download model " + remoteModel.getModelName() + ": the model service is unavailable.",
                FirebaseMLException.UNAVAILABLE));
    }

    @NonNull
    public Task<File> getLatestModelFile(@NonNull FirebaseCustomRemoteModel remoteModel) {
        File file = downloaded(remoteModel);
        return Tasks.forResult(file.isFile() ? file : null);
    }
}
