/*
 * A RelativeLayout whose height is always set to exactly 9/16 of its width spec's size, truncated
 * to an int. For example, a width of 1080 gives a height of 607.
 */
package com.elvovik.peoplbrain.editor.libraries.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class Relative16x9Layout extends RelativeLayout {

    public Relative16x9Layout(Context context) {
        super(context);
    }

    public Relative16x9Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Relative16x9Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(widthMeasureSpec)*9f/16), MeasureSpec.EXACTLY));
    }
}
