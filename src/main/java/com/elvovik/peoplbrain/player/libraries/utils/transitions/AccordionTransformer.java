/*
 * Squeezes pages horizontally around an edge: position -0.3 pivots on the left edge with scaleX
 * 0.7, and position 0.4 pivots on the right edge with scaleX 0.6.
 */
package com.elvovik.peoplbrain.player.libraries.utils.transitions;

import android.view.View;

/***
 * accordion 变换效果: 以 view 的左或右边为轴 缩放 scaleX
 */
public class AccordionTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setScaleX(position < 0 ? 1f + position : 1f - position);

    }

}
