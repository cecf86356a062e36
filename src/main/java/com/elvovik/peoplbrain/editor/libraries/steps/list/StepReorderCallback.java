/*
 * Handles drags in the step list: horizontal drags swap pages as they move, and swiping is turned
 * off. Each onMove records the latest from and to positions and calls swapPages. When the drag
 * ends, clearView passes that last pair to finishActionModeAndRefresh and then resets both
 * positions to null.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.list;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

class StepReorderCallback extends ItemTouchHelper.SimpleCallback {

    private final StepListAdapter adapter;
    /**
     * Null means no move has happened in the current drag; onMove always sets both values
     * together.
     */
    private Integer fromPosition = null;
    private Integer toPosition = null;

    public StepReorderCallback(StepListAdapter adapter) {
        super(
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                0
        );

        this.adapter = adapter;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // A drag that never crossed another item leaves both positions null, so no refresh is
        // made.
        if(null != fromPosition && null != toPosition) {
            adapter.finishActionModeAndRefresh(
                fromPosition,
                toPosition,
                recyclerView.getContext()
            );
        }

        fromPosition = null;
        toPosition = null;
    }

    @Override
    public boolean onMove(
            RecyclerView recyclerView,
            RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target
    ) {
        // Each call overwrites both values, so a drag from 0 through 1 to 2 ends with the pair 1
        // and 2, which is the last swap.
        fromPosition = viewHolder.getAdapterPosition();
        toPosition = target.getAdapterPosition();

        adapter.swapPages(
            fromPosition,
            toPosition
        );

        // Returning true tells ItemTouchHelper that the move was applied, so the drag goes on.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) { }
}
