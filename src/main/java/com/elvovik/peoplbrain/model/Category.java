package com.elvovik.peoplbrain.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A how-to category, with its name by language and the url of its image (downloaded for offline
 * use). Lists of them sort by the name in one language.
 */
public class Category extends PeoplbrainObject {

    private Map<String, String> name = new HashMap<>();

    private String image;

    public String getImage() {
        return image;
    }

    public Map<String, String> getName() {
        return name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }
}
