/*
 * Row item with an extra on/off value that the switch view holder shows and writes back when
 * toggled.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model;

public class SwitchBottomSheetItem extends RowBottomSheetItem {

    private boolean value;

    public SwitchBottomSheetItem() {

    }

    /**
     * enable is a boxed Boolean unboxed for the parent constructor, so passing null throws
     * NullPointerException.
     */
    public SwitchBottomSheetItem(int id, int iconId, String name, Boolean enable, boolean value) {
        super(id, iconId, name, enable);
        this.value = value;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
