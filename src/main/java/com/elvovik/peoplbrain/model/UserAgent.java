/*
 * A serializable record of two integer version numbers and three strings named versionName, model
 * and brand, filled by the five-argument constructor or the setters.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public class UserAgent implements Serializable {
    /**
     * Primitive ints, so a UserAgent built by the no-arg constructor reports 0 for both rather
     * than null.
     */
    private int versionAndroid, versionCode;
    private String versionName, model, brand;

    public UserAgent() {
    }

    /**
     * Arguments go to the fields in declaration order; swapping the two int arguments still
     * compiles, so check their order at call sites.
     */
    public UserAgent(int versionAndroid, int versionCode, String versionName, String model, String brand) {
        this.versionAndroid = versionAndroid;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.model = model;
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public int getVersionAndroid() {
        return versionAndroid;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersionAndroid(int versionAndroid) {
        this.versionAndroid = versionAndroid;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
