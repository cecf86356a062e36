/*
 * Stand-in for Firebase Performance Monitoring (firebase-perf), which no registry serves here.
 * The performance service is not rebuilt: the connection is handed back as it is, and a URL's
 * stream is opened as it is, unmeasured.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
