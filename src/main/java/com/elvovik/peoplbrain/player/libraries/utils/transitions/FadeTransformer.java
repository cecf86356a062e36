package com.elvovik.peoplbrain.player.libraries.utils.transitions;

import android.view.View;

/***
 *  fader 变换效果
 *  这边 要做的就是 固定 view 的位置 并按 position 控制 view 的 alpha
 */
public class FadeTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(view.getWidth() * -position);
        // Pages a full width or more away are hidden. For example, position 0.25 gives alpha 0.75.
        if (position <= -1.0f || position >= 1.0f) {
            view.setAlpha(0.0f);
        } else if (position == 0.0f) {
            view.setAlpha(1.0f);
        } else { // position is between -1.0F & 0.0F OR 0.0F & 1.0F
            view.setAlpha(1.0f - Math.abs(position));
        }
    }

}
