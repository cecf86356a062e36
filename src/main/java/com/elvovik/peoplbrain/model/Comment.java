/*
 * Data holder for one how-to comment whose getters and setters only read and write the fields;
 * createdAt alone carries a Jackson format, so its date is exchanged as text.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

/**
 * A comment on a how-to. A reply has the id of the comment it answers as parentId and a level
 * above 0; pageRef is the reference of the step it is about, if any.
 */
public class Comment extends PeoplbrainObject {
    private String text;
    private User user;
    /**
     * Jackson writes this date as year-month-day hour:minute:second text in UTC rather than the
     * device zone, and reads it back with the same pattern.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date createdAt;
    private HowTo howto;
    /**
     * Boxed, so it can be null; test for null before comparing it with 0.
     */
    private Integer level;
    private String pageRef;
    /**
     * Boxed, so it stays null when no value has been set.
     */
    private Long parentId;
    private String publicationStatus;
    private String revision;

    public Date getCreatedAt() {
        return createdAt;
    }

    public HowTo getHowto() {
        return howto;
    }

    public Integer getLevel() {
        return level;
    }

    public String getPageRef() {
        return pageRef;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getPublicationStatus() {
        return publicationStatus;
    }

    public String getRevision() {
        return revision;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setHowto(HowTo howto) {
        this.howto = howto;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setPageRef(String pageRef) {
        this.pageRef = pageRef;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setPublicationStatus(String publicationStatus) {
        this.publicationStatus = publicationStatus;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
