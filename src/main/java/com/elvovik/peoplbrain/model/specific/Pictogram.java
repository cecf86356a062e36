package com.elvovik.peoplbrain.model.specific;

import com.elvovik.peoplbrain.model.PeoplbrainObject;

import java.util.HashMap;

/**
 * Preview of a pictogram element (type "PICTO_STELIA"). url maps a language to the image path,
 * relative to the server's picto_url. type is kept so the preview is written back as read.
 */
public class Pictogram extends PeoplbrainObject {
    private String type;
    private HashMap<String, String> url;

    public String getType() {
        return type;
    }

    public HashMap<String, String> getUrl() {
        return url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(HashMap<String, String> url) {
        this.url = url;
    }
}
