package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.view.View;
import android.view.View.MeasureSpec;

/**
 * Measures a layout so that its content area keeps the 16:9 ratio of the player pages, as large
 * as the space given allows
 */
public class AspectLayout {

    private static final float RATIO = 16f / 9f;

    private final View view;

    public AspectLayout(View view) {
        this.view = view;
    }

    /**
     * Returns the width and height measure specs (both EXACTLY) to hand to the layout's own
     * onMeasure. An unspecified side follows the other one. For example, 1280 by 1000 with no
     * padding gives 1280 by 720, and 1920 by 720 gives 1280 by 720.
     */
    public Object[] onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = view.getPaddingLeft() + view.getPaddingRight();
        int verticalPadding = view.getPaddingTop() + view.getPaddingBottom();

        int width = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
        int height = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;
        boolean widthUnspecified = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        boolean heightUnspecified = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;

        if (widthUnspecified && heightUnspecified) {
            return new Object[]{widthMeasureSpec, heightMeasureSpec};
        }

        if (heightUnspecified || (!widthUnspecified && width / RATIO <= height)) {
            height = (int) (width / RATIO);
        } else {
            width = (int) (height * RATIO);
        }

        return new Object[]{
                MeasureSpec.makeMeasureSpec(Math.max(width, 0) + horizontalPadding, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(height, 0) + verticalPadding, MeasureSpec.EXACTLY)};
    }
}
