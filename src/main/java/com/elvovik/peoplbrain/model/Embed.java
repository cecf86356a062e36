package com.elvovik.peoplbrain.model;

/**
 * Offline record of a how-to embedded in a page element: the id is the element's id, slug comes
 * from the embed link, and howtoId is filled once the slug has been resolved.
 */
public class Embed extends PeoplbrainObject {
    private String slug;
    private Long howtoId;

    public Long getHowtoId() {
        return howtoId;
    }

    public String getSlug() {
        return slug;
    }

    public void setHowtoId(Long howtoId) {
        this.howtoId = howtoId;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
