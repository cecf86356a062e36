/*
 * Bundles optional group search criteria: an array of group ids, three Boolean flags, a follow
 * value, a slug and a user id, each exposed through a getter and setter with no checks or
 * defaults.
 */
package com.elvovik.peoplbrain.bean;

public class GroupSearch {
    /**
     * Groups Ids.
     */
    private Long[] id;

    /**
     * Create.
     */
    private Boolean create;

    /**
     * Follow.
     */
    private Long follow;

    /**
     * Admin.
     */
    private Boolean admin;

    /**
     * Slug.
     */
    private String slug;

    /**
     * UserId.
     */
    private Long userId;

    /**
     * Neighbour.
     */
    private Boolean neighbour;

    public Boolean getAdmin() {
        return this.admin;
    }

    public Boolean getCreate() {
        return this.create;
    }

    public Long getFollow() {
        return this.follow;
    }

    /**
     * Returns the stored array itself, so writing into the returned array changes this search
     * object too.
     */
    public Long[] getId() {
        return this.id;
    }

    public Boolean getNeighbour() {
        return this.neighbour;
    }

    public String getSlug() {
        return this.slug;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setAdmin(final Boolean admin) {
        this.admin = admin;
    }

    public void setCreate(final Boolean create) {
        this.create = create;
    }

    public void setFollow(final Long follow) {
        this.follow = follow;
    }

    /**
     * Keeps the caller's array reference without copying, so later edits to that array change this
     * search; passing null clears the id criterion.
     */
    public void setId(final Long[] id) {
        this.id = id;
    }

    public void setNeighbour(final Boolean neighbour) {
        this.neighbour = neighbour;
    }

    public void setSlug(final String slug) {
        this.slug = slug;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
    }
}
