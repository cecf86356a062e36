/*
 * Mutable holder pairing a link's visible text with its target; the no-argument constructor leaves
 * both null, and MyContentHandler fills them with setters while parsing.
 */
package com.elvovik.peoplbrain.player.libraries.utils.annotations.glass;

public class LinkPicomto {
    String name;
    String link;

    public LinkPicomto(){

    }

    public LinkPicomto( String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }
}
