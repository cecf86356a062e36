/*
 * Gives the showcase overlay one centre point for a group of views laid out in a column or a row,
 * recomputed from their on-window positions and sizes each time getPoint is called.
 */
package com.elvovik.peoplbrain.editor.libraries.showcase;

import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;

public class MultiViewTarget implements com.github.amlcurran.showcaseview.targets.Target {
    // 0 = vertical
    // 1 = horizontal
    private int layoutMode = 0;
    private final ArrayList<View> views;

    public MultiViewTarget(int layoutMode, ArrayList<View> views) {
        this.layoutMode = layoutMode;
        this.views = views;
    }

    @Override
    public Point getPoint() {
        int top = 0;
        int left = 0;
        int x, y;
        int width = 0;
        int height = 0;
        int[] location = new int[2];
        for (View view : views) {
            view.getLocationInWindow(location);
            // Zero counts as not yet set, so the first view always seeds left and top, and later
            // views can only lower them.
            if (left == 0 || location[0] <= left) {
                left = location[0];
            }
            if (top == 0 || location[1] <= top) {
                top = location[1];
            }
            if (layoutMode == 0) {
                if (width == 0) {
                    width = view.getWidth();
                }
                height += view.getHeight();
            } else {
                if (height == 0) {
                    height = view.getHeight();
                }
                width += view.getWidth();
            }
        }
        // Vertical example: views at (10,100) sized 200x50 and (10,150) sized 180x60 give left 10,
        // top 100, width 200 and height 110, so the point is (110,155).
        x = left + (width / 2);
        y = top + (height / 2);

        return new Point(x, y);
    }
}
