/*
 * Item subclass with no data of its own; only its type distinguishes it.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model;

public class SeparatorBottomSheetItem extends BottomSheetItem {

    public SeparatorBottomSheetItem() {
        super();
    }

}
