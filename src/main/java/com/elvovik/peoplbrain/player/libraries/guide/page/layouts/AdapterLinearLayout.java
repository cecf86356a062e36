package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * LinearLayout that shows every item of an adapter as a child, without scrolling or recycling.
 * The children are rebuilt whenever the adapter reports a change.
 */
public class AdapterLinearLayout extends LinearLayout {

    private final AdapterChildren children = new AdapterChildren(this);

    public AdapterLinearLayout(Context context) {
        super(context);
    }

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Adapter getAdapter() {
        return children.getAdapter();
    }

    /**
     * Replaces the adapter and builds one child per item
     */
    public void setAdapter(Adapter adapter) {
        children.setAdapter(adapter);
    }

    /**
     * Removes the children and asks the adapter for a new view of each item
     */
    public void reloadChildViews() {
        children.reload();
    }
}
