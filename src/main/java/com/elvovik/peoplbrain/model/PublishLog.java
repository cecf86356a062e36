/*
 * A publish log entry that extends PeoplbrainObject. It links a HowTo and a User, and holds a
 * publication status, a message, a newInThisVersion map and the creation and update times. Each
 * time is held twice, once as a Date that Jackson formats and once as a Long timestamp. The two
 * forms are separate fields, and no method keeps them in step.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.HashMap;

public class PublishLog extends PeoplbrainObject {

    private HowTo howto;
    private User user;
    private String publicationStatus;
    private String message;
    private HashMap<String, String> newInThisVersion;
    /**
     * These Long fields are set independently of createdAt and updatedAt, so a caller that changes
     * one form of a time must change the other as well.
     */
    private Long createdAtTimestamp;
    private Long updatedAtTimestamp;

    /**
     * Jackson reads and writes this Date as text in the pattern yyyy-MM-dd HH:mm:ss, with no zone
     * in the text, interpreted in UTC. Text in another layout fails to parse.
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="UTC")
    private Date updatedAt;

    /**
     * Same pattern and UTC rule as updatedAt.
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="UTC")
    private Date createdAt;

    public Date getCreatedAt() {
        return createdAt;
    }

    public Long getCreatedAtTimestamp() {
        return createdAtTimestamp;
    }

    public HowTo getHowto() {
        return howto;
    }

    public String getMessage() {
        return message;
    }

    public HashMap<String, String> getNewInThisVersion() {
        return newInThisVersion;
    }

    public String getPublicationStatus() {
        return publicationStatus;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Long getUpdatedAtTimestamp() {
        return updatedAtTimestamp;
    }

    public User getUser() {
        return user;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedAtTimestamp(Long createdAtTimestamp) {
        this.createdAtTimestamp = createdAtTimestamp;
    }

    public void setHowto(HowTo howto) {
        this.howto = howto;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNewInThisVersion(HashMap<String, String> newInThisVersion) {
        this.newInThisVersion = newInThisVersion;
    }

    public void setPublicationStatus(String publicationStatus) {
        this.publicationStatus = publicationStatus;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAtTimestamp(Long updatedAtTimestamp) {
        this.updatedAtTimestamp = updatedAtTimestamp;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
