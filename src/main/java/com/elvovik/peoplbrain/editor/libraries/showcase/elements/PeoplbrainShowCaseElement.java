/*
 * Describes one step of a guided showcase: a text, the view to highlight and an int text position,
 * all fixed at construction. getTarget wraps the view in a showcaseview ViewTarget only when the
 * view is non-null, VISIBLE and currently shown, and returns null otherwise. The size getters
 * apply the same test and fall back to 0. Subclasses pass a null view and override these methods
 * to locate their view at call time.
 */
package com.elvovik.peoplbrain.editor.libraries.showcase.elements;

import android.util.Log;
import android.view.View;

import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.io.Serializable;

public class PeoplbrainShowCaseElement implements Serializable {
    private final String text;
    private final View view;
    ///////////////////////////////////////////////////////////////////////////
    // Constructors / Binders
    ///////////////////////////////////////////////////////////////////////////

    public PeoplbrainShowCaseElement(String text, View view, int textPosition) {
        this.text = text;
        this.view = view;
        this.textPosition = textPosition;
    }

    ///////////////////////////////////////////////////////////////////////////
    // attributes
    ///////////////////////////////////////////////////////////////////////////

    private final int textPosition;

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    public Target getTarget() {

        if (this.getText() != null)
            Log.i("getTarget", this.getText());

        // The visibility test runs on every call rather than once at construction, because the
        // same view may be hidden or detached by the time the step is displayed.
        if (this.getView() != null && this.getView().getVisibility() == View.VISIBLE && this.getView().isShown())
            return new ViewTarget(this.getView());
        return null;
    }



    ///////////////////////////////////////////////////////////////////////////
    // Getters / Binders
    ///////////////////////////////////////////////////////////////////////////

    public String getText() {
        return text;
    }

    public int getTextPosition() {return textPosition; }

    public View getView() {
        return view;
    }

    /**
     * A view that is GONE, INVISIBLE or inside a hidden parent reports 0 here rather than its last
     * measured height; the width getter below follows the same rule.
     */
    public int getViewHeight() {
        if (getView() != null && getView().getVisibility() == View.VISIBLE && getView().isShown())
            return getView().getHeight();
        return 0;
    }

    public int getViewWidth() {
        if (getView() != null && getView().getVisibility() == View.VISIBLE && getView().isShown())
            return getView().getWidth();
        return 0;
    }
}
