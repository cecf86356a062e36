package com.elvovik.peoplbrain.editor.libraries.event;

import android.view.View;

/**
 * Callback for list item clicks. One method receives both short and long clicks.
 */
public interface ItemClickListener {
    /**
     * called when an item in the list is clicked.
     * @param view The view that was clicked.
     * @param position The position of the view in the list.
     * @param isLongClick true if long click, false otherwise.
     */
    void onClick(View view, int position, boolean isLongClick);
}
