package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * The children of a layout built from an adapter: one view per item, without scrolling or
 * recycling, rebuilt whenever the adapter reports a change. AdapterLinearLayout and
 * AdapterGridLayout share it.
 */
class AdapterChildren {

    private final ViewGroup layout;
    private Adapter adapter;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reload();
        }

        @Override
        public void onInvalidated() {
            reload();
        }
    };

    AdapterChildren(ViewGroup layout) {
        this.layout = layout;
    }

    Adapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces the adapter and builds one child per item
     */
    void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        reload();
    }

    /**
     * Removes the children and asks the adapter for a new view of each item, so that the views pick
     * up sizes that changed since they were built
     */
    void reload() {
        layout.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getCount(); position++) {
            layout.addView(adapter.getView(position, null, layout));
        }
    }
}
