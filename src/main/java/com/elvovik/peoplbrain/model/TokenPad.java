/*
 * A PeoplbrainObject carrying a token string and a list of integers named layout, matching the
 * JSON shape in the class comment.
 */
package com.elvovik.peoplbrain.model;

import java.util.ArrayList;

/**
 * Represents TokenPad
 *
 * {
 *   layout: Array,
 *   token: String
 * }
 *
 */
public class TokenPad extends PeoplbrainObject {

    private String token;

    private ArrayList<Integer> layout;

    public TokenPad() {
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getLayout.
     */
    public TokenPad(String token, ArrayList<Integer> layout) {
        this.token = token;
        this.layout = layout;
    }

    public ArrayList<Integer> getLayout() {
        return layout;
    }

    public String getToken() {
        return token;
    }

    public void setLayout(ArrayList<Integer> layout) {
        this.layout = layout;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
