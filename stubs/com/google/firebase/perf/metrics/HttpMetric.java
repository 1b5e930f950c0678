// Stand-in for com.google.firebase.perf.metrics.HttpMetric (Performance Monitoring stand-in, see
// FirebasePerformance): measures the time of one request from start to stop and logs it.
package com.google.firebase.perf.metrics;

import android.util.Log;

import androidx.annotation.NonNull;

public class HttpMetric {

    private final String url;
    private final String method;
    private long startNanos = -1;

    public HttpMetric(@NonNull String url, @NonNull String method) {
        this.url = url;
        this.method = method;
    }

    public synchronized void start() {
        startNanos = System.nanoTime();
    }

    public synchronized void stop() {
        if (startNanos < 0) {
            return;
        }
        Log.d("FirebasePerformance", method + " " + url + ": " + (System.nanoTime() - startNanos) / 1000000 + " ms");
        startNanos = -1;
    }
}
