/*
 * Revision entry with an id, a revision number and four Dates. Here the two timestamp fields are
 * Dates too, formatted like createdAt and updatedAt, unlike PublishLog's Long timestamps. The
 * class does not implement Serializable.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class RevisionGraph {

    private Long revisionId;
    private Long revision;

    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="UTC")
    private Date createdAt;

    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="UTC")
    private Date updatedAt;

    /**
     * Because this field is a Date with a JsonFormat pattern, the JSON carries it as yyyy-MM-dd
     * HH:mm:ss text in UTC, not as an epoch number. Numeric input would not match that pattern.
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="UTC")
    private Date createdAtTimestamp;

    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="UTC")
    private Date updatedAtTimestamp;

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getCreatedAtTimestamp() {
        return createdAtTimestamp;
    }

    public Long getRevision() {
        return revision;
    }

    public Long getRevisionId() {
        return revisionId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Date getUpdatedAtTimestamp() {
        return updatedAtTimestamp;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedAtTimestamp(Date createdAtTimestamp) {
        this.createdAtTimestamp = createdAtTimestamp;
    }

    public void setRevision(Long revision) {
        this.revision = revision;
    }

    public void setRevisionId(Long revisionId) {
        this.revisionId = revisionId;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAtTimestamp(Date updatedAtTimestamp) {
        this.updatedAtTimestamp = updatedAtTimestamp;
    }
}
