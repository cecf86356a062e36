/*
 * Animation that moves a ProgressBar's progress from one value to another over the animation's
 * time.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
    private ProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        final float valueShift = (to - from);
        // Linear interpolation, truncated to int: from 20 to 80 at interpolated time 0.5 gives 20
        // + 60 × 0.5 = 50.
        float value = from + valueShift * interpolatedTime;
        progressBar.setProgress((int) value);
    }
}
