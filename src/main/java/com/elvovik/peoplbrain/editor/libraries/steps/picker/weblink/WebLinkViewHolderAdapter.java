package com.elvovik.peoplbrain.editor.libraries.steps.picker.weblink;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.PageElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Selections are kept by adapter position, not by element.
 */
public class WebLinkViewHolderAdapter extends RecyclerView.Adapter<WebLinkItemViewHolder> {

    private final List<PageElement> items;
    private final SparseBooleanArray selections;

    /**
     * Constructor
     *
     * @param items items of recyclerview
     */
    public WebLinkViewHolderAdapter(List<PageElement> items) {
        // The list is kept by reference, so it must be mutable; setItems changes the caller's list
        // too.
        this.items = items;
        this.selections = new SparseBooleanArray();
    }

    @Override
    public WebLinkItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.peoplbrain_editor_picker_weblink_item_view_holder, parent, false);
        return new WebLinkItemViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(WebLinkItemViewHolder holder, int position) {
        PageElement element = items.get(position);
        holder.bindElement(element);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public PageElement getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Toggle the state of the element at the position.
     *
     * @param position The position to toggle.
     */
    public void toggleSelection(int position) {
        // delete rather than put(false), so the size and keyAt count only selected positions.
        if (this.selections.get(position, false)) {
            this.selections.delete(position);
        } else {
            this.selections.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Set all Items to non-selected state.
     */
    public void clearSelections() {
        this.selections.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns a List containing all currently set items.
     *
     * @return A list containing the currently set items.
     */
    public List<Integer> getSelectedItems() {
        // keyAt returns keys in ascending order. Toggling 5 and then 2 gives [2, 5].
        List<Integer> positions = new ArrayList<>(this.selections.size());
        for (int i = 0; i < this.selections.size(); i++) {
            positions.add(this.selections.keyAt(i));
        }
        return positions;
    }

    public void setItems(List<PageElement> newItems) {
        // Selections are left as they are; the activity clears them when a search is launched.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Initializes all the given items as selected.
     *
     * @param positions the positions where the items should be
     */
    public void setSelectedItems(List<Integer> positions) {
        // No notify call here: it runs in onCreate before the first layout.
        for (int i = 0; i < positions.size(); i++) {
            this.selections.put(positions.get(i), true);
        }
    }
}
