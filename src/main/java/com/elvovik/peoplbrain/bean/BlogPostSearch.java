/*
 * Carries optional blog-post search criteria as plain mutable properties: two Boolean flags, a
 * tags string, a block type string and two Long values, each read and written only through its
 * getter and setter.
 */
package com.elvovik.peoplbrain.bean;

/**
 * No constructor sets anything, so every criterion starts as null until its setter runs, and an
 * unset Boolean getter returns null rather than false.
 */
public class BlogPostSearch {
    /**
     * Shared.
     */
    private Boolean shared;

    /**
     * Drafts.
     */
    private Boolean drafts;

    /**
     * Tags.
     */
    private String tags;

    /**
     * BlockType.
     */
    private String blockType;

    /**
     * Like.
     */
    private Long like;

    /**
     * BlogId.
     */
    private Long blogId;

    public String getBlockType() {
        return this.blockType;
    }

    public Long getBlogId() {
        return this.blogId;
    }

    public Boolean getDrafts() {
        return this.drafts;
    }

    public Long getLike() {
        return this.like;
    }

    public Boolean getShared() {
        return this.shared;
    }

    public String getTags() {
        return this.tags;
    }

    public void setBlockType(final String blockType) {
        this.blockType = blockType;
    }

    public void setBlogId(final Long blogId) {
        this.blogId = blogId;
    }

    public void setDrafts(final Boolean drafts) {
        this.drafts = drafts;
    }

    public void setLike(final Long like) {
        this.like = like;
    }

    public void setShared(final Boolean shared) {
        this.shared = shared;
    }

    public void setTags(final String tags) {
        this.tags = tags;
    }
}
