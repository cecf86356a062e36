/*
 * A LinearLayout whose width and height measure specs are first rewritten by an AspectLayout
 * helper bound to this view, then passed to the normal LinearLayout measuring.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose measurement is delegated to AspectLayout
 */
public class LinearAspectLayout extends LinearLayout {

    private final AspectLayout aspectLayout = new AspectLayout(this);

    public LinearAspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearAspectLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Index 0 of the returned array is taken as the width spec and index 1 as the height spec,
        // each cast to int.
        Object[] dimensions = aspectLayout.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure((int) dimensions[0], (int) dimensions[1]);
    }
}
