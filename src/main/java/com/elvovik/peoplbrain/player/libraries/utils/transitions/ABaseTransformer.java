package com.elvovik.peoplbrain.player.libraries.utils.transitions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/***
 * Base of the page transformers: resets the page, then lets the subclass apply its effect
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /**
     * Applies the effect of the transformer to a page.
     *
     * @param view     the page
     * @param position position of the page relative to the current one: 0 is the current page,
     *                 -1 one page to the left, 1 one page to the right
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        onPreTransform(view, position);
        onTransform(view, position);
    }

    /**
     * When false the pages do not slide: each page is held in place so that only the effect of
     * the transformer is seen.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    /**
     * Resets what a previous transformation may have left on the page. Pages a full width or more
     * away are hidden, from touches too: a transformer may move them over the page shown.
     */
    protected void onPreTransform(View view, float position) {
        final float width = view.getWidth();
        final boolean away = position <= -1f || position >= 1f;

        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        view.setTranslationX(isPagingEnabled() ? 0f : -width * position);
        view.setAlpha(away ? 0f : 1f);
        view.setVisibility(away ? View.INVISIBLE : View.VISIBLE);
    }
}
