/*
 * Describes one story record. It holds a type and an action string, and up to three related
 * objects, each given as an id plus a type string (object, toObject and subObject). It also holds
 * the acting user, display text (name, body, icon and link), and creation and update times kept
 * both as Date and as Long timestamp. All members are plain accessors. The nested Action enum
 * lists the action strings.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class Story extends PeoplbrainObject {
    private String type;
    private String action;

    /**
     * Each id here pairs with the matching Type string below, such as objectId with objectType.
     * Nothing in code links the two, so setting one without the other leaves them out of step.
     */
    private Long objectId;
    private Long toObjectId;
    private Long subObjectId;

    private User user;

    /**
     * Held apart from createdAt and updatedAt. Neither form is filled from the other, so a Story
     * built by hand has only what the caller sets.
     */
    private Long createdAtTimestamp;
    private Long updatedAtTimestamp;

    /**
     * Jackson parses and writes these Dates in the pattern yyyy-MM-dd HH:mm:ss as UTC time, not in
     * the JVM's default zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date createdAt;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date updatedAt;

    private String name;
    private String body;
    private String icon;
    private String link;

    private String objectType;
    private String subObjectType;
    private String toObjectType;

    public String getAction() {
        return action;
    }

    public String getBody() {
        return body;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Long getCreatedAtTimestamp() {
        return createdAtTimestamp;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public Long getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public Long getSubObjectId() {
        return subObjectId;
    }

    public String getSubObjectType() {
        return subObjectType;
    }

    public Long getToObjectId() {
        return toObjectId;
    }

    public String getToObjectType() {
        return toObjectType;
    }

    public String getType() {
        return type;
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

    public void setAction(String action) {
        this.action = action;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedAtTimestamp(Long createdAtTimestamp) {
        this.createdAtTimestamp = createdAtTimestamp;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setSubObjectId(Long subObjectId) {
        this.subObjectId = subObjectId;
    }

    public void setSubObjectType(String subObjectType) {
        this.subObjectType = subObjectType;
    }

    public void setToObjectId(Long toObjectId) {
        this.toObjectId = toObjectId;
    }

    public void setToObjectType(String toObjectType) {
        this.toObjectType = toObjectType;
    }

    public void setType(String type) {
        this.type = type;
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

    /**
     * Most values match the constant name, but DRAFT, ARCHIVED, REVIEWED and VERIFIED map to
     * lowercase strings. So DRAFT.getValue() is "draft" while DRAFT.name() is "DRAFT"; compare the
     * action field with getValue(), not name(). The action field is itself a String, so nothing
     * restricts it to these values.
     */
    public enum Action {
        COMMENT("COMMENT"),
        LIKE("LIKE"),
        CREATE("CREATE"),
        UPDATE("UPDATE"),
        FOLLOW("FOLLOW"),
        SHARE("SHARE"),
        TALKABOUT("TALKABOUT"),
        ACTIVE("ACTIVE"),
        DRAFT("draft"),
        ARCHIVED("archived"),
        PUBLISHED("PUBLISHED"),
        REVIEWED("reviewed"),
        VERIFIED("verified");

        private final String value;

        Action(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
