// Shared by the Firebase stand-ins of this app (Firestore, Auth, Storage): not a library class. Finds the running
// Application and posts the stand-ins' events to the main thread.
package com.google.firebase;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public final class StandInSupport {

    private StandInSupport() {
    }

    /** The running Application, or null outside an Android runtime. */
    public static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Runs the callback on the main thread, later (as the real SDKs deliver their events). */
    public static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
