package com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.adapters.BasePickerListAdapter;

/**
 * Default viewHolder for Base Picker, registers on click listener to get item's position and
 * provides a method to get the layout of the holder
 * 
 */
public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    /**
     * Adapter of the list.
     */
    private final BasePickerListAdapter adapter;

    /**
     * Constructor of the holder.
     * 
     * @param itemView The view of the holder.
     * @param adapter The adapter of the holder.
     */
    public BaseItemViewHolder(View itemView, BasePickerListAdapter adapter)
    {
        // The whole item view reports clicks through this holder; only short clicks are sent, with
        // isLongClick false.
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);
    }

    /**
     * Returns the resource id of the layout of the holder.
     * 
     * @return An integer.
     */
    public static int getLayoutRes()
    {
        // Looked up by reflection in BasePickerListAdapter. Subclasses must declare their own
        // static getLayoutRes() with a real layout id, since 0 cannot be inflated.
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        if ( adapter != null )
        {
            // getAdapterPosition() can be -1 while the list is changing; getItemAtPosition()
            // returns null for it.
            adapter.recyclerViewItemClicked(v, getAdapterPosition(), false);
        }
    }

    /**
     * called when adapter wants update a view and a new item must be assigned to it
     * 
     * @param item
     *            Abstract object for the holder view
     */
    public abstract void updateView(Object item);
}
