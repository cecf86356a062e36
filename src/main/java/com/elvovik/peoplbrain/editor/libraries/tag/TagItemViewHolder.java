/*
 * Binds a Tag's name into one result row and forwards a tap anywhere on the row to the
 * RecyclerViewClickListener given at construction.
 */
package com.elvovik.peoplbrain.editor.libraries.tag;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.RecyclerViewClickListener;
import com.elvovik.peoplbrain.model.Tag;

/**
 * One row of the tag search results: shows the tag name and reports a tap, with the row's
 * adapter position, to the listener.
 */
public class TagItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView nameView;
    private final RecyclerViewClickListener clickListener;

    public TagItemViewHolder(View itemView, RecyclerViewClickListener clickListener) {
        super(itemView);
        // The layout may lack this view; updateView then leaves the row without text instead of
        // failing.
        this.nameView = (TextView) itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);
    }

    public void updateView(Tag tag) {
        if (nameView != null) {
            nameView.setText(tag.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // The adapter position is NO_POSITION while the row is being removed or rebound, so such a
        // tap is dropped; the third argument passed is always false here.
        if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            clickListener.recyclerViewItemClicked(v, getAdapterPosition(), false);
        }
    }
}
