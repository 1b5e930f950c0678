// Stand-in for com.google.firebase.storage.FirebaseStorage (Cloud Storage for Firebase, not served on Maven Central):
// the bucket is a folder of this machine, named by the system property "firebase.storage.dir", else
// "firebase-storage" under the app's files folder. Its objects are served over https by StorageUrlHandler.
package com.google.firebase.storage;

import android.app.Application;

import androidx.annotation.NonNull;

import com.google.firebase.StandInSupport;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
        StorageUrlHandler.install();
    }

    /** The bucket folder, looked up on each use (the app's files folder can change between runs). */
    File root() {
        String dir = System.getProperty("firebase.storage.dir");
        if (dir != null && !dir.isEmpty()) {
            return new File(dir);
        }
        Application app = StandInSupport.currentApplication();
        return new File(app != null ? app.getFilesDir() : new File(System.getProperty("java.io.tmpdir")), "firebase-storage");
    }

    /** The bucket file of an object path (StorageUrlHandler calls it on the downloading sandbox's copy). */
    static File object(String path) {
        return new File(getInstance().root(), path);
    }

    @NonNull
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
