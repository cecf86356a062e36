/*
 * Buffers one request body in memory and sends it on a connection from HttpRequestFactory. Callers
 * set headers, write to getBody, then call execute. execute finishes any gzip stream, sends the
 * headers with the buffered length, writes the bytes and caches the HttpResponse, so repeated
 * execute calls never resend.
 */
package com.elvovik.peoplbrain.http;

import com.elvovik.peoplbrain.client.PeoplbrainExecutionListener;
import com.elvovik.peoplbrain.http.constant.ContentEncoding;
import com.elvovik.peoplbrain.http.constant.HttpHeader;
import com.elvovik.peoplbrain.http.constant.HttpMethod;
import com.elvovik.peoplbrain.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class HttpRequest {

    private HttpResponse response;

    private GZIPOutputStream gzipStream;
    /**
     * Must stay a ByteArrayOutputStream until sending, because sendRequest casts it to read the
     * bytes; it is set to null once sent, so later writes are not sent.
     */
    private OutputStream bufferedOutput = new ByteArrayOutputStream();
    private final HttpHeaders headers = new HttpHeaders();
    private final HttpURLConnection connection;

    protected HttpRequest(HttpURLConnection connection) {
        this.connection = connection;
    }

    protected HttpResponse sendRequest(HttpHeaders headers,ArrayList<PeoplbrainExecutionListener> listeners) throws IOException {
        byte[] bytes = ((ByteArrayOutputStream) bufferedOutput).toByteArray();
        // Overwrites any caller-set length with the buffered size, e.g. a 42-byte body gives "42";
        // fixed-length streaming below uses the same count.
        headers.set(HttpHeader.CONTENT_LENGTH.getKey(), bytes.length);
        for (Map.Entry<String,List<String>> entries : headers.entrySet()) {
            String headerName = entries.getKey();
            for (String headerValue : entries.getValue()) {
                connection.addRequestProperty(headerName, headerValue);
            }
        }

        connection.setFixedLengthStreamingMode(bytes.length);
        connection.connect();
        // HttpRequestFactory enables output only for PUT, POST and PATCH, so other methods never
        // write a body even if one was buffered.
        if (connection.getDoOutput() && bytes.length > 0) {
            IOUtils.copy(bytes, connection.getOutputStream(),listeners);
        }
        bufferedOutput = null;
        return new HttpResponse(connection);
    }

    /**
     * Execute this request and return the result.
     *
     * @return the response result
     * @throws IOException IO error
     */
    public final HttpResponse execute() throws IOException {
        return execute(null);
    }

    /**
     * Execute this request and return the result.
     *
     * @return the response result
     * @throws IOException IO error
     */
    public final HttpResponse execute(ArrayList<PeoplbrainExecutionListener> listeners) throws IOException {
        if (response == null) {
            // Closing the gzip stream writes its remaining data and trailer into the buffer;
            // without this the sent body would be an incomplete gzip stream.
            if (gzipStream != null) {
                gzipStream.close();
            }
            response = sendRequest(headers,listeners);
        }
        return response;
    }

    public final OutputStream getBody() throws IOException {
        // Content-Encoding gzip must be set before the first call; the same gzip stream is
        // returned on every later call.
        if (headers.isContentEncoding(ContentEncoding.GZIP)) {
            if (gzipStream == null) {
                gzipStream = new GZIPOutputStream(bufferedOutput);
            }
            return gzipStream;
        }
        return bufferedOutput;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public final HttpHeaders getHeaders() {
        return headers;
    }

    public final HttpMethod getMethod() {
        // Throws IllegalArgumentException if the connection's method name has no HttpMethod
        // constant.
        return HttpMethod.valueOf(connection.getRequestMethod());
    }

    public URI getURI() {
        try {
            return connection.getURL().toURI();
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Could not get HttpURLConnection URI: " + e.getMessage(), e);
        }
    }

    public void setBufferedOutput(OutputStream bufferedOutput) {
        this.bufferedOutput = bufferedOutput;
    }

}
