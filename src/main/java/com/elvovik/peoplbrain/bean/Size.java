package com.elvovik.peoplbrain.bean;

import java.io.Serializable;

/**
 * Width and height of a how-to in one display size.
 */
public class Size implements Serializable {
    private Integer width;
    private Integer height;

    public Size() {
    }

    /**
     * Provides a copy constructor
     *
     * @param size
     *            the size this will be constructed from.
     */
    public Size(Size size) {
        this();
        this.setWidth(size.getWidth());
        this.setHeight(size.getHeight());
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getWidth() {
        return width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
