// Stand-in for com.google.firebase.perf.metrics.Trace (Performance Monitoring stand-in, see FirebasePerformance):
// measures the time from start to stop and keeps the counters; logs them on stop.
package com.google.firebase.perf.metrics;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {

    private final String name;
    private final Map<String, Long> counters = new LinkedHashMap<>();
    private long startNanos = -1;
    private long durationNanos = -1;

    private Trace(String name) {
        this.name = name;
    }

    @NonNull
    public static Trace create(@NonNull String name) {
        return new Trace(name);
    }

    public synchronized void start() {
        if (startNanos >= 0) {
            Log.w("FirebasePerformance", "Trace '" + name + "' has already started, should not start again!");
            return;
        }
        startNanos = System.nanoTime();
    }

    public synchronized void stop() {
        if (startNanos < 0 || durationNanos >= 0) {
            Log.w("FirebasePerformance", "Trace '" + name + "' has not been started or has already stopped");
            return;
        }
        durationNanos = System.nanoTime() - startNanos;
        Log.d("FirebasePerformance", "trace " + name + ": " + durationNanos / 1000000 + " ms, counters " + counters);
    }

    public synchronized void incrementMetric(@NonNull String metricName, long incrementBy) {
        // Counts are kept before start and after stop in this stub, unlike Performance Monitoring,
        // which ignores an increment on a trace that is not running.
        Long cur = counters.get(metricName);
        counters.put(metricName, (cur == null ? 0L : cur) + incrementBy);
    }
}
