package com.elvovik.peoplbrain.editor.libraries.form;

/**
 * Implement this interface to handle items dismissed by a swipe
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been dismissed by a swipe.
     * @param position The position of the item dismissed.
     */
    void onItemDismiss(int position);
}
