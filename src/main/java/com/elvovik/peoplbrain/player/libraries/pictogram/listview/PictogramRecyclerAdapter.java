/*
 * Feeds a list of page elements to a RecyclerView, inflating the recycler item layout once per
 * holder. It hands each position's element to PictogramViewHolder.bind together with the fragment,
 * server, language and orientation given at construction. The element list is kept by reference,
 * not copied, and a null list counts as empty.
 */
package com.elvovik.peoplbrain.player.libraries.pictogram.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.R;

import java.util.ArrayList;

public class PictogramRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PicomtoPlayerFragment fragment;
    private Server server;
    private String language;
    private ArrayList<PageElement> elements;
    private Page page;
    private Integer orientation;

    public PictogramRecyclerAdapter (Page page, PicomtoPlayerFragment fragment, Server server,
                                     String language, ArrayList<PageElement> elements, Integer orientation) {

        this.page = page;
        this.fragment = fragment;
        this.server = server;
        this.language = language;
        this.elements = elements;
        this.orientation = orientation;
    }

    public PageElement getItem (int pos) {
        // Returns null for a position past the end of the list or when the list is null; bind then
        // loads no image and sets no listener for that row.
        return (elements != null && elements.size() > pos) ? elements.get(pos) : null;
    }


    @Override
    public int getItemCount () {
        return (elements != null) ? elements.size() : 0;
    }

    public PicomtoPlayerFragment getPicomtoPlayerFragment() {
        return fragment;
    }

    /**
     * Returns the player layout's scale ratio, falling back to 1 when the fragment or its layout
     * is missing.
     */
    public Float getRatio() {
        return (getPicomtoPlayerFragment() != null
                && getPicomtoPlayerFragment().getPicomtoPlayerLayout() != null) ?
            getPicomtoPlayerFragment().getPicomtoPlayerLayout().getRatio() : 1f;
    }


    /**
     * The cast holds because onCreateViewHolder only ever creates PictogramViewHolder instances;
     * the stored orientation is unboxed to int for bind.
     */
    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {

        ((PictogramViewHolder)holder).bind(getItem(position), fragment, server, language, orientation);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.picomto_pictogramme_recycler_item_view, parent, false);

        return new PictogramViewHolder(view);
    }

}
