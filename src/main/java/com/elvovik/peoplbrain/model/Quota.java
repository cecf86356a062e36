/*
 * Describes one quota: a name, a value, a limit and a unit, all held as strings, plus a used entry
 * typed ComplexType of Date. Because the numbers stay text, any comparison against the limit needs
 * parsing by the caller, and this class, unlike its Serializable neighbours, does not implement
 * Serializable.
 */
package com.elvovik.peoplbrain.model;

import java.util.Date;

public class Quota {

    private String name;
    private String value;
    private String quota;
    private String unit;
    private ComplexType<Date> used;

    public String getName() {
        return name;
    }

    public String getQuota() {
        return quota;
    }

    public String getUnit() {
        return unit;
    }

    public ComplexType<Date> getUsed() {
        return used;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUsed(ComplexType<Date> used) {
        this.used = used;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
