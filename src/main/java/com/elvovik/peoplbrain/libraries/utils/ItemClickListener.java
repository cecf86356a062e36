/*
 * Callback for a click or long click on an item at a position.
 */
package com.elvovik.peoplbrain.libraries.utils;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
