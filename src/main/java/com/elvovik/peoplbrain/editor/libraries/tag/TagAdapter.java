/*
 * Shows a list of Tag objects as rows inflated from a layout. The adapter passes itself to each
 * TagItemViewHolder as the click listener and forwards clicks, with the row position, to the
 * listener it was built with. The list is held by reference, so clear() empties the caller's list
 * too. setItems only swaps the reference, so callers must call notifyDataSetChanged themselves.
 */
package com.elvovik.peoplbrain.editor.libraries.tag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.RecyclerViewClickListener;
import com.elvovik.peoplbrain.model.Tag;

import java.util.List;

/**
 * Adapter used inside the searchResults RecyclerView in the tag layout
 *
 */
public class TagAdapter extends RecyclerView.Adapter<TagItemViewHolder> implements RecyclerViewClickListener {

    private List<Tag> tags;
    private final RecyclerViewClickListener clickListener;

    public TagAdapter(List<Tag> items, RecyclerViewClickListener clickListener) {

        this.tags = items;
        this.clickListener = clickListener;
    }

    /**
     * Empties the list object the adapter holds, which may be shared with its owner, and then
     * refreshes the rows.
     */
    public void clear() {
        tags.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // A null list is shown as zero rows instead of failing.
        if(tags != null)
            return tags.size();
        return 0;
    }

    public List<Tag> getItems() {
        return tags;
    }


    @Override
    public void onBindViewHolder(TagItemViewHolder holder, int position) {

        Tag item = tags.get(position);

        if(holder != null && item != null)
            holder.updateView(item);
    }

    @Override
    public TagItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.peoplbrain_editor_tag_viewholder, parent, false);

        // Each holder gets the adapter as its listener, so row clicks pass through
        // recyclerViewItemClicked below.
        return new TagItemViewHolder(view, this);
    }

    @Override
    public void recyclerViewItemClicked(View view, int position, boolean isLongClick) {
        if (this.clickListener != null) {
            this.clickListener.recyclerViewItemClicked(view, position, isLongClick);
        }
    }


    /**
     * Replaces the list without notifying; callers refresh afterwards.
     */
    public void setItems(List<Tag> items) {this.tags = items;
    }
}
