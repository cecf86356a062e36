/*
 * A serializable name and value pair of strings, used as the entries of a Unit and as the unit
 * fields of a Validator.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public class UnitValue implements Serializable {
    /**
     * Package-private, like the fields of Unit.
     */
    String name;
    String value;

    public UnitValue() {
    }

    public UnitValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
