/*
 * Holds one revision log record as a mutable bean: a status string, the numeric howto id, the
 * revision string and a collection of PublishLog entries, all read and written through plain
 * accessors with no checks.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;

public class RevisionsLog extends PeoplbrainObject {
    private String status;

    /**
     * Primitive long, so an id that was never set reads as 0 rather than null.
     */
    private long howtoId;

    private PeoplbrainCollection<PublishLog> objects;

    private String revision = null;

    public long getHowtoId() {
        return howtoId;
    }

    public PeoplbrainCollection<PublishLog> getObjects() {
        return objects;
    }

    public String getRevision() {
        return revision;
    }

    public String getStatus() {
        return status;
    }

    public void setHowtoId(long howtoId) {
        this.howtoId = howtoId;
    }

    public void setObjects(PeoplbrainCollection<PublishLog> objects) {
        this.objects = objects;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
