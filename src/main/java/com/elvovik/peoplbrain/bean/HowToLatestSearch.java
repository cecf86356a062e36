/*
 * Holds criteria for a latest how-to search, where the id criterion is always stored as a string.
 * The three setId overloads let it be set from one id, from a raw string, or from an id array
 * joined with commas.
 */
package com.elvovik.peoplbrain.bean;

import com.elvovik.peoplbrain.util.StringUtils;

import java.io.Serializable;

public class HowToLatestSearch implements Serializable {

    private String id;
    private Boolean secured;
    private String groupSlug;
    private Long events;
    private Long category;
    private String blacklist;

    public String getBlacklist() {
        return blacklist;
    }

    public Long getCategory() {
        return category;
    }

    public Long getEvents() {
        return events;
    }

    public String getGroupSlug() {
        return groupSlug;
    }

    public String getId() {
        return id;
    }

    public Boolean getSecured() {
        return secured;
    }

    public void setBlacklist(String blacklist) {
        this.blacklist = blacklist;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    public void setEvents(Long events) {
        this.events = events;
    }

    public void setGroupSlug(String groupSlug) {
        this.groupSlug = groupSlug;
    }

    /**
     * Null stays null and any other value is converted with toString, so 42L is stored as "42".
     */
    public void setId(Long id) {
        this.id = id == null ? null : id.toString();
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Hands the array and a comma separator to StringUtils.join and stores its result as the id
     * string; a bare setId(null) call does not compile, because Long, String and Long[] overloads
     * are all equally applicable.
     */
    public void setId(Long[] ids) {
        this.id = StringUtils.join(ids, ',');
    }

    public void setSecured(Boolean secured) {
        this.secured = secured;
    }

}
