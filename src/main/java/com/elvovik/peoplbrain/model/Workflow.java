/*
 * Wraps a WorkflowData payload and defines equality and hash over that payload alone, so the
 * inherited id and the uniqueId play no part. The copy constructor runs the no-arg one first, then
 * copy() replaces the fresh payload with a duplicate of the source's, so a copy keeps its own
 * uniqueId.
 */
package com.elvovik.peoplbrain.model;

import java.util.Date;

public class Workflow extends PeoplbrainObject {
    private WorkflowData data;

    private Long uniqueId;

    /**
     * uniqueId is the current time in milliseconds plus Math.random()*100000 rounded, a value from
     * 0 to 100000; a draw of 0.42 adds 42000.
     */
    public Workflow() {
        // Setting the default values
        data = new WorkflowData();

        // This value is different when creating a different workflow
        uniqueId = new Date().getTime() + Long.parseLong("" + Math.round(Math.random() * 100000));
    }

    public Workflow(Workflow workflow) {
        this();
        copy(workflow);
    }

    private Long getUniqueId() {
        return uniqueId;
    }

    public void copy(Workflow workflow) {
        setData(new WorkflowData(workflow.getData()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Workflow workflow = (Workflow) o;

        if (getData() != null) {
            return getData().equals(workflow.getData());
        }
        else if (workflow.getData() != null) {
            return false;
        }

        return true;
    }

    public WorkflowData getData() {
        return data;
    }

    @Override
    public int hashCode() {
        int result = (getData() != null ? getData().hashCode() : 0);
        return result;
    }

    public void setData(WorkflowData data) {
        this.data = data;
    }
}
