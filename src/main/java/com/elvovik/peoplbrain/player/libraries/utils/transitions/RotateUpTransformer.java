/*
 * Tilts pages about their top centre by -15 degrees per unit of position while keeping them
 * unshifted horizontally; position 1 gives -15 degrees and position -0.5 gives 7.5 degrees.
 */
package com.elvovik.peoplbrain.player.libraries.utils.transitions;

import android.view.View;

/***
 *  rotup 变换效果
 *  这边 要做的就是控制 view 的pivotX pivotY translationX rotation
 */
public class RotateUpTransformer extends ABaseTransformer  {


    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void onTransform(View view, float position) {

        final float rotation = -15f * position;

        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(0);

        view.setTranslationX(0);

        view.setRotation(rotation);

    }

}
