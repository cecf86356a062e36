/*
 * Empty common base type for the row and separator items.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model;

public class BottomSheetItem {

}
