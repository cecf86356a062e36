package com.elvovik.picomto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

/**
 * What a user touches: a view is clicked or typed into only when it is shown on the screen
 * (visible with its parents, with a size, inside its window once scrolled to), as a person sees it.
 */
public final class OnScreen {

    private OnScreen() {
    }

    /** The view, once a frame has laid it out and its scroll parents have brought it into sight; fails when a user can't see it. */
    public static <V extends View> V shown(V view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect seen = new Rect();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(seen) || seen.isEmpty()) {
            fail("Not on the screen: " + view + " (" + view.getWidth() + "x" + view.getHeight() + ", shown " + view.isShown() + ")");
        }
        return view;
    }

    /** Clicks the view as a user taps it. */
    public static void click(View view) {
        shown(view).performClick();
    }

    /** Types the text into the field as a user does. */
    public static void type(TextView field, CharSequence text) {
        shown(field).setText(text);
    }
}
