package com.elvovik.peoplbrain.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A how-to completion time, with its name by language. Lists of them sort by position.
 */
public class Completion extends PeoplbrainObject {

    private Map<String, String> name = new HashMap<>();

    private Integer position;

    public Map<String, String> getName() {
        return name;
    }

    public Integer getPosition() {
        return position;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
