/*
 * Holds a separator cell view; it binds no data and handles no input.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SeparatorBottomSheetViewHolder extends RecyclerView.ViewHolder {

    public SeparatorBottomSheetViewHolder(View itemView) {
        super(itemView);
    }
}
