/*
 * Routes each tap on a how-to list row to the adapter that created it, passing the row's adapter
 * position and a false long-click flag; the super call receives a null listener.
 */
package com.elvovik.peoplbrain.libraries.howto.view;

import android.view.View;

import com.elvovik.peoplbrain.libraries.infinitescroll.view.HowtoItemViewHolder;

class HowtoAdapterViewHolder extends HowtoItemViewHolder {

    private HowtoRecyclerAdapter adapter;

    HowtoAdapterViewHolder(View view, HowtoRecyclerAdapter adapter) {
        super(view, null);
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter != null) {
            adapter.onClick(v, getAdapterPosition(), false);
        }
    }
}
