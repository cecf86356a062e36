package com.elvovik.peoplbrain.player.libraries.exoplayer;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.otaliastudios.zoom.ZoomEngine;

/**
 * ExoPlayer view whose video can be zoomed with two fingers and panned while zoomed. The zoom
 * engine follows the gestures and its matrix is applied to the video surface (a TextureView
 * surface, set with app:surface_type="texture_view", follows it exactly). A tap still shows or
 * hides the controls.
 */
public class ZoomableExoPlayerView extends PlayerView {

    private final ZoomEngine zoomEngine;

    public ZoomableExoPlayerView(Context context) {
        this(context, null);
    }

    public ZoomableExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        zoomEngine = new ZoomEngine(context, this);
        // The video never leaves its frame and is never smaller than it.
        zoomEngine.setOverScrollHorizontal(false);
        zoomEngine.setOverScrollVertical(false);
        zoomEngine.setOverPinchable(false);
        zoomEngine.setMinZoom(1f);
        zoomEngine.addListener(new ZoomEngine.Listener() {
            @Override
            public void onUpdate(ZoomEngine engine, Matrix matrix) {
                applyZoom(matrix);
            }

            @Override
            public void onIdle(ZoomEngine engine) {
            }
        });
    }

    /**
     * Scales and moves the video surface as the matrix of the zoom engine says
     */
    private void applyZoom(Matrix matrix) {
        View surface = getVideoSurfaceView();
        if (surface == null) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        surface.setPivotX(0);
        surface.setPivotY(0);
        surface.setScaleX(values[Matrix.MSCALE_X]);
        surface.setScaleY(values[Matrix.MSCALE_Y]);
        surface.setTranslationX(values[Matrix.MTRANS_X]);
        surface.setTranslationY(values[Matrix.MTRANS_Y]);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The content is the whole view, so a zoom of 1 shows the video as laid out.
        zoomEngine.setContentSize(width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return zoomEngine.onInterceptTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean zoomHandled = zoomEngine.onTouchEvent(event);
        boolean playerHandled = super.onTouchEvent(event);
        return zoomHandled || playerHandled;
    }
}
