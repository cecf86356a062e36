package com.elvovik.picomto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ActionMenuView;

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

    /**
     * Taps the entry of a menu the screen shows (its action bar, toolbars or action mode), from the
     * bar or its overflow; fails when no menu shown on the screen holds the entry, or holds it hidden,
     * disabled or showing neither an icon nor a title.
     */
    public static void tapMenu(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View screen = activity.getWindow().getDecorView();
        ActionMenuView bar = barHolding(screen, id, true);
        if (bar == null) {
            bar = barHolding(screen, id, false);
        }
        if (bar == null) {
            fail("No menu on the screen holds " + activity.getResources().getResourceName(id));
        }
        MenuItem item = shown(bar).getMenu().findItem(id);
        if (!item.isVisible() || !item.isEnabled()) {
            fail("Hidden or disabled menu entry: " + item);
        }
        // An entry in the bar shows its icon, else its title; one in the overflow list its title.
        if (TextUtils.isEmpty(item.getTitle()) && (item.getIcon() == null || !((MenuItemImpl) item).isActionButton())) {
            fail("Menu entry that shows neither an icon nor a title: " + activity.getResources().getResourceName(id));
        }
        bar.getMenu().performIdentifierAction(id, 0);
    }

    /** Taps the view with a finger at its middle, through its window as a user touches it: what lies on top there takes the touch. */
    public static void tap(View view) {
        int[] at = new int[2];
        shown(view).getLocationInWindow(at);
        drag(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0, 0, 0);
    }

    /** Pulls the view down with a finger, from near its top and about 750 px, through its window as a user drags. */
    public static void pullDown(View view) {
        int[] at = new int[2];
        shown(view).getLocationInWindow(at);
        drag(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + 10, 0, 50, 15);
    }

    /** Drags a finger from the window's left edge, halfway down, 300 px to the right, as a user pulls a drawer out. */
    public static void swipeFromLeftEdge(View window) {
        drag(window, 1, window.getHeight() / 2f, 20, 0, 15);
    }

    /** Puts a finger on the window at x, y, moves it by dx, dy the given times, 20 ms apart, and lifts it. */
    private static void drag(View window, float x, float y, float dx, float dy, int moves) {
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= moves; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x + step * dx, y + step * dy, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + moves * 20 + 20, MotionEvent.ACTION_UP, x + moves * dx, y + moves * dy, 0));
    }

    /** The first bar under the view whose menu holds the entry (among those shown, when onlyShown). */
    private static ActionMenuView barHolding(View view, int id, boolean onlyShown) {
        if (view instanceof ActionMenuView && ((ActionMenuView) view).getMenu().findItem(id) != null && (view.isShown() || !onlyShown)) {
            return (ActionMenuView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuView bar = barHolding(((ViewGroup) view).getChildAt(i), id, onlyShown);
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }
}
