/*
 * Narrows the adapter's full item list to the entries that match a typed constraint and displays
 * them. getFilter lazily builds a single FilterTask and reuses it. Its performFiltering passes the
 * originals and the constraint to the owning FilterPicker's filterListing, or returns the
 * originals unchanged when the constraint is empty. Its publishResults then swaps the displayed
 * items for the result. Only the originals are searched, so they must be loaded through
 * addOriginals before filtering gives anything.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.adapters;

import android.widget.Filter;
import android.widget.Filterable;

import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.RecyclerViewClickListener;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.activities.FilterPicker;
import com.elvovik.peoplbrain.model.PeoplbrainObject;

import java.util.ArrayList;

/**
 * Adapter which displays the elements matching a specific filter.
 * 
 */
public class FilterRecyclerAdapter extends BasePickerListAdapter implements Filterable
{
    /**
     * Same object as the activity handed to the superclass, kept with its FilterPicker type so
     * filterListing can be called without a cast.
     */
    private final FilterPicker filterPicker;

    /**
     * Filter of the items, created on first use.
     */
    private FilterTask filter = null;

    /**
     * Builds a new FilterRecyclerAdapter
     * 
     * @param activity
     *            the pickers activity
     * @param listener
     */
    public FilterRecyclerAdapter(FilterPicker activity, RecyclerViewClickListener listener)
    {
        super(activity, listener);
        filterPicker = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Filterable#getFilter()
     */
    @Override
    public Filter getFilter()
    {
        if ( filter == null )
        {
            filter = new FilterTask();
        }
        return filter;
    }

    /**
     * Filter of the items
     * 
     */
    private class FilterTask extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            final FilterResults results = new FilterResults();
            final ArrayList<PeoplbrainObject> filteredItems;

            // A null or empty constraint restores every item; for example, clearing the query
            // shows the full originals list again.
            if ( constraint == null || constraint.length() == 0 )
            {
                results.values = getOriginals();
                filteredItems = getOriginals();
            }
            else
            {
                filteredItems = filterPicker.filterListing(getOriginals(), constraint);

                results.values = filteredItems;
            }
            results.count = filteredItems.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // addItems clears the displayed list and refills it by copying, so when results.values
            // is the originals list itself, the originals are left unchanged.
            addItems((ArrayList<PeoplbrainObject>) results.values);
            notifyDataSetChanged();
        }
    }

}
