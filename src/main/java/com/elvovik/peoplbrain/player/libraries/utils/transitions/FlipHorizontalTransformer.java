package com.elvovik.peoplbrain.player.libraries.utils.transitions;

import android.view.View;

/***
 * flip horizontal effect: the page turns around its vertical axis
 */
public class FlipHorizontalTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        // Half a turn per page of offset: position 0.5 shows the page edge-on, so past it the
        // back of the page is hidden and the next page shows.
        final float rotation = 180f * position;

        view.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(rotation);
    }

}
