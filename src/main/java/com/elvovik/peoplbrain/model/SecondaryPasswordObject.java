/*
 * Carries a secondary password in one of two forms: a single simplePassword string, or a token
 * paired with a list of integers. Each constructor fills only its own form and leaves the other
 * fields null, so readers must check which form is present.
 */
package com.elvovik.peoplbrain.model;

import java.util.ArrayList;

public class SecondaryPasswordObject extends PeoplbrainObject {
    private String token = null;
    private ArrayList<Integer> password = null;
    private String simplePassword = null;

    public SecondaryPasswordObject() {

    }

    public SecondaryPasswordObject(String simplePassword) {
        this.simplePassword = simplePassword;
    }

    public SecondaryPasswordObject(String token, ArrayList<Integer> password) {
        this.token = token;
        this.password = password;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public ArrayList<Integer> getPassword() {
        return password;
    }

    public String getSimplePassword() {
        return simplePassword;
    }

    public String getToken() {
        return token;
    }

    public void setPassword(ArrayList<Integer> password) {
        this.password = password;
    }

    public void setSimplePassword(String simplePassword) {
        this.simplePassword = simplePassword;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
