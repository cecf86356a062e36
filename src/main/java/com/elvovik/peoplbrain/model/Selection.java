/*
 * Mutable bean holding a single name on top of PeoplbrainObject.
 */
package com.elvovik.peoplbrain.model;

public class Selection extends PeoplbrainObject {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
