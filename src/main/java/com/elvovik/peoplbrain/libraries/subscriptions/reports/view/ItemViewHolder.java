/*
 * Base holder for every reports-list row type: it keeps the adapter, registers itself as the whole
 * row's click listener, and forwards each click with the row's current adapter position and false.
 * Subclasses supply a layout id and a binding.
 */
package com.elvovik.peoplbrain.libraries.subscriptions.reports.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.subscriptions.reports.ReportsListAdapter;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final ReportsListAdapter adapter;

    protected ItemViewHolder(View view, ReportsListAdapter adapter) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
    }

    public static int getLayoutRes() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        adapter.onClick(view, getAdapterPosition(), false);
    }

    public abstract void updateView(Object model);
}
