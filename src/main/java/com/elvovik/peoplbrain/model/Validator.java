/*
 * A serializable rule description: mode and rule strings, two UnitValue units and two values of
 * open type.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.ValidatorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

/**
 * Validator: mode, two units, a rule and two values.
 */
public class Validator implements Serializable {
    private String mode, rule;
    private UnitValue unit1, unit2;
    /**
     * The annotation applies to both variables of this declaration, so value1 and value2 are each
     * read from JSON through ValidatorDeserializer, and their runtime type depends on that
     * deserializer.
     */
    @JsonDeserialize(using = ValidatorDeserializer.class)
    private Object value1, value2;

    public Validator() {
    }

    /**
     * Accepts only strings for the two values, although the fields and setters take any Object.
     */
    public Validator(String mode, UnitValue unit1, UnitValue unit2, String rule, String value1, String value2) {
        this.mode = mode;
        this.unit1 = unit1;
        this.unit2 = unit2;
        this.rule = rule;
        this.value1 = value1;
        this.value2 = value2;
    }

    public String getMode() {
        return mode;
    }

    public String getRule() {
        return rule;
    }

    public UnitValue getUnit1() {
        return unit1;
    }

    public UnitValue getUnit2() {
        return unit2;
    }

    /**
     * Returns Object, so callers must check or cast the type before use.
     */
    public Object getValue1() {
        return value1;
    }

    public Object getValue2() {
        return value2;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setUnit1(UnitValue unit1) {
        this.unit1 = unit1;
    }

    public void setUnit2(UnitValue unit2) {
        this.unit2 = unit2;
    }

    public void setValue1(Object value1) {
        this.value1 = value1;
    }

    public void setValue2(Object value2) {
        this.value2 = value2;
    }
}
