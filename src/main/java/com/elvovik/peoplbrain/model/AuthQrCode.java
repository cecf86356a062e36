package com.elvovik.peoplbrain.model;

import java.io.Serializable;

/**
 * A login QR code generated for the user: path is the image url, generatedAt the creation time in
 * epoch milliseconds, from which the screen counts down its expiry (the screen resets it to the
 * time the code arrives).
 */
public class AuthQrCode implements Serializable {
    private String path;
    private long generatedAt;

    public long getGeneratedAt() {
        return generatedAt;
    }

    public String getPath() {
        return path;
    }

    public void setGeneratedAt(long generatedAt) {
        this.generatedAt = generatedAt;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
