/*
 * Describes one media item by id, type string and URL, plus a map of preview entries. The nested
 * Type enum gives the lowercase strings, such as "youtube", that the type field can hold.
 */
package com.elvovik.peoplbrain.model;

import java.util.HashMap;
import java.util.Map;

public class Media {
    private String id;
    private String type;
    private String url;
    /**
     * Starts as an empty map, so getPreview returns a usable map until setPreview is given null.
     */
    private Map<String, String> preview = new HashMap<>();

    public String getId() {
        return this.id;
    }

    public Map<String, String> getPreview() {
        return this.preview;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPreview(Map<String, String> preview) {
        this.preview = preview;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public enum Type {
        YOUTUBE("youtube"), IMAGE("image"), HTTP("http"), VIDEO("video");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

}
