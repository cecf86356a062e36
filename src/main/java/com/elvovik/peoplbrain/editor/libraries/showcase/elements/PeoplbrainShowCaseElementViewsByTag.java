/*
 * Targets a group of views inside a RecyclerView, each found by one of several tags, and hands
 * them to a MultiViewTarget together with aggregateMode. The list is rebuilt on every call and
 * keeps only tags that currently match an attached view. The size getters combine the found views
 * according to aggregateMode, while getTarget passes the mode on to MultiViewTarget.
 */
package com.elvovik.peoplbrain.editor.libraries.showcase.elements;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.libraries.showcase.MultiViewTarget;

import java.util.ArrayList;

public class PeoplbrainShowCaseElementViewsByTag extends PeoplbrainShowCaseElement {

    private final Integer aggregateMode;
    private final RecyclerView recyclerView;
    private final String[] tags;
    
    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public PeoplbrainShowCaseElementViewsByTag(String text, RecyclerView recyclerView,
                                               Integer aggregateMode, int textPosition, String... tags) {
        super(text, null, textPosition);
        this.recyclerView = recyclerView;
        this.tags = tags;
        this.aggregateMode = aggregateMode;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    private ArrayList<View> findTaggedViews() {
        ArrayList<View> result = new ArrayList<>();
        for (String s : tags) {
            // Null tags and tags with no match are skipped; a tag listed twice adds the same view
            // twice, which doubles it in any summed size.
            if (s != null && recyclerView.findViewWithTag(s) != null) {
                result.add(recyclerView.findViewWithTag(s));
            }
        }
        return result;
    }

    @Override
    public MultiViewTarget getTarget() {
        // The list is never null, so a target is returned even when no tag matched, holding an
        // empty view list.
        ArrayList<View> v = findTaggedViews();
        if (v != null) 
          return new MultiViewTarget(aggregateMode, v);
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getters; Binders
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getViewHeight() {
        // Example for views 100x40 and 60x30: mode 1 gives height 40 and width 160, mode 0 gives
        // height 70 and width 100, and any other mode sums both, giving 70 high and 160 wide.
        int result = 0;
        for (View v : findTaggedViews()) {
            // mode 1 keeps the tallest view, any other mode sums the heights
            if (aggregateMode.intValue() == 1) {
                if (v.getHeight() > result)
                  result = v.getHeight();
            } else {
                result += v.getHeight();
            }
        }
        return result;
    }

    @Override
    public int getViewWidth() {
        int result = 0;
        for (View v : findTaggedViews()) {
            // mode 0 keeps the widest view, any other mode sums the widths
            if (aggregateMode.intValue() == 0) {
                if (v.getWidth() > result)
                  result = v.getWidth();
            } else {
                result += v.getWidth();
            }
        }
        return result;
    }
}
