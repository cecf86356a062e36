/*
 * Holds a list of Collect entries plus a uniqueId built as in Workflow, and is the payload
 * Workflow copies and compares. Equality and hash use only the list, compared element by element
 * in order.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkflowData implements Serializable {

    private List<Collect> collect;

    private Long uniqueId;

    public WorkflowData() {
        // Setting the default values
        collect = new ArrayList<>();

        // This value is different when creating a different workflow
        uniqueId = new Date().getTime() + Long.parseLong("" + Math.round(Math.random() * 100000));
    }

    WorkflowData(WorkflowData data) {
        this();
        copy(data);
    }

    private Long getUniqueId() {
        return uniqueId;
    }

    /**
     * Appends to whatever list is current, including one passed to setCollect.
     */
    public void addCollect(Collect collect) {
        this.collect.add(collect);
    }

    /**
     * Rebuilds the list from fresh Collect copies of each source entry and replaces the current
     * list; uniqueId is left as is. data and its list must be non-null.
     */
    public void copy(WorkflowData data) {
        ArrayList<Collect> collectData = new ArrayList<>();
        for (Collect data2 : data.getCollect())
            collectData.add(new Collect(data2));

        setCollect(collectData);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final WorkflowData data = (WorkflowData) o;

        if (getCollect() != null) {
            return getCollect().equals(data.getCollect());
        }
        else if (data.getCollect() != null) {
            return false;
        }

        return true;
    }

    public List<Collect> getCollect() {
        return collect;
    }

    @Override
    public int hashCode() {
        int result = (getCollect() != null ? getCollect().hashCode() : 0);
        return result;
    }

    public void setCollect(List<Collect> collect) {
        this.collect = collect;
    }

}
