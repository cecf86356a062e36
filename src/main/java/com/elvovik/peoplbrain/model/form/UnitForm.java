/*
 * Pairs a form value with its unit, both kept as raw strings, so the value is never parsed as a
 * number. The no-argument constructor leaves both null until the setters run.
 */
package com.elvovik.peoplbrain.model.form;

import java.io.Serializable;

/**
 * Value with unit field in form
 */
public class UnitForm implements Serializable {
    private String value;
    private String unit;

    public UnitForm() {
    }

    public UnitForm(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
