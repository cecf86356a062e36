package com.elvovik.peoplbrain.bean;

/**
 * Optional filters for a user search. Every field stays null until its setter is called. The
 * follow and follower filters are separate fields.
 */
public class UserSearch {
    /**
     * Howto like.
     */
    private Long howToLike;
    /**
     * User follow.
     */
    private Long follow;
    /**
     * User follower.
     */
    private Long follower;
    /**
     * User is neighbour.
     */
    private Boolean neighbour;
    /**
     * User is in group.
     */
    private Long group;
    /**
     * User is group admin.
     */
    private Boolean groupAdmin;
    /**
     * UserId.
     */
    private Long[] id;

    public Long getFollow() {
        return this.follow;
    }

    public Long getFollower() {
        return this.follower;
    }

    public Long getGroup() {
        return this.group;
    }

    public Boolean getGroupAdmin() {
        return this.groupAdmin;
    }

    public Long getHowToLike() {
        return this.howToLike;
    }

    /**
     * Returns the array stored by setId itself, not a copy, so later changes to it show through
     * here.
     */
    public Long[] getId() {
        return this.id;
    }

    public Boolean getNeighbour() {
        return this.neighbour;
    }

    /**
     * @param follow the follow
     */
    public void setFollow(final Long follow) {
        this.follow = follow;
    }

    /**
     * @param follower the follower
     */
    public void setFollower(final Long follower) {
        this.follower = follower;
    }

    /**
     * @param group the group
     */
    public void setGroup(final Long group) {
        this.group = group;
    }

    /**
     * @param groupAdmin the groupAdmin
     */
    public void setGroupAdmin(final Boolean groupAdmin) {
        this.groupAdmin = groupAdmin;
    }

    /**
     * @param howToLike the howToLike
     */
    public void setHowToLike(final Long howToLike) {
        this.howToLike = howToLike;
    }

    /**
     * the list of IDs to find.
     *
     * @param id the id
     */
    public void setId(final Long[] id) {
        // Keeps the caller's array reference. A null or empty array is stored unchanged.
        this.id = id;
    }

    /**
     * @param neighbour the neighbour
     */
    public void setNeighbour(final Boolean neighbour) {
        this.neighbour = neighbour;
    }
}
