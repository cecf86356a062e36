/*
 * Wraps a single PeoplbrainLinkData under the name data, which gives each link value one nested
 * level. The no-argument constructor leaves data null.
 */
package com.elvovik.peoplbrain.model.pageElement;

import java.io.Serializable;

/**
 * Peoplbrain link
 */
public class PeoplbrainLink implements Serializable {
    private PeoplbrainLinkData data;

    public PeoplbrainLink() {
    }

    public PeoplbrainLink(PeoplbrainLinkData data) {
        this.data = data;
    }

    public PeoplbrainLinkData getData() {
        return data;
    }

    public void setData(PeoplbrainLinkData data) {
        this.data = data;
    }
}
