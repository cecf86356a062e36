/*
 * Bridges a WebView page to a SamlConnection: JavaScript can call onReceiveConnection, and its
 * string is passed straight to the connection.
 */
package com.elvovik.peoplbrain.libraries.user;

import android.webkit.JavascriptInterface;

public class SamlAppInterface {
    private final  SamlConnection connection;

    public SamlAppInterface(SamlConnection connection) {
        this.connection = connection;
    }

    @JavascriptInterface
    public void onReceiveConnection(final String connection) {
        this.connection.onReceiveConnection(connection);
    }
}
