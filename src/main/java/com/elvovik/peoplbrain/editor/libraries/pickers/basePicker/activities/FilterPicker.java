package com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.activities;

import com.elvovik.peoplbrain.model.PeoplbrainObject;

import java.util.ArrayList;

/**
 * Subclasses supply the matching rule; FilterRecyclerAdapter calls it for non-empty constraints,
 * on the Filter worker thread.
 */
public abstract class FilterPicker extends BasePicker
{
    /**
     * 
     * Filters a list with the specified filter or input.
     * 
     * @param items list to filter.
     * @param filter the value to use to filter.
     * @return items which matches the filter
     */
    public abstract ArrayList<PeoplbrainObject> filterListing(ArrayList<PeoplbrainObject> items, CharSequence filter);
}
