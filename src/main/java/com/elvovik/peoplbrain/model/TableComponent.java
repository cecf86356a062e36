/*
 * Holds one table payload: a type, a header map keyed by string, paging start and limit, a count
 * kept as a string, and a data object. Jackson fills data through DatacomponentDeserializer, and
 * callers pick a typed view with getDataComponent or getReportList.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.DatacomponentDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.HashMap;

public class TableComponent implements Serializable {
    String type;

    private HashMap<String, Header> header;
    private Integer start;
    private Integer limit;

    /**
     * Typed as Object because the deserializer chooses its concrete class. type and data have
     * package access, so classes in this package can assign them directly.
     */
    @JsonDeserialize (using = DatacomponentDeserializer.class)
    Object data;

    private String count;

    public String getCount() {
        return count;
    }

    public Object getData() {
        return data;
    }

    /**
     * A plain cast: it returns null when data is null and throws ClassCastException when data
     * holds another class. getReportList behaves the same way.
     */
    public DataComponent getDataComponent() {
        return (DataComponent) data;
    }

    public HashMap<String, Header> getHeader() {
        return header;
    }

    public Integer getLimit() {
        return limit;
    }

    public ReportList getReportList() {
        return (ReportList) data;
    }

    public Integer getStart() {
        return start;
    }

    public String getType() {
        return type;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setHeader(HashMap<String, Header> header) {
        this.header = header;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public void setType(String type) {
        this.type = type;
    }
}
