package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.GridLayout;

/**
 * GridLayout that shows every item of an adapter as a cell, in the column and row counts set on
 * it. The cells are rebuilt whenever the adapter reports a change.
 */
public class AdapterGridLayout extends GridLayout {

    private Adapter adapter;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadChildViews();
        }

        @Override
        public void onInvalidated() {
            reloadChildViews();
        }
    };

    public AdapterGridLayout(Context context) {
        super(context);
    }

    public AdapterGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces the adapter and builds one cell per item
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        reloadChildViews();
    }

    /**
     * Removes the cells and asks the adapter for a new view of each item, so that the views pick
     * up sizes that changed since they were built
     */
    public void reloadChildViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getCount(); position++) {
            addView(adapter.getView(position, null, this));
        }
    }
}
