/*
 * Forces the layout's height to 9/16 of the width it is offered, so the card stays 16:9 whatever
 * height the parent proposes.
 */
package com.elvovik.peoplbrain.libraries.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeCardAspectLayout extends RelativeLayout {
    public RelativeCardAspectLayout(Context context) {
        super(context);
    }

    public RelativeCardAspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeCardAspectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 1080 gives 1080 × 9 / 16 = 607.5, which is truncated to 607, and
        // the height spec is always EXACTLY.
        int maxHeight = (int) ((float) maxWidth * 9.0f / 16.0f);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }
}
