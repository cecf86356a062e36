/*
 * Data for one row: an int id, a drawable resource id for the icon, a label and an enabled flag.
 * RowBottomSheetViewHolder reads the flag to choose the colors and whether the row reacts to
 * clicks.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model;

public class RowBottomSheetItem extends BottomSheetItem {

    private int iconId;
    private int id;
    private String name;
    private boolean enable;

    /**
     * Package-private no-arg constructor, which subclasses in this package call implicitly; it
     * leaves the ids at 0, the name null and enable false.
     */
    RowBottomSheetItem() {
    }

    public RowBottomSheetItem(int id, int iconId, String name, boolean enable) {
        this.id = id;
        this.iconId = iconId;
        this.name = name;
        this.enable = enable;
    }

    public int getIconId() {
        return iconId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
