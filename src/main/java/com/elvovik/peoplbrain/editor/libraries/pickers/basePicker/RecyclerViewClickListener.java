package com.elvovik.peoplbrain.editor.libraries.pickers.basePicker;

import android.view.View;

/**
 * Adapters' cells listener.
 * 
 */
public interface RecyclerViewClickListener
{
    /**
     * Triggered when a cell of the list is clicked.
     * 
     * @param view The object of the clicked cell.
     * @param position The position of the clicked cell in the adapter.
     * @param isLongClick <c>true</c> if the user performed a long click on the cell,<br>
     *        <c>false</c> otherwise.
     */
    void recyclerViewItemClicked(View view, int position, boolean isLongClick);
}
