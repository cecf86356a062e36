package com.elvovik.peoplbrain.libraries.subscriptions.reports;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener that calls onLoadMore near the end of the loaded rows and onLoadEnd once the
 * server total is reached. Positions and counts are first adjusted to skip rows that are not
 * itemClass or viewHolderClass.
 */
public abstract class ReportEndlessScrollListener extends RecyclerView.OnScrollListener {
    private final Class itemClass;
    private final Class viewHolderClass;
    /**
     * The firstVisibleItem value at which the last load was treated as finished. Starts at 0 and
     * is reset by clear().
     */
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private final int visibleThreshold = 5;
    private LinearLayoutManager layoutManager;

    public ReportEndlessScrollListener(LinearLayoutManager layoutManager,
                                       Class itemClass, Class viewHolderClass) {
        this.layoutManager = layoutManager;
        this.itemClass = itemClass;
        this.viewHolderClass = viewHolderClass;
    }

    /**
     * Only previousTotal is reset here. The loading flag keeps whatever value it had.
     */
    public void clear() {
        this.previousTotal = 0;
    }

    // Called once the last item of the list is reached
    public abstract void onLoadEnd();

    // Loads more data once the scroll position nears the end of the loaded items
    public abstract void onLoadMore(int current_page);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        int totalItemCount = view.getChildCount();
        // firstVisibleItem and visibleItemCount come from getItemCount() and
        // findFirstVisibleItemPosition() on the layout manager. They are adjusted below before they
        // are used.
        int firstVisibleItem = layoutManager.getItemCount();
        int visibleItemCount = layoutManager.findFirstVisibleItemPosition();

        if (view.getAdapter() instanceof ReportsListAdapter) {
            ReportsListAdapter adapter = (ReportsListAdapter) view.getAdapter();
            // With a null class, no rows are skipped and the raw values are used.
            if (itemClass != null && viewHolderClass != null) {
                for (Object item : adapter.getItems()) {
                    // Lowered once for every adapter item that is not itemClass, such as the
                    // header, progress or empty rows. With one ReportHeader at index 0, a raw
                    // value of 31 becomes 30.
                    if (!itemClass.isInstance(item)) {
                        firstVisibleItem--;
                    }
                }
                for (int i = 0; i < view.getChildCount(); i++) {
                    RecyclerView.ViewHolder view1 = view.getChildViewHolder(view.getChildAt(i));
                    // Children whose holder is not viewHolderClass are left out of both counts.
                    if (!viewHolderClass.isInstance(view1)) {
                        totalItemCount--;
                        visibleItemCount--;
                    }
                }
            }

            // No more items to display
            if (adapter.getTotalItemCount() == layoutManager.findLastVisibleItemPosition()) {
                // Returning here skips the loading bookkeeping below for this scroll event.
                this.onLoadEnd();
                return;
            }
        }
        // Once the item count has grown past the last recorded total,
        // the previous load is considered finished
        if (loading) {
            // The adjusted position must move more than one row past previousTotal before loading
            // is cleared. With previousTotal 30, that takes a position of 32 or more.
            if (((firstVisibleItem) > previousTotal + 1)) {
                loading = false;
                previousTotal = firstVisibleItem;
            }
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && visibleItemCount >= 0) {
            int nb_item_arround = 5;
            if ((firstVisibleItem - totalItemCount) <= (visibleItemCount + nb_item_arround)) {
                loading = true;
                // The adjusted first visible position is passed on as current_page. The fragment
                // turns it into a page number.
                onLoadMore(firstVisibleItem);
            }
        }
    }

    /**
     * The fragment reuses this listener across recreated views and swaps in each new layout
     * manager here.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
}
