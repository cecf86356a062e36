/*
 * Holds one border edge's int settings; BorderView reads style to choose the side and color and
 * width for its paint, and its resize overwrites width.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements;

public class Border {

    /**
     * Zero as an Android color int is fully transparent, so a border drawn without setColor is
     * invisible.
     */
    private int color = 0;
    private int orientation;
    private int style;
    private int width;

    public Border(int style) {
        this.style = style;
    }

    public int getColor() {
        return color;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
