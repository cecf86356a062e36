/*
 * Serializable value object for one media entry, holding a display title, a local file path and an
 * integer type code.
 */
package com.elvovik.picker.model;

import java.io.Serializable;

public class MediaItem implements Serializable {
    private String title;
    private String path;
    /**
     * The adapter compares this against PickerActivity.MEDIA_TYPE_IMAGE to choose between the
     * detail screen and an external video player.
     */
    private int type;

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }
}
