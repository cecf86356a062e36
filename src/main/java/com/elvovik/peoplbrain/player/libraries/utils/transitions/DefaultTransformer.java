package com.elvovik.peoplbrain.player.libraries.utils.transitions;

import android.view.View;

/***
 * default 变换效果
 * 这边 要做的就是 设立 view的 pivotX
 */
public class DefaultTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        // Only the pivot is set, at the right edge. Scale and alpha are left unchanged.
        view.setPivotX(view.getWidth());

    }

}
