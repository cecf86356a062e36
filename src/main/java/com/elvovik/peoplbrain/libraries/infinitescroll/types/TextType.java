/*
 * Holds a title and a subtitle, both set once in the constructor and read through getters; neither
 * is checked, so either may be null.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll.types;

public class TextType {

    private final String title;
    private final String subtitle;

    public TextType(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
