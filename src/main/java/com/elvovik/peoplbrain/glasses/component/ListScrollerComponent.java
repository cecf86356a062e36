/*
 * Compound view holding up to six scroll buttons for a list shown on the glasses, plus helpers
 * that page a RecyclerView driven by a GridLayoutManager. Button clicks only notify a
 * ListScrollerListener; scrolling happens only when a caller invokes the public scroll methods
 * with its RecyclerView or NestedScrollView. Page scrolling measures rows lazily. On first use it
 * records how many items are fully visible and the span count. Each page call then caches the
 * heights of the visible rows, keyed by row index, and scrolls by the summed height of one page of
 * rows. Both page directions share this cache and these counts, and this class never resets them.
 */
package com.elvovik.peoplbrain.glasses.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.resources.R;

import java.util.HashMap;

public class ListScrollerComponent extends LinearLayout implements View.OnClickListener {

    private ListScrollerListener listener;

    protected Button scrollTopButton = null;
    protected Button scrollUpButton = null;
    protected Button scrollDownButton = null;
    protected Button scrollBottomButton = null;

    protected Button scrollRightButton = null;
    protected Button scrollLeftButton = null;

    /**
     * Maps a row index (adapter position divided by span count) to that row's height in pixels
     * plus decoration; once an entry is stored it is never replaced.
     */
    HashMap<Integer, Integer> itemHeights = new HashMap<>();
    /**
     * Number of fully visible items, fixed at the first page scroll; divided by the span count, it
     * gives how many rows one page covers.
     */
    int visibleItemCount = 0;
    /**
     * Span count captured at the first page scroll; zero means the range has not been measured
     * yet, and this value is the divisor used in cacheItemHeights.
     */
    int spanCount = 0;

    public ListScrollerComponent(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picomto_list_scroller_component ,this ,true);
        // Voice-command buttons of the glasses: a phone, which has no voice commands, does not show them.
        if (!GlassesHelper.isRealwear(context)) {
            setVisibility(GONE);
        }

        // The left and right buttons are looked up here, but only TableScrollerComponent wires
        // them; this class leaves them as inflated.
        scrollTopButton = findViewById(R.id.button_scroll_top);
        scrollUpButton = findViewById(R.id.button_scroll_up);
        scrollDownButton = findViewById(R.id.button_scroll_down);
        scrollBottomButton = findViewById(R.id.button_scroll_bottom);
        scrollLeftButton = findViewById(R.id.button_scroll_left);
        scrollRightButton = findViewById(R.id.button_scroll_right);

        // Each button that is found is made visible and described by three resource strings joined
        // with '|'; ids missing from the layout are skipped.
        if(scrollTopButton != null){
            scrollTopButton.setOnClickListener(this);
            scrollTopButton.setVisibility(VISIBLE);

            scrollTopButton.setContentDescription(
                    scrollTopButton.getResources().getString(R.string.picomto_voice_command_option_use_description) + "|" +
                    scrollTopButton.getResources().getString(R.string.picomto_voice_command_option_no_overlay) + "|" +
                    scrollTopButton.getResources().getString(R.string.picomto_voice_command_scroll_top)
            );
        }
        if(scrollUpButton != null){
            scrollUpButton.setOnClickListener(this);
            scrollUpButton.setVisibility(VISIBLE);

            scrollUpButton.setContentDescription(
                    scrollUpButton.getResources().getString(R.string.picomto_voice_command_option_use_description) + "|" +
                    scrollUpButton.getResources().getString(R.string.picomto_voice_command_option_no_overlay) + "|" +
                    scrollUpButton.getResources().getString(R.string.picomto_voice_command_scroll_up)
            );
        }
        if(scrollDownButton != null){
            scrollDownButton.setOnClickListener(this);
            scrollDownButton.setVisibility(VISIBLE);

            scrollDownButton.setContentDescription(
                    scrollDownButton.getResources().getString(R.string.picomto_voice_command_option_use_description) + "|" +
                    scrollDownButton.getResources().getString(R.string.picomto_voice_command_option_no_overlay) + "|" +
                    scrollDownButton.getResources().getString(R.string.picomto_voice_command_scroll_down)
            );
        }
        if(scrollBottomButton != null){
            scrollBottomButton.setOnClickListener(this);
            scrollBottomButton.setVisibility(VISIBLE);

            scrollBottomButton.setContentDescription(
                    scrollBottomButton.getResources().getString(R.string.picomto_voice_command_option_use_description) + "|" +
                    scrollBottomButton.getResources().getString(R.string.picomto_voice_command_option_no_overlay) + "|" +
                    scrollBottomButton.getResources().getString(R.string.picomto_voice_command_scroll_bottom)
            );
        }
    }

    /**
     * Only endPos and firstVisibleItem shape the count, so partly visible items at either edge are
     * left out: with firstVisibleItem 4 and endPos 9 the count is 6, which at 2 spans gives 3 rows
     * per page.
     */
    private void updateVisibleRange(int firstVisibleItem, int startPos, int lastVisibleItem, int endPos, int spanCount) {
        visibleItemCount = (endPos - firstVisibleItem) + 1;
        this.spanCount = spanCount;
    }

    // Remembers the height (plus item decoration) of each visible row, keyed by row index.
    private void cacheItemHeights(RecyclerView recyclerView, int firstVisibleItem, int startPos, int lastVisibleItem, int endPos) {
        GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();

        if(layoutManager == null) return;

        // The row count covers partly and fully visible items: startPos 4, lastVisibleItem 11 and
        // 2 spans give 8 items, so rows keyed 2 to 5 are measured from items 4, 6, 8 and 10.
        int countVisible = lastVisibleItem - startPos + 1;
        for(int row = 0; row < countVisible/spanCount; row++) {
            // The first item of each row gives the row height; rows where findViewByPosition
            // returns null are skipped. A listener must already be set, since it supplies the
            // decoration height.
            if(itemHeights != null && !itemHeights.containsKey(startPos/spanCount + row) && layoutManager.findViewByPosition(startPos + row * spanCount) != null){
                itemHeights.put(startPos/spanCount + row, layoutManager.findViewByPosition(startPos + row * spanCount).getHeight() + listener.getItemDecorationHeight());
            }
        }
    }

    /**
     * Scrolls down by the summed cached heights of one page of rows, counting from the row of the
     * first partly visible item.
     */
    public void scrollPageDown(RecyclerView recyclerView) {
        if(recyclerView != null) {
            if(((GridLayoutManager)recyclerView.getLayoutManager()) != null) {

                int firstVisibleItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                int startPos = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int lastVisibleItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int spanCount = ((GridLayoutManager)recyclerView.getLayoutManager()).getSpanCount();
                int endPos = ((GridLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // The visible range is captured only once, so later calls keep the first page size
                // even if the visible count changes; it must run before cacheItemHeights, which
                // divides by the stored span count.
                if(this.spanCount == 0){
                    updateVisibleRange(firstVisibleItem, startPos, lastVisibleItem, endPos, spanCount);
                }
                cacheItemHeights(recyclerView, firstVisibleItem, startPos, lastVisibleItem, endPos);

                int scrollHeight = 0;

                // Example: with a page of 6 items, 2 spans and startPos 4, rows 2, 3 and 4 are
                // summed; at 100 px each the list scrolls 300 px. Rows missing from the cache add
                // nothing.
                for(int row = 0; row < (visibleItemCount/spanCount); row++) {
                    if( itemHeights != null && itemHeights.containsKey(startPos/spanCount + row))
                        scrollHeight += itemHeights.get(startPos/spanCount + row);
                }
                recyclerView.smoothScrollBy(0, scrollHeight);
            }
        }
    }

    /**
     * Scrolls the outer NestedScrollView up by its own height, one viewport; the RecyclerView is
     * only checked for a non-null adapter and is not scrolled.
     */
    public void scrollNestedUp(RecyclerView recyclerView, NestedScrollView scrollView) {
        if(recyclerView != null && recyclerView.getAdapter() != null) {
            if(scrollView != null) {
                scrollView.smoothScrollBy(0, -scrollView.getHeight());
            }
        }
    }

    /**
     * Mirror of scrollPageDown: it sums rows starting at the row of the first fully visible item
     * and scrolls by the negative total.
     */
    public void scrollPageUp(RecyclerView recyclerView) {
        if(recyclerView != null) {
            if(((GridLayoutManager)recyclerView.getLayoutManager()) != null) {

                int firstVisibleItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                int startPos = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int lastVisibleItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int spanCount = ((GridLayoutManager)recyclerView.getLayoutManager()).getSpanCount();
                int endPos = ((GridLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                if(this.spanCount == 0){
                    updateVisibleRange(firstVisibleItem, startPos, lastVisibleItem, endPos, spanCount);
                }
                cacheItemHeights(recyclerView, firstVisibleItem, startPos, lastVisibleItem, endPos);

                int scrollHeight = 0;

                for(int row = 0; row < (visibleItemCount/spanCount); row++){
                    if( itemHeights != null && itemHeights.containsKey(firstVisibleItem/spanCount + row))
                        scrollHeight += itemHeights.get(firstVisibleItem/spanCount + row);
                }
                recyclerView.smoothScrollBy(0, -scrollHeight);
            }
        }
    }

    /**
     * Same as scrollNestedUp, but scrolls down by one viewport height.
     */
    public void scrollNestedDown(RecyclerView recyclerView, NestedScrollView scrollView) {
        if(recyclerView != null && recyclerView.getAdapter() != null) {
            if(scrollView != null) {
                scrollView.smoothScrollBy(0, scrollView.getHeight());
            }
        }
    }

    public void scrollToTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Targets the last adapter position; the item-count check keeps an empty list from being asked
     * to scroll to position -1.
     */
    public void scrollToBottom(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Uses the same target positions as scrollToTop and scrollToBottom; with a horizontally
     * oriented layout manager, these positions move the list left and right.
     */
    public void scrollToLeft(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void scrollToRight(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Dispatches by reference identity to the four vertical callbacks; left and right clicks fall
     * through here, and clicks that arrive before a listener is set are dropped.
     */
    @Override
    public void onClick(View view) {
        if(view != null && listener != null) {
            if(view == scrollTopButton) {
                listener.onScrollTop();
            }
            else if(view == scrollUpButton) {
                listener.onScrollUp();
            }
            else if(view == scrollDownButton) {
                listener.onScrollDown();
            }
            else if(view == scrollBottomButton) {
                listener.onScrollBottom();
            }
        }
    }

    /**
     * Null is ignored, so the listener cannot be cleared; page scrolling also reads the decoration
     * height from the listener stored here.
     */
    public void setScrollerComponentInterface(ListScrollerListener listener) {
        if(listener != null) {
            this.listener = listener;
        }
    }
}
