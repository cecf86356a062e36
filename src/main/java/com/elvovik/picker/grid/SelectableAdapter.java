/*
 * Keeps the set of selected adapter positions for a RecyclerView adapter in a SparseBooleanArray.
 * Only true entries are ever stored, so the array's size is the selected count. Its keys, read in
 * index order, come out sorted ascending. Toggling and single selection refresh the affected row.
 * Bulk setting does not refresh rows. Positions are plain integers and are not shifted when items
 * are inserted or removed.
 */
package com.elvovik.picker.grid;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = "c";

    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public SelectableAdapter() {
    }

    public void toggleSelection(int position) {
        if (selectedPositions.get(position, false)) {
            // Deleting rather than storing false keeps every stored key a selected one, which
            // getSelectedCount and getSelectedPositions rely on.
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Selects the position, leaving it selected if it already was.
     */
    public void selectPosition(int position) {
        selectedPositions.put(position, true);
        notifyItemChanged(position);
    }

    public void setSelectedPositions(List<Integer> positions) {
        // Adds to any existing selection without clearing it first and without notifying, so the
        // caller must refresh the list afterwards. Duplicate positions are harmless.
        for (int i = 0; i < positions.size(); ++i) {
            selectedPositions.put(positions.get(i), true);
        }
    }

    boolean isSelected(int position) {
        // Builds the whole position list on every call, so each check costs time linear in the
        // number of selected positions.
        return getSelectedPositions().contains(position);
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedPositions.size());
        for (int i = 0; i < selectedPositions.size(); i++) {
            positions.add(selectedPositions.keyAt(i));
        }
        return positions;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

}
