/*
 * Opens Firebase-instrumented HttpURLConnections, optionally through a proxy, then sets timeouts,
 * redirects and output by method before wrapping each in an HttpRequest. Setters affect only
 * requests created afterwards.
 */
package com.elvovik.peoplbrain.http;

import com.elvovik.peoplbrain.http.constant.HttpMethod;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;

public class HttpRequestFactory {

    private Proxy proxy;
    /**
     * 5 * 60 * 1000000 evaluates to 300,000,000, which configureConnection passes to the
     * connection in milliseconds.
     */
    private int connectTimeout = 5 * 60 * 1000000;
    private int readTimeout = 5 * 60 * 1000000;

    protected HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException {

        return (HttpURLConnection) FirebasePerfUrlConnection.instrument(proxy != null
                ? url.openConnection(proxy)
                : url.openConnection());
    }

    protected void configureConnection(HttpURLConnection connection, String method) throws ProtocolException {
        // A negative timeout skips the setter and keeps the connection's own default; the same
        // holds for readTimeout.
        if (connectTimeout >= 0) {
            connection.setConnectTimeout(connectTimeout);
        }
        if (readTimeout >= 0) {
            connection.setReadTimeout(readTimeout);
        }

        connection.setDoInput(true);
        // Only GET follows redirects automatically; other methods receive the redirect response
        // themselves.
        if ("GET".equals(method)) {
            connection.setInstanceFollowRedirects(true);
        } else {
            connection.setInstanceFollowRedirects(false);
        }
        // Output is enabled only for methods that carry a body, which HttpRequest checks before
        // writing.
        if ("PUT".equals(method) || "POST".equals(method) || "PATCH".equals(method)) {
            connection.setDoOutput(true);
        } else {
            connection.setDoOutput(false);
        }
        connection.setRequestMethod(method);
    }

    public HttpRequest createRequest(URI uri, HttpMethod httpMethod) throws IOException {
        // uri.toURL throws IllegalArgumentException for a relative URI.
        HttpURLConnection connection = openConnection(uri.toURL(), proxy);
        configureConnection(connection, httpMethod.name());
        return new HttpRequest(connection);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
