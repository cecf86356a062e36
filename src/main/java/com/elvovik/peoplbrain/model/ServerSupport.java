/*
 * Wraps a single mutable map of string header names to string values, exposed directly through its
 * getter and setter.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;
import java.util.HashMap;

public class ServerSupport implements Serializable {
    private HashMap<String, String> header;

    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header;
    }
}
