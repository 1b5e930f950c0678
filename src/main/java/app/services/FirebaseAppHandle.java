/*
 * Thin wrapper over FirebaseApp.initializeApp(Context), which returns null when no default options
 * can be read from the resources.
 */
package app.services;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts the app's Firebase instance from the string resources (google_app_id, google_api_key, ...).
 */
public final class FirebaseAppHandle {

    private FirebaseAppHandle() {
    }

    public static FirebaseApp initialize(Context context) {
        return FirebaseApp.initializeApp(context);
    }
}
