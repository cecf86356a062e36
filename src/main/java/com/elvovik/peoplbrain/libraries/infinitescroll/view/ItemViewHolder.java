/*
 * Base RecyclerView row holder that makes itself its row's click and long-click listener and
 * routes both to the shared adapter; subclasses bind data in updateView.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.model.HowTo;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    protected final PeoplbrainListAdapter adapter;

    protected ItemViewHolder(View view, PeoplbrainListAdapter adapter) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    /**
     * Static, so subclass versions hide rather than override it; callers must name the concrete
     * class, because this base version returns 0.
     */
    public static int getLayoutRes() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Outside action mode a click is a plain click; in action mode it toggles selection of the
        // row's item, cast to HowTo, and is skipped while the row has no position.
        if (adapter != null && adapter.getActionMode() == null) {
            adapter.onClick(v, getAdapterPosition(), false);

        } else {
            if (adapter != null && adapter.getActionMode() != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                adapter.toggleSelection(itemView.getContext(), (HowTo) adapter.getItems().getResult().get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // With no adapter or no position it still returns true, consuming the long click.
        return adapter != null && getAdapterPosition() != RecyclerView.NO_POSITION ? adapter.toggleSelection(itemView.getContext(), (HowTo) adapter.getItems().getResult().get(getAdapterPosition()), getAdapterPosition()) : true;
    }

    public abstract void updateView(Object item);
}
