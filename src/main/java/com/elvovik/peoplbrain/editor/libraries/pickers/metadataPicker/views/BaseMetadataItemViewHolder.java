/*
 * Base row holder for metadata pickers: it catches clicks on the whole row and passes them to the
 * adapter along with the row's current adapter position.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.adapters.MetadataAdapter;
import com.elvovik.peoplbrain.model.Metadata;

public abstract class BaseMetadataItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final MetadataAdapter adapter;

    public BaseMetadataItemViewHolder(View itemView, MetadataAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);
    }

    /**
     * Subclasses declare their own static method with this name, and the adapter finds it by
     * reflection; this 0 is what that lookup returns when a subclass has none.
     */
    public static int getLayoutRes() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter != null) {
            this.adapter.recyclerViewItemClicked(view, getAdapterPosition(), false);
        }
    }

    public abstract void updateView(Metadata metadata);
}
