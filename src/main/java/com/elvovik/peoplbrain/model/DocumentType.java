package com.elvovik.peoplbrain.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A how-to document type, with its name by language. Lists of them sort by the name in one language.
 */
public class DocumentType extends PeoplbrainObject {

    private Map<String, String> name = new HashMap<>();

    public Map<String, String> getName() {
        return name;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }
}
