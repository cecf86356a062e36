/*
 * Shows one search result in the web link grid as a thumbnail with a selection overlay. Clicks go
 * back to the owning adapter, which flips the selection and rebinds this holder. The overlay is
 * then driven by the adapter's selected positions.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.picker.weblink;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.PageElement;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;

/**
 * View holder for a weblink item
 */
class WebLinkItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The owning adapter supplies the selection state for binding and receives click toggles.
     */
    private final WebLinkViewHolderAdapter adapter;


    /**
     * Constructor
     *
     * @param itemView itemView
     */
    WebLinkItemViewHolder(View itemView,
                              WebLinkViewHolderAdapter adapter) {
        super(itemView);

        this.adapter = adapter;
        itemView.setOnClickListener(this);
    }

    /***
     * Bind the items data to the current holder
     *
     * @param element the element information
     */
    public void bindElement(PageElement element) {

        // Views are looked up on every bind rather than cached in fields.
        ImageView image = itemView.findViewById(R.id.thumbnail);
        ImageView selectedIcon = itemView.findViewById(R.id.imageview_tick);
        View selectedOverlay = itemView.findViewById(R.id.selected_overlay);

        // The preview is cast to a string map and its "mini" entry is loaded. Any failure, such as
        // a different preview type, is printed and leaves the thumbnail as is.
        try {
            // Image Preview
            Glide.with(itemView.getContext()).
                    load(((HashMap<String, String>)element.getPreview()).get("mini"))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop())
                    .into(image);
        }
        catch(Exception e) {
            System.err.println("Cannot print Glide : " + e.getMessage());
        }


        // MANAGE SELECTION
        // Toggle selection
        if (adapter.getSelectedItems().indexOf(getAdapterPosition()) > -1) {
            selectedOverlay.setVisibility(View.VISIBLE);
        } else {
            selectedOverlay.setVisibility(View.GONE);
        }
        selectedIcon.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        // The position is read at click time, so it follows any reordering since the holder was
        // bound.
        adapter.toggleSelection(getAdapterPosition());
    }
}
