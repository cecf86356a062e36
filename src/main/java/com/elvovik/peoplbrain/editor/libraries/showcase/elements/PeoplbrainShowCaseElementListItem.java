/*
 * Points a showcase step at the RecyclerView child at a fixed index. The base view is null, so
 * every getter calls findItemView and follows whatever children are attached at that moment. No
 * visibility test is applied, unlike the base class, so a found child is targeted and measured as
 * it is.
 */
package com.elvovik.peoplbrain.editor.libraries.showcase.elements;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class PeoplbrainShowCaseElementListItem extends PeoplbrainShowCaseElement {

    private final int itemIndex;
    private final RecyclerView recyclerView;
    
    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public PeoplbrainShowCaseElementListItem(String text, RecyclerView recyclerView, int textPosition, final int itemIndex) {
        super(text, null, textPosition);
        this.itemIndex = itemIndex;
        this.recyclerView = recyclerView;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    private View findItemView() {
      // The index counts attached children, not adapter positions: with 10 items but only 2
      // children laid out, itemIndex 3 passes the adapter check yet getChildAt(3) is null, so the
      // result is null.
      if (this.recyclerView != null && this.recyclerView.getAdapter().getItemCount() > itemIndex) {
        if (this.recyclerView.getChildAt(itemIndex) != null)
          return this.recyclerView.getLayoutManager().getChildAt(itemIndex);
      }
      return null;
    }

    @Override
    public ViewTarget getTarget() {
        if (this.getText() != null)
          Log.i("getTarget", this.getText());
        View v = findItemView();
        // Null while the child is not attached, which callers receive as no target.
        if (v != null)
            return new ViewTarget(v);
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getters; Binders
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View getView() {
        return findItemView();
    }

    @Override
    public int getViewHeight() {
        View v = findItemView();
        if (v != null) 
          return v.getHeight();
        return 0;
    }

    @Override
    public int getViewWidth() {
        View v = findItemView();
        if (v != null) 
          return v.getWidth();
        return 0;
    }
}
