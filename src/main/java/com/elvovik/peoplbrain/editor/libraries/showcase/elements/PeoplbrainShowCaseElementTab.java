/*
 * Targets one tab of a Material TabLayout by its index. findTabView reads the tab views from the
 * layout's first child, cast to ViewGroup, and returns the child at tabIndex only if it exists, is
 * VISIBLE and is shown. getTarget, getView and the size getters all resolve the tab at call time
 * through that method, so they give null or 0 until the tabs are laid out and visible.
 */
package com.elvovik.peoplbrain.editor.libraries.showcase.elements;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.tabs.TabLayout;

public class PeoplbrainShowCaseElementTab extends PeoplbrainShowCaseElement {
    private final int tabIndex;
    private final TabLayout tabLayout;
    
    ///////////////////////////////////////////////////////////////////////////
    // Constructors / Binders
    ///////////////////////////////////////////////////////////////////////////

    public PeoplbrainShowCaseElementTab(String text, TabLayout tabLayout, int textPosition, int tabIndex) {
        super(text, null, textPosition);
        this.tabIndex = tabIndex;
        this.tabLayout = tabLayout;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////
    private int getTabIndex() {
        return tabIndex;
    }

    private View findTabView() {
        if (tabLayout != null && tabLayout.getChildCount() > 0) {
            // the first child of the TabLayout holds the tab views
            ViewGroup layout = (ViewGroup) tabLayout.getChildAt(0);
            // ViewGroup.getChildAt returns null for an index outside the group, so with three tabs
            // a tabIndex of 5, or a negative one, makes the method return null rather than throw.
            if (layout != null && layout.getChildCount() > 0 && layout.getChildAt(getTabIndex()) != null
                    && layout.getChildAt(getTabIndex()).getVisibility() == View.VISIBLE
                    && layout.getChildAt(getTabIndex()).isShown()) {
                return layout.getChildAt(getTabIndex());
            }
        }
        return null;
    }

    @Override
    public ViewTarget getTarget() {
        if (this.getText() != null)
          Log.i("getTarget", this.getText());
        
        View v = findTabView();
        if (v != null) 
          return new ViewTarget(v);
        return null;
    }

    /************************** METHODS ****************************************/
    @Override
    public View getView() {
      return findTabView();
    }

    @Override
    public int getViewHeight() {
        View v = findTabView();
        if (v != null)
            return v.getHeight();
        return 0;
    }
    
    @Override
    public int getViewWidth() {
        View v = findTabView();
        if (v != null)
            return v.getWidth();
        return 0;
    }
}
