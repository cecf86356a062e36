/*
 * ViewPager for player pages that can limit swiping by direction and set its page-change animation
 * duration. The constructor swaps ViewPager's internal scroller for a DurationScroller by
 * reflection. scrollable then decides whether touch events reach ViewPager's own handling fully,
 * in one direction only, or not at all; in the last case a long horizontal swipe goes to the
 * PlayerSwipeListener instead. setCurrentItem informs the player view's listeners before each
 * programmatic page change, and getCurrentPage maps the current item onto the player view's page
 * list.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.guide.GuideAdapter;

import java.lang.reflect.Field;
import java.util.List;

public class PeoplbrainViewPager extends ViewPager {

    private PeoplbrainPlayerView playerView;
    private PlayerSwipeListener swipeListener;
    /**
     * Stays null if the reflective swap fails.
     */
    private DurationScroller scroller = null;
    private float downX;

    private float startX;
    private boolean dragging = false;
    private float previousX;
    private float currentX;
    public static final int SCROLLABLE_NONE = 0;
    public static final int SCROLLABLE_LEFT = 1;
    public static final int SCROLLABLE_RIGHT = 2;
    public static final int SCROLLABLE_ALL = 3;
    /**
     * One of the four SCROLLABLE_ constants; ALL gives plain ViewPager behaviour.
     */
    private int scrollable = SCROLLABLE_ALL;

    public PeoplbrainViewPager(Context context) {
        super(context);
        initScroller();
    }

    public PeoplbrainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        try {
            // mScroller is ViewPager's private scroller field, and replacing it lets
            // setTransitionDuration govern page animations. If the field cannot be found or set,
            // the error is printed and the default scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            this.scroller = new DurationScroller(getContext(), new DecelerateInterpolator());
            scroller.set(this, this.scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PlayerSwipeListener getPlayerSwipeListener() {
        return swipeListener;
    }

    public Page getCurrentPage() {
        if (playerView == null) return null;

        // The adapter must be a GuideAdapter, or this cast throws ClassCastException.
        GuideAdapter adapter = (GuideAdapter) getAdapter();
        if (adapter == null) {
            return null;
        }

        List<Page> pages = playerView.getPages();
        if (pages == null) return null;
        int position = getCurrentItem();

        // The position indexes the player view's pages rather than the adapter, so an item beyond
        // that list returns null.
        return (position >= 0 && pages.size() > position) ? pages.get(position) : null;
    }

    public int getCurrentPageIndex() {
        return getCurrentItem();
    }

    public PeoplbrainPlayerView getPeoplbrainPlayerView() {
        return playerView;
    }

    public int getScrollable() {
        return scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        // With swiping off, a gesture is still measured. The x at down is kept, and at up the
        // listener fires when the travel is over 100 and larger than currentX minus previousX. For
        // example, down at 300 and up at 120 gives -180, whose magnitude 180 exceeds 100. A
        // listener must be set before such a gesture.
        if (scrollable == SCROLLABLE_NONE) {
            if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                downX = evt.getX();
            }
            //if not swiped
            if (MotionEvent.ACTION_UP == evt.getAction()) {
                float touchX = evt.getX();

                float distance = currentX - previousX;
                float difference = touchX - downX;

                if (Math.abs(difference) > Math.abs(distance)) {
                    if (Math.abs(difference) > 100) {
                        getPlayerSwipeListener().onSwipeWithNonScrollbar();
                    }
                }
            }
        }
        if (scrollable == SCROLLABLE_ALL) {
            return super.onInterceptTouchEvent(evt);
        } else if (scrollable == SCROLLABLE_NONE) {
            // Returning false leaves every event to child views, so the pager never takes the
            // gesture.
            return false;
        } else {
            // In the one-direction modes, DOWN records the start x, MOVE reaches ViewPager only in
            // the allowed direction, and UP ends the drag. DOWN and UP still reach ViewPager, so
            // its gesture tracking starts and ends.
            if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                startX = evt.getX();
                dragging = true;
            }

            if (dragging && MotionEvent.ACTION_MOVE == evt.getAction()) {
                // A finger right of its start passes only in SCROLLABLE_LEFT; one left of its
                // start, or at it, passes only in SCROLLABLE_RIGHT.
                if (startX < evt.getX()) {
                    if (scrollable != SCROLLABLE_LEFT)
                        return false;
                    else {
                        return super.onInterceptTouchEvent(evt);
                    }
                } else {
                    if (scrollable != SCROLLABLE_RIGHT)
                        return false;
                    else {
                        return super.onInterceptTouchEvent(evt);
                    }
                }
            }

            if (MotionEvent.ACTION_UP == evt.getAction()) {
                dragging = false;
            }

            return super.onInterceptTouchEvent(evt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // An exception from ViewPager here is printed, and the event then falls into the checks
        // below instead of returning.
        if (scrollable == SCROLLABLE_ALL) {
            try {
                return super.onTouchEvent(evt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (scrollable == SCROLLABLE_NONE) {
            return false;
        }
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            startX = evt.getX();
            dragging = true;
        }
        if (dragging && MotionEvent.ACTION_MOVE == evt.getAction()) {


            if (startX < evt.getX()) {
                if (scrollable != SCROLLABLE_LEFT) {
                    return false;
                }

                try {
                    return super.onTouchEvent(evt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (scrollable != SCROLLABLE_RIGHT) {
                    return false;
                } else {
                    try {
                        return super.onTouchEvent(evt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (MotionEvent.ACTION_UP == evt.getAction()) {
            dragging = false;
        }

        // Every event except a blocked move reaches ViewPager; an exception from it reports the
        // event as unhandled.
        try {
            return super.onTouchEvent(evt);
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // playerView must be set before any setCurrentItem call. Each listener gets the page being
        // left, read before the switch.
        for (PeoplbrainPlayerEventListener peoplbrainPlayerEventListener : playerView.getEventListener()) {
            peoplbrainPlayerEventListener.onBeforePageChanged(getCurrentPage());
        }
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        for (PeoplbrainPlayerEventListener peoplbrainPlayerEventListener : playerView.getEventListener()) {
            peoplbrainPlayerEventListener.onBeforePageChanged(getCurrentPage());
        }
        super.setCurrentItem(item, smoothScroll);
    }

    public void setPeoplbrainPlayerView(PeoplbrainPlayerView peoplbrainPlayerView) {
        this.playerView = peoplbrainPlayerView;
    }

    public void setPlayerSwipeListener(PlayerSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setScrollable(int scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Depends on the reflective scroller swap in initScroller having succeeded.
     */
    public void setTransitionDuration(int duration) {
        this.scroller.setDuration(duration);
    }

    /**
     * Callback for a swipe detected while scrolling is disabled.
     */
    public interface PlayerSwipeListener {
        void onSwipeWithNonScrollbar();
    }
}
