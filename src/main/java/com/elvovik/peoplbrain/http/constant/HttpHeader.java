package com.elvovik.peoplbrain.http.constant;

/**
 * Names of the HTTP headers the client reads and writes.
 */
public enum HttpHeader {
    USER_AGENT("User-Agent"),
    ACCEPT_ENCODING("Accept-Encoding"),
    CONTENT_ENCODING("Content-Encoding"),
    CONTENT_LENGTH("Content-Length"),
    CONTENT_TYPE("Content-Type");

    private final String key;

    HttpHeader(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
