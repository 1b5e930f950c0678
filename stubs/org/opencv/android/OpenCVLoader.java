// Stand-in for org.opencv.android.OpenCVLoader of the OpenCV Android SDK: loads the OpenCV native library,
// here the one packed in the desktop OpenCV jar org.openpnp:opencv (nu.pattern.OpenCV.loadLocally()).
// The OpenCV Manager app that initAsync would ask is not on this machine.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class OpenCVLoader {

    private static boolean loaded;

    /** Loads the packed native library; false when it cannot be loaded on this machine. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable t) {
                Log.e("OpenCVLoader", "OpenCV native library could not be loaded", t);
            }
        }
        return loaded;
    }

    /** Asks the OpenCV Manager app to load the given version; it is not installed, so the load fails. */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        Log.e("OpenCVLoader", "OpenCV Manager is not installed: cannot load OpenCV " + version);
        // Fails every call whatever the version; OpenCV's initAsync binds the Manager service and
        // offers its install when absent.
        callback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
        return false;
    }
}
