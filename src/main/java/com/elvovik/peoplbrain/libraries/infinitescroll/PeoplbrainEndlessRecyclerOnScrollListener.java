/*
 * Calls onLoadMore when the user scrolls near the end of a list driven by a LinearLayoutManager,
 * and onLoadEnd when the adapter's last item is visible. When an object type and holder type are
 * given, adapter items and visible holders of other types are left out of the counts, so progress
 * and empty rows do not shift the threshold. The loading flag allows one request each time the
 * list grows.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PeoplbrainEndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Filtered item count recorded when the last load was seen to finish; clear resets it before a
     * refresh.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    /**
     * A further page is requested once the first visible item is within this many items of the
     * end.
     */
    private final int visibleThreshold = 5;

    private LinearLayoutManager layoutManager;
    private final Class viewHolderType;
    private final Class objectType;


    public PeoplbrainEndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager, Class objectType, Class viewHolderType) {
        this.layoutManager = layoutManager;
        this.objectType = objectType;
        this.viewHolderType = viewHolderType;
    }

    public void clear(){
        previousTotal = 0;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view,final int dx,int dy) {

        super.onScrolled(view, dx, dy);

        int visibleItemCount = view.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

       if(view.getAdapter() instanceof PeoplbrainListAdapter){
            PeoplbrainListAdapter adapter = (PeoplbrainListAdapter) view.getAdapter();

            if(objectType!=null && viewHolderType!=null){
                for(Object it : adapter.getItems()){
                    if(!objectType.isInstance(it))totalItemCount--;
                }
                int count = view.getChildCount();
                for(int cc=0;cc<count;cc++){
                    RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(cc));
                    if(!viewHolderType.isInstance(holder)){
                        visibleItemCount--;
                        firstVisibleItem--;
                    }
                }
            }

            // Everything is on screen when the adapter's total equals the last visible position
            // plus one, so no more pages are requested.
            if(adapter.getTotalItemCount()==layoutManager.findLastVisibleItemPosition()+1 ){
                onLoadEnd();
                return;
            }

        }

        // A load counts as finished only when the count grows by more than one past previousTotal;
        // with previousTotal 16, a count of 17 keeps loading set and 32 clears it.
        if (loading && totalItemCount>previousTotal+1) {

            loading = false;
            previousTotal = totalItemCount;

        }

        // Now check if we need to load next items
        if (!loading && firstVisibleItem >= 0 && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            // We are now in a loading state + prepare to download more elements
            this.loading = true;

            // Passes the filtered item count, which onLoadMore turns into a page number.
            onLoadMore(totalItemCount);

        }

    }

    public abstract void onLoadMore(int current_page);


    public abstract void onLoadEnd();
}
