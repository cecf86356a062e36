package com.elvovik.peoplbrain.http.constant;

/**
 * Names are used as request method strings and parsed back with valueOf.
 */
public enum HttpMethod {

    /** {@code GET} HTTP method. */
    GET,
    /** {@code POST} HTTP method. */
    POST,
    /** {@code HEAD} HTTP method. */
    HEAD,
    /** {@code OPTIONS} HTTP method. */
    OPTIONS,
    /** {@code PUT} HTTP method. */
    PUT,
    /** {@code PATCH} HTTP method. */
    PATCH,
    /** {@code DELETE} HTTP method. */
	DELETE,
    /** {@code TRACE} HTTP method. */
	TRACE;

}
