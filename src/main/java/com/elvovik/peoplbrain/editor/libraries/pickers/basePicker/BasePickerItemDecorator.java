/*
 * Pads every RecyclerView cell by the same spacing on all four sides, so neighbouring cells end up
 * twice the spacing apart while cells at the list edge get it once.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.basePicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BasePickerItemDecorator extends RecyclerView.ItemDecoration
{
    private final int spacing;

    public BasePickerItemDecorator(int spacing)
    {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
