/*
 * A RelativeLayout whose measure specs are rewritten by an AspectLayout helper bound to this view
 * before the normal RelativeLayout measuring runs with them.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose measurement is delegated to AspectLayout
 */
public class RelativeAspectLayout extends RelativeLayout {

    private final AspectLayout aspectLayout = new AspectLayout(this);

    public RelativeAspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeAspectLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Object[] dimensions = aspectLayout.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure runs only when the helper returns an array whose first two entries are
        // non-null; otherwise this method measures nothing.
        if(dimensions != null && dimensions[0] != null && dimensions[1] != null) {
            super.onMeasure((int) dimensions[0], (int) dimensions[1]);
        }

    }
}
