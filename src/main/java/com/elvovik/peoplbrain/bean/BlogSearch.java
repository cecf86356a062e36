package com.elvovik.peoplbrain.bean;

/**
 * class implementing the blog's search.
 *
 */
public class BlogSearch {
    /**
     * UserId.
     */
    private Long userId;

    /**
     * Null until setUserId is called. No default user is applied.
     */
    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
    }

}
