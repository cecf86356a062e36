package com.elvovik.peoplbrain.model;

import java.io.Serializable;
import java.util.List;

/**
 * Data of a result table for one run: columns describe the form elements shown (each a map, with
 * the element's "reference"), responses hold the answers given.
 */
public class DataComponent implements Serializable {
    private List<Object> columns;
    private List<Response> responses;

    public List<Object> getColumns() {
        return columns;
    }

    public List<Response> getResponses() {
        return responses;
    }

    public void setColumns(List<Object> columns) {
        this.columns = columns;
    }

    public void setResponses(List<Response> responses) {
        this.responses = responses;
    }
}
