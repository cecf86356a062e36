package com.elvovik.peoplbrain.model;

import java.io.Serializable;

/**
 * A file attached to a how-to: name is the file name (its extension gives the type shown),
 * viewName the optional display name, path the download url and size the length in bytes.
 */
public class AttachedFile implements Serializable {
    private String name;
    private String viewName;
    private String path;
    private Long size;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Long getSize() {
        return size;
    }

    public String getViewName() {
        return viewName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }
}
