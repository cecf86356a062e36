/*
 * Holds a form date field as two separate strings, date and hour, with no parsing or format check.
 * The no-argument constructor leaves both null for setters or a framework to fill.
 */
package com.elvovik.peoplbrain.model.form;

import java.io.Serializable;

/**
 * Date field in form
 */
public class DateForm implements Serializable {
    private String date;
    private String hour;

    public DateForm() {
    }

    public DateForm(String date, String hour) {
        this.date = date;
        this.hour = hour;
    }

    public String getDate() {
        return date;
    }

    public String getHour() {
        return hour;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }
}
