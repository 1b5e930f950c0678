// Stand-in for com.google.firebase.perf.FirebasePerformance (Performance Monitoring, not served on Maven Central):
// traces and HTTP metrics measure locally (times, counters, written to the log) and are sent nowhere.
package com.google.firebase.perf;

import androidx.annotation.NonNull;

import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    @NonNull
    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    @NonNull
    public Trace newTrace(@NonNull String traceName) {
        return Trace.create(traceName);
    }

    @NonNull
    public HttpMetric newHttpMetric(@NonNull String url, @NonNull String httpMethod) {
        return new HttpMetric(url, httpMethod);
    }
}
