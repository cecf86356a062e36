/*
 * Wraps a sent connection's reply: headers are copied lazily once, the body is read from the error
 * or input stream, and gzip bodies decode through one cached stream that close releases.
 */
package com.elvovik.peoplbrain.http;

import com.elvovik.peoplbrain.http.constant.ContentEncoding;
import com.elvovik.peoplbrain.http.constant.HttpStatus;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class HttpResponse implements Closeable {

    private InputStream decodedBody;
    private final HttpURLConnection connection;
    private HttpHeaders headers;

    protected HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void close() {
        // Stream close errors are ignored so disconnect always runs.
        if (decodedBody != null) {
            try {
                decodedBody.close();
            } catch (IOException ex) {
            }
        }
        connection.disconnect();
    }

    public InputStream getBody() throws IOException {
        // The error stream is non-null only for error responses, so success bodies fall through to
        // getInputStream.
        InputStream body = connection.getErrorStream();
        if (body == null) {
            body = connection.getInputStream();
        }
        if (getHeaders().isContentEncoding(ContentEncoding.GZIP)){
            if (decodedBody == null) {
                decodedBody = new GZIPInputStream(body);
            }
            body = decodedBody;
        }
        return body;
    }

    public HttpHeaders getHeaders() {
        if (headers == null) {
            headers = new HttpHeaders();
            // Keys keep the server's casing, so the exact-case lookups in HttpHeaders match only
            // that spelling.
            headers.putAll(connection.getHeaderFields());
        }
        return headers;
    }

    public HttpStatus getStatusCode() throws IOException {
        return HttpStatus.valueOf(connection.getResponseCode());
    }


}
