/*
 * Represents a tag with a name, slug, count and blog tag id on top of PeoplbrainObject. equals,
 * hashCode and the copy constructor use only id and name, and toString returns the name.
 */
package com.elvovik.peoplbrain.model;

import java.util.Date;

public class Tag extends PeoplbrainObject {
    private Long blogTagId;
    private String name;
    private String slug;
    private Integer count;
    /**
     * Current epoch milliseconds plus a random 0 to 100000. The copy constructor does not copy it,
     * and equals and hashCode ignore it.
     */
    private Long localId = new Date().getTime() + Long.parseLong("" + Math.round(Math.random() * 100000));

    public Tag() {

    }

    public Tag(Tag info) {
        this();
        copyFrom(info);
    }

    private Long getLocalId() {
        return localId;
    }

    /**
     * Copies only id and name, the same pair that equals compares, so a copy equals its source
     * while its slug, count and blogTagId stay null.
     */
    private void copyFrom(Tag tag) {
        this.setId(tag.getId());
        this.setName(tag.getName());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Tag tag = (Tag) o;

        if (getId() != null ? !getId().equals(tag.getId()) : tag.getId() != null) return false;
        return getName() != null ? getName().equals(tag.getName()) : tag.getName() == null;
    }

    public Long getBlogTagId() {
        return blogTagId;
    }

    public Integer getCount() {
        return count;
    }

    public String getName () {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    @Override
    public int hashCode() {
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        return result;
    }

    public void setBlogTagId(Long blogTagId) {
        this.blogTagId = blogTagId;
    }

    public void setCount (Integer count) {
        this.count = count;
    }

    public void setName (String name) {
        this.name = name;
    }

    public void setSlug (String slug) {
        this.slug = slug;
    }

    /**
     * Returns the bare name, so a Tag with no name prints as null in string concatenation.
     */
    @Override
    public String toString() {
        return getName();
    }
}
