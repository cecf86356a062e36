/*
 * Holds one subscription record. It carries a user, an account user read by a custom deserializer,
 * a group, a name and value pair, an isActive flag, and its created, updated, start and end times.
 * Every member is a plain getter or setter.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.AccountDeserializer;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

public class Subscription extends PeoplbrainObject {
    private User user;

    /**
     * Unlike user above, this User is built by AccountDeserializer rather than by Jackson's
     * default bean mapping, so the JSON shape it accepts is set by that class.
     */
    @JsonDeserialize(using = AccountDeserializer.class)
    private User account;

    private Group group;

    private String name;
    private String value;
    /**
     * Boxed Boolean, so null means unset. A caller that unboxes it, as in if (sub.getIsActive()),
     * gets a NullPointerException when it is null. Jackson maps getIsActive to the property
     * isActive.
     */
    private Boolean isActive;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date createdAt;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date updatedAt;
    private String key;
    /**
     * startDate and endDate use the same UTC yyyy-MM-dd HH:mm:ss Jackson format as the created and
     * updated dates. No code here checks that the start comes before the end.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date startDate;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date endDate;

    public User getAccount() {
        return account;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Group getGroup() {
        return group;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public User getUser() {
        return user;
    }

    public String getValue() {
        return value;
    }

    public void setAccount(User account) {
        this.account = account;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
