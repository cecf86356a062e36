/*
 * Holds the two strings behind a link, a link target and an image, exactly as given with no format
 * check. The no-argument constructor leaves both null until the setters fill them.
 */
package com.elvovik.peoplbrain.model.pageElement;

import java.io.Serializable;

/**
 * Peoplbrain link data
 */
public class PeoplbrainLinkData implements Serializable {
    private String link;
    private String image;

    public PeoplbrainLinkData() {
    }

    public PeoplbrainLinkData(String link, String image) {
        this.link = link;
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
