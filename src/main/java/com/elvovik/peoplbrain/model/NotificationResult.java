/*
 * Holds a notification result as a string array, read and replaced whole.
 */
package com.elvovik.peoplbrain.model;

public class NotificationResult {

    private String[] data ;

    public String[] getData() {
        return data;
    }

    public void setData(String[] data) {
        this.data = data;
    }
}
