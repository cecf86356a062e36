package com.elvovik.peoplbrain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One step of a play session, identified by key: the page entered and its position (set when the
 * step opens), then the actions done and form answers given while on it.
 */
public class CollectNavigation implements Serializable {
    private String key;
    private Long pageId;
    private Long position;
    private List<CollectNavigationAction> actions = new ArrayList<>();
    private List<CollectNavigationForm> form = new ArrayList<>();

    public List<CollectNavigationAction> getActions() {
        return actions;
    }

    public List<CollectNavigationForm> getForm() {
        return form;
    }

    public String getKey() {
        return key;
    }

    public Long getPageId() {
        return pageId;
    }

    public Long getPosition() {
        return position;
    }

    public void setActions(List<CollectNavigationAction> actions) {
        this.actions = actions;
    }

    public void setForm(List<CollectNavigationForm> form) {
        this.form = form;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public void setPosition(Long position) {
        this.position = position;
    }
}
