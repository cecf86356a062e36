package com.elvovik.peoplbrain.player.libraries.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

class DurationScroller extends Scroller {
    private int duration = 500;

    public DurationScroller(Context paramContext, Interpolator paramInterpolator) {
        super(paramContext, paramInterpolator);
    }

    public void setDuration(int paramInt) {
        this.duration = paramInt;
    }

    @Override
    public void startScroll(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.startScroll(paramInt1, paramInt2, paramInt3, paramInt4, this.duration);
    }

    @Override
    public void startScroll(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        super.startScroll(paramInt1, paramInt2, paramInt3, paramInt4, this.duration);
    }
}
