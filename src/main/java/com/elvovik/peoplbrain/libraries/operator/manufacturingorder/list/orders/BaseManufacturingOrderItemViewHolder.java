/*
 * Base row holder for the order list. Its constructor makes the root view clickable, and taps go
 * to the adapter with the holder's position. Subclasses supply a static getLayoutRes and fill the
 * row in updateView.
 */
package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseManufacturingOrderItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ManufacturingOrderListRecyclerAdapter adapter;

    public BaseManufacturingOrderItemViewHolder(View view, ManufacturingOrderListRecyclerAdapter adapter) {
        super((view));
        this.adapter = adapter;
        view.setOnClickListener(this);
    }

    /**
     * The adapter looks this up by reflection on the concrete class, so a subclass without its own
     * version returns this 0.
     */
    public static int getLayoutRes() {
        return 0;
    }

    //Update le model dans le ViewHolder, affiche les donnees dont on a besoin
    public abstract void updateView(Object model, ManufacturingOrderListFragment fragment);

    @Override
    public void onClick(View v){
        if(adapter != null){
            adapter.recyclerViewItemClicked(v, this.getAdapterPosition(), false);
        }
    }
}
