/*
 * Stand-in for Firebase Performance Monitoring (firebase-perf), which no registry serves here:
 * a named trace that keeps only its start and stop times; nothing is sent anywhere.
 */
package com.google.firebase.perf.metrics;

public class Trace {

    private final String name;
    private long startTimeMillis;
    private long stopTimeMillis;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTimeMillis = System.currentTimeMillis();
        stopTimeMillis = 0;
    }

    public void stop() {
        if (startTimeMillis != 0 && stopTimeMillis == 0) {
            stopTimeMillis = System.currentTimeMillis();
        }
    }
}
