package com.elvovik.peoplbrain.remote.meeting.recyclers;

public interface RecyclerAdapterInterface {
    /**
     * Called after the item at position is removed and before the list is redrawn.
     */
    void onItemRemovedAtPosition(SelectorRecyclerAdapter selectorRecyclerAdapter, int position);
}
