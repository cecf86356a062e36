/*
 * Targets a view supplied at construction, but only while a given menu item exists and is visible.
 * getTarget and the size getters go through findMenuItemView, so a hidden item or a null menu
 * yields a null target and 0 sizes. getView is inherited and still returns the stored view
 * whatever the menu state.
 */
package com.elvovik.peoplbrain.editor.libraries.showcase.elements;

import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class PeoplbrainShowCaseElementMenuItem extends PeoplbrainShowCaseElement {

    private final int itemId;
    private final Menu menu;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors / Binders
    ///////////////////////////////////////////////////////////////////////////

    public PeoplbrainShowCaseElementMenuItem(String text, View view, int textPosition, Menu menu, int itemId) {
        super(text, view, textPosition);
        this.itemId = itemId;
        this.menu = menu;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    private View findMenuItemView() {
        // The item is looked up by id on each call, so visibility changes made to the menu after
        // construction take effect; the stored view itself is not checked for visibility here.
        if (menu != null && menu.findItem(itemId) != null && menu.findItem(itemId).isVisible())
            return getView();
        return null;
    }

    @Override
    public ViewTarget getTarget() {
        if (this.getText() != null)
          Log.i("getTarget", this.getText());
        
        View v = findMenuItemView();
        if (v != null)
            return new ViewTarget(v);
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getters / Binders
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getViewHeight() {
        View v = findMenuItemView();
        if (v != null)
            return v.getHeight();
        return 0;
    }

    @Override
    public int getViewWidth() {
        View v = findMenuItemView();
        if (v != null)
            return v.getWidth();
        return 0;
    }
}
