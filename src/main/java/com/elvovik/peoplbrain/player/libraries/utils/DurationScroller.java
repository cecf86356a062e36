/*
 * A Scroller whose startScroll animations run for a stored duration, 500 milliseconds until
 * setDuration changes it, so a pager using it changes pages at a set speed.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

class DurationScroller extends Scroller {
    private int duration = 500;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored here too, so a caller that computes its own duration
        // still gets the stored one.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
