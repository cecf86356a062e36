/*
 * A serializable pair of strings, an id and a display name, set through the two-argument
 * constructor or the setters.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public class Timezone implements Serializable {

    private String id;
    private String timeZoneName;

    /**
     * Both fields stay null until they are set.
     */
    public Timezone() {
    }

    public Timezone(String id, String timeZoneName) {
        this.id = id;
        this.timeZoneName = timeZoneName;
    }

    public String getId() {
        return id;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimeZoneName(String timeZoneName) {
        this.timeZoneName = timeZoneName;
    }
}
