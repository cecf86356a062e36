/*
 * Stand-in for the openbeans library (com.googlecode.openbeans), which no registry serves here.
 * Only the members the app calls, written from its callers.
 */
package com.googlecode.openbeans;

public class IntrospectionException extends Exception {

    public IntrospectionException(String message) {
        super(message);
    }
}
