/*
 * Points a showcase step at the view inside a RecyclerView whose tag equals the given string.
 * Nothing is cached: each call to getTarget, getView or a size getter searches the view tree again
 * through findViewByTag, so a row that carries the tag later is found then. When no attached view
 * has the tag, the target is null and both sizes are 0.
 */
package com.elvovik.peoplbrain.editor.libraries.showcase.elements;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class PeoplbrainShowCaseElementListItemByTag extends PeoplbrainShowCaseElement {

    private final String tag;
    private final RecyclerView recyclerView;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public PeoplbrainShowCaseElementListItemByTag(String text, RecyclerView view,  int textPosition, final String tag) {
        super(text, null, textPosition);
        this.recyclerView = view;
        this.tag = tag;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    private View findViewByTag() {
        // findViewWithTag compares tags with equals and returns the first match in the tree, so
        // two rows with the same tag resolve to whichever comes first.
        return recyclerView.findViewWithTag(tag);
    }

    @Override
    public ViewTarget getTarget() {
        if (this.getText() != null)
          Log.i("getTarget", this.getText());
        View v =  findViewByTag();
        if (v != null)
            return new ViewTarget(v);
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getters; Binders
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View getView() {
        return findViewByTag();
    }

    @Override
    public int getViewHeight() {
        View v = findViewByTag();
        if (v != null) 
          return v.getHeight();
        return 0;
    }

    @Override
    public int getViewWidth() {
        View v = findViewByTag();
        if (v != null) 
          return v.getWidth();
        return 0;
    }
}
