/*
 * Backs a RecyclerView with the result list of a how-to collection. RecyclerView's create and bind
 * callbacks delegate to typed helpers: one inflates a card row, the other fills that row from the
 * item at the same position. Row taps travel from the holder back to this adapter, which relays
 * them to a listener that may be set after construction.
 */
package com.elvovik.peoplbrain.libraries.howto.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.utils.ItemClickListener;
import com.elvovik.peoplbrain.model.HowTo;

class HowtoRecyclerAdapter extends RecyclerView.Adapter implements ItemClickListener {

    private ItemClickListener itemClickListener;
    private PeoplbrainCollection<HowTo> howtos;

    /**
     * The collection is kept by reference, so the count and each bind read its current result
     * list.
     */
    HowtoRecyclerAdapter(PeoplbrainCollection<HowTo> objects) {
        if (objects != null) {
            this.howtos = objects;
        }
    }

    /**
     * The holder is given this adapter so its clicks come back through onClick below.
     */
    public HowtoAdapterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.peoplbrain_libraries_howto_list_view_item_card_height, parent, false);
        return new HowtoAdapterViewHolder(itemView, this);
    }

    public void bindItemViewHolder(HowtoAdapterViewHolder holder, int position) {
        if (holder != null) {
            holder.updateView(howtos.getResult().get(position));
        }
    }

    void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return howtos.getResult().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates HowtoAdapterViewHolder instances.
        bindItemViewHolder((HowtoAdapterViewHolder) holder, position);
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        // Until setItemClickListener is called, taps are dropped here.
        if (itemClickListener != null) {
            itemClickListener.onClick(view, position, isLongClick);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
