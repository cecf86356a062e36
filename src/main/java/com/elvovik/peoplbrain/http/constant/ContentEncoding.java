/*
 * Content-Encoding tokens; HttpHeaders compares getValue to the first header value ignoring case.
 */
package com.elvovik.peoplbrain.http.constant;

public enum ContentEncoding {
    GZIP("gzip"),
    DEFLATE("deflate");

    private final String value;

    ContentEncoding(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
