/*
 * A serializable source string with a map of target strings, each keyed by a string.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TranslationData implements Serializable {
    private String source;
    /**
     * Starts empty, so getTarget returns non-null unless setTarget passes null.
     */
    private Map<String,String> target = new HashMap<String, String>();

    public String getSource() {
        return source;
    }

    public Map<String, String> getTarget() {
        return target;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTarget(Map<String, String> target) {
        this.target = target;
    }
}
