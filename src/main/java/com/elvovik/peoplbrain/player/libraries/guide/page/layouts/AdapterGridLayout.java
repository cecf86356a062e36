package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.GridLayout;

/**
 * GridLayout that shows every item of an adapter as a cell, in the column and row counts set on
 * it. The cells are rebuilt whenever the adapter reports a change.
 */
public class AdapterGridLayout extends GridLayout {

    private final AdapterChildren children = new AdapterChildren(this);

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
        return children.getAdapter();
    }

    /**
     * Replaces the adapter and builds one cell per item
     */
    public void setAdapter(Adapter adapter) {
        children.setAdapter(adapter);
    }

    /**
     * Removes the cells and asks the adapter for a new view of each item
     */
    public void reloadChildViews() {
        children.reload();
    }
}
