/*
 * Receives the adapter position of an item dismissed by a swipe gesture.
 */
package com.elvovik.peoplbrain.libraries.utils;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);
}
