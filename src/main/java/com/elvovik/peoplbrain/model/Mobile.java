/*
 * Holds one Version for Android and one for iOS. For Java serialization to succeed, any non-null
 * Version here must itself be Serializable.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public class Mobile implements Serializable {
    private Version android;
    private Version ios;

    public Version getAndroid() {
        return this.android;
    }

    public Version getIos() {
        return this.ios;
    }


    public void setAndroid(Version android) {
        this.android = android;
    }

    public void setIos(Version ios) {
        this.ios = ios;
    }

}
