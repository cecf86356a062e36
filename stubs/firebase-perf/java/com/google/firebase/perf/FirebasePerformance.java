/*
 * Stand-in for Firebase Performance Monitoring (firebase-perf), which no registry serves here.
 * The performance service is not rebuilt: a trace is started here and records nothing but its
 * start and stop times.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private FirebasePerformance() {
    }

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }
}
