// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (Performance Monitoring stand-in, see
// FirebasePerformance): the connection and stream are the plain ones; only their time is logged.
package com.google.firebase.perf.network;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    @NonNull
    public static Object instrument(@NonNull Object connection) throws IOException {
        return connection;
    }

    @NonNull
    public static InputStream openStream(@NonNull URL url) throws IOException {
        long start = System.nanoTime();
        InputStream in = url.openStream();
        Log.d("FirebasePerformance", "open " + url + ": " + (System.nanoTime() - start) / 1000000 + " ms");
        return in;
    }
}
