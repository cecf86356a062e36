/*
 * Stand-in for Firebase Performance Monitoring (firebase-perf), which no registry serves here.
 * The performance service is not rebuilt: the connection is handed back as it is, unmeasured.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
