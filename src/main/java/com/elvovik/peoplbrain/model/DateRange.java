package com.elvovik.peoplbrain.model;

import java.io.Serializable;

/**
 * Request parameter: the first and last day of a period, both as yyyy-MM-dd text.
 */
public class DateRange implements Serializable {
    private String start;
    private String end;

    public DateRange(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }
}
