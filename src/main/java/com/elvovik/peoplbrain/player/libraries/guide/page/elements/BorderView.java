/*
 * Draws straight lines along chosen edges of a RelativeLayout. setBorders or setConfiguration
 * supplies Border objects. On each frame both onDraw and dispatchDraw map each border's style to
 * one edge and draw it with a shared Paint set to that border's color and width. resize rescales
 * every width from a zoom factor.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BorderView extends RelativeLayout {

    /**
     * Side codes compared by exact value against Border style; a combined value such as 5 matches
     * no case and draws nothing.
     */
    public static final int BORDER_LEFT = 8;
    public static final int BORDER_RIGHT = 2;
    public static final int BORDER_BOTTOM = 4;
    public static final int BORDER_TOP = 1;
    public static final int DEFAULT_BORDER_WIDTH = 5;
    private Border[] borders;
    /**
     * One Paint serves every border, so color and stroke width are set again before each line.
     */
    private final Paint paint = new Paint();

    public BorderView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw below run.
        setWillNotDraw(false);
    }

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /**
     * Runs after the children are drawn, so these lines sit on top of any child that reaches the
     * edge.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (borders == null) {
            return;
        }
        for (Border border : borders) {
            paint.setColor(border.getColor());
            paint.setStrokeWidth(border.getWidth());
            switch (border.getStyle()) {
                case BORDER_BOTTOM: {
                    // A stroke is centred on its line, so about half of the width lies outside the
                    // view's bounds.
                    canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
                    break;
                }
                case BORDER_LEFT: {
                    canvas.drawLine(0, 0, 0, getHeight(), paint);
                    break;
                }
                case BORDER_RIGHT: {
                    canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), paint);
                    break;
                }
                case BORDER_TOP: {
                    canvas.drawLine(0, 0, getWidth(), 0, paint);
                    break;
                }
            }
        }
    }

    /**
     * Draws the same lines beneath the children, so each border is painted twice per frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borders == null) {
            return;
        }
        for (Border border : borders) {
            paint.setColor(border.getColor());
            paint.setStrokeWidth(border.getWidth());
            switch (border.getStyle()) {
                case BORDER_BOTTOM: {
                    canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
                    break;
                }
                case BORDER_LEFT: {
                    canvas.drawLine(0, 0, 0, getHeight(), paint);
                    break;
                }
                case BORDER_RIGHT: {
                    canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), paint);
                    break;
                }
                case BORDER_TOP: {
                    canvas.drawLine(0, 0, getWidth(), 0, paint);
                    break;
                }
            }
        }
    }

    /**
     * Width becomes 5 times zoomFactor, truncated: a zoom of 1.5 gives 7.5, stored as 7.
     */
    public void resize(float aspectRatioWidth, float aspectRatioHeight, float zoomFactor) {
        if (borders != null) {
            for (Border border : borders) {
                border.setWidth((int) (DEFAULT_BORDER_WIDTH * zoomFactor));
            }
        }
        requestLayout();
    }

    public void setBorders(Border[] borders) {
        this.borders = borders;
    }

    /**
     * Null is skipped here, so earlier borders stay; setBorders accepts null, which stops all
     * border drawing.
     */
    public void setConfiguration(Border[] borders) {
        if (borders != null) {
            setBorders(borders);
        }
    }
}
