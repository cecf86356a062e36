package com.elvovik.peoplbrain.exception;

/**
 * Exception thrown for errors in the client.
 */
public class PeoplbrainException extends Exception {

    /**
     * Checked base type, so callers must catch or declare every client error.
     */
    public PeoplbrainException(String message) {
        super(message);
    }

    public PeoplbrainException(String message, Throwable t) {
        super(message, t);
    }
}
