package com.elvovik.peoplbrain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One batch of data collected while a how-to is played, sent inside a Workflow: the session it
 * belongs to, the time (epoch milliseconds), the path played if any, and the navigations recorded.
 */
public class Collect implements Serializable {
    private CollectSession session;
    private Long time;
    private Long path;
    private List<CollectNavigation> navigation = new ArrayList<>();

    public Collect() {
    }

    /**
     * The copy gets its own session and navigation list; the navigations in it are shared.
     */
    public Collect(Collect collect) {
        this();
        if (collect.getSession() != null) {
            setSession(new CollectSession(collect.getSession()));
        }
        setTime(collect.getTime());
        setPath(collect.getPath());
        if (collect.getNavigation() != null) {
            setNavigation(new ArrayList<>(collect.getNavigation()));
        }
    }

    public List<CollectNavigation> getNavigation() {
        return navigation;
    }

    public Long getPath() {
        return path;
    }

    public CollectSession getSession() {
        return session;
    }

    public Long getTime() {
        return time;
    }

    public void setNavigation(List<CollectNavigation> navigation) {
        this.navigation = navigation;
    }

    public void setPath(Long path) {
        this.path = path;
    }

    public void setSession(CollectSession session) {
        this.session = session;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
