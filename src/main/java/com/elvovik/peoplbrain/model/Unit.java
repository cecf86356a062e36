/*
 * A named, serializable list of UnitValue entries, built by the constructor or the setters.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Unit: a name and its values.
 */
public class Unit implements Serializable {
    /**
     * Package-private fields, so other classes in this package can read or write them directly and
     * bypass the setters.
     */
    String name;
    ArrayList<UnitValue> values;

    public Unit() {
    }

    public Unit(String name, ArrayList<UnitValue> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public ArrayList<UnitValue> getValues() {
        return values;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValues(ArrayList<UnitValue> values) {
        this.values = values;
    }
}
