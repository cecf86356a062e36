package com.elvovik.peoplbrain.player.libraries.utils.transitions;

import android.view.View;

/***
 * depthpage 变换效果
 * 这边要做的就是控制 view 的 Alpha pivotY translationX scaleX scaleY
 */
public class DepthPageTransformer extends ABaseTransformer {


    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void onTransform(View view, float position) {

        if (position <= 0f) {//在 currentView 的左侧 或 currentView 本身

            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);

        } else if (position <= 1f) { // currentView 的右侧: 淡出并缩小

            final float MIN_SCALE = 0.75f;

            // Scale goes from 1 at position 0 down to MIN_SCALE at position 1. For example,
            // position 0.5 gives scale 0.875 and alpha 0.5.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setAlpha(1 - position);
            view.setPivotY(0.5f * view.getHeight());
            // Shifts the page left by the same fraction of its width. Positions above 1 are left
            // untouched.
            view.setTranslationX(view.getWidth() * -position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }

}
