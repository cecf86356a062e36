/*
 * Base RecyclerView adapter for selectable lists. It holds the rows in items and a checked map
 * keyed by row position, and two flags choose whether rows show a check box and a delete button.
 * It uses three view types: 1 for a real row bound by updateView, 2 for the message row shown when
 * items is empty, and 3 for a blank placeholder added through addEmpty. Subclasses add their own
 * typed rows, supply the empty message, and fill the row text after calling the base updateView.
 */
package com.elvovik.peoplbrain.remote.meeting.recyclers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SelectorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<Object> items = new ArrayList();
    /**
     * Keyed by adapter position, not by item. A position with no entry leaves its check box in
     * whatever state the recycled view had.
     */
    protected HashMap<Integer, Boolean> itemsChecked = new HashMap();
    final boolean checkable;
    final boolean deletable;
    private RecyclerAdapterInterface recyclerAdapterInterface;

    /**
     * Marker row put into items by addEmpty; getItemViewType reports it as type 3.
     */
    private class EmptyItem {
        private EmptyItem() {
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout emptyLayout;

        EmptyViewHolder(View v) {
            super(v);
            this.emptyLayout = (LinearLayout) v.findViewById(R.id.peoplbrain_editor_no_item_layout);
        }
    }

    private class NoItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView noItemText;

        NoItemViewHolder(View v) {
            super(v);
            this.noItemText = (TextView) v.findViewById(R.id.picomto_remote_no_item_text);
        }
    }

    public class ObjectViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final ImageButton icon_delete;
        public final TextView textView;
        public final TextView textView2;

        ObjectViewHolder(View v) {
            super(v);
            this.textView = (TextView) v.findViewById(R.id.text);
            this.textView2 = (TextView) v.findViewById(R.id.text2);
            this.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            this.icon_delete = (ImageButton) v.findViewById(R.id.icon_delete);
        }
    }

    abstract int getEmptyMessageResId();

    public SelectorRecyclerAdapter() {
        this.checkable = false;
        this.deletable = false;
    }

    protected SelectorRecyclerAdapter(boolean checkable, boolean deletable) {
        this.checkable = checkable;
        this.deletable = deletable;
    }

    public SelectorRecyclerAdapter(boolean checkable, boolean deletable, RecyclerAdapterInterface recyclerAdapterInterface) {
        this.checkable = checkable;
        this.deletable = deletable;
        this.recyclerAdapterInterface = recyclerAdapterInterface;
    }

    protected RecyclerView.ViewHolder createObjectViewHolder(View v) {
        return new ObjectViewHolder(v);
    }

    public void clear() {
        this.items.clear();
        this.itemsChecked.clear();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, so the no-item message (type 2) can be shown.
        if (this.items == null || this.items.size() == 0) {
            return 1;
        }
        return this.items.size();
    }

    public void addEmpty() {
        this.items.add(new EmptyItem());
    }

    @Override
    public int getItemViewType(int position) {
        // With no items the count is 1, so this only sees position 0, which becomes the message
        // row.
        if (this.items == null || this.items.size() == 0) {
            return 2;
        }
        if (this.items.get(position) instanceof EmptyItem) {
            return 3;
        }
        return 1;
    }

    public ArrayList<Object> getItems() {
        return this.items;
    }

    /**
     * Row layout inflated for type 1, overridable by subclasses.
     */
    protected int getItemLayoutResId() {
        return R.layout.picomto_remote_selector_item;
    }

    public HashMap<Integer, Boolean> getItemsChecked() {
        return this.itemsChecked;
    }

    public RecyclerAdapterInterface getRecyclerAdapterInterface() {
        return this.recyclerAdapterInterface;
    }

    public boolean isCheckable() {
        return this.checkable;
    }

    public boolean isDeletable() {
        return this.deletable;
    }

    public void itemCheckedAtPosition(int position, boolean value) {
        if (this.itemsChecked != null) {
            this.itemsChecked.put(position, value);
        }
    }

    /**
     * Removes the row at position, tells the listener if one is set, then redraws the whole list;
     * itemsChecked is left as it was.
     */
    public void itemRemovedAtPosition(int position) {
        if (this.items != null) {
            this.items.remove(position);
        }
        if (this.recyclerAdapterInterface != null) {
            this.recyclerAdapterInterface.onItemRemovedAtPosition(this, position);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoItemViewHolder) {
            ((NoItemViewHolder) holder).noItemText.setText(getEmptyMessageResId());
        } else if (holder instanceof ObjectViewHolder) {
            updateView((ObjectViewHolder) holder, position);
        } else if (holder instanceof EmptyViewHolder) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 or 2 gets the blank placeholder view.
        if (viewType == 1) {
            return createObjectViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutResId(), parent, false));
        }
        if (viewType == 2) {
            return new NoItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picomto_remote_no_item, parent, false));
        }
        return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picomto_remote_empty, parent, false));
    }

    /**
     * Sets false for positions 0 to size-1; for example, three items give {0=false, 1=false,
     * 2=false}. Keys beyond the current size are not removed.
     */
    public void prepareCheckedItems() {
        for (int i = 0; i < this.items.size(); i++) {
            this.itemsChecked.put(i, false);
        }
    }

    /**
     * Keeps the caller's map itself, so later check changes are written into that same map.
     */
    public void setItemsChecked(HashMap<Integer, Boolean> itemsChecked) {
        this.itemsChecked = itemsChecked;
    }

    public void setRecyclerAdapterInterface(RecyclerAdapterInterface recyclerAdapterInterface) {
        this.recyclerAdapterInterface = recyclerAdapterInterface;
    }

    /**
     * position is captured when the row is bound, so the listeners act on that position until the
     * view is bound again.
     */
    protected void updateView(ObjectViewHolder holder, final int position) {
        if (isCheckable()) {
            // The old listener is detached before setChecked; otherwise restoring a recycled
            // view's state would fire the previous row's listener and overwrite that row's entry.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (!(getItemsChecked() == null || getItemsChecked().get(position) == null)) {
                holder.checkBox.setChecked(getItemsChecked().get(position));
            }
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    itemCheckedAtPosition(position, isChecked);
                }
            });
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setOnCheckedChangeListener(null);
        }
        if (isDeletable()) {
            holder.icon_delete.setVisibility(View.VISIBLE);
            holder.icon_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemRemovedAtPosition(position);
                }
            });
            // Returns early so the hiding steps below run only for non-deletable adapters.
            return;
        }
        holder.icon_delete.setVisibility(View.GONE);
        holder.icon_delete.setOnClickListener(null);
    }
}
