/*
 * Shows the bottom sheet items in a RecyclerView. getItemViewType maps each item class to a type
 * number, onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the item to
 * its holder. Row and switch holders get the adapter itself as listener, and onClick forwards the
 * position to the listener from setItemClickListener, which resolves it through getItemAtPosition.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.BottomSheetItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.RowBottomSheetItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.SeparatorBottomSheetItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.SwitchBottomSheetItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.view.RowBottomSheetViewHolder;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.view.SeparatorBottomSheetViewHolder;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.view.SwitchBottomSheetViewHolder;
import com.elvovik.peoplbrain.libraries.utils.ItemClickListener;

import java.util.ArrayList;

/**
 * Class HowtoItemBottomSheetViewRecyclerAdapter.
 */
public class HowtoItemBottomSheetViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemClickListener {

    /** viewTypes. */
    private static int viewTypeSeparator = 1, viewTypeRow = 2, viewTypeSwitch = 3;

    /** Liste des items. */
    private ArrayList<BottomSheetItem> items;

    /** Listener sur les items. */
    private ItemClickListener itemClickListener;

    /**
     * nouvelle instance de HowtoItemBottomSheetViewRecyclerAdapter.
     */
    HowtoItemBottomSheetViewRecyclerAdapter(ArrayList<BottomSheetItem> items) {
        // A null list becomes empty, so getItemCount returns 0 and nothing is shown.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

    }

    /**
     * Définit l'item click listener.
     * @param itemClickListener {@link ItemClickListener}.
     */
    void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Retourne l'item qui se trouve à l'index.
     * @param position Position.
     * @return {@link BottomSheetItem}
     */
    public BottomSheetItem getItemAtPosition(int position) {
       // Out-of-range positions return null instead of throwing, so callers must handle null.
       if(position >= 0 && position < this.items.size()) {
           return this.items.get(position);
       } else {
           return null;
       }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Switch is tested first, then separator, then row; an item matching none falls back to
        // the default type 0, which onCreateViewHolder treats as a row.
        if(this.items.get(position) instanceof SwitchBottomSheetItem) {
            return viewTypeSwitch;
        } else if (this.items.get(position) instanceof SeparatorBottomSheetItem) {
            return viewTypeSeparator;
        } else if (this.items.get(position) instanceof RowBottomSheetItem) {
            return viewTypeRow;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder == null) {
            return;
        }

        // Separators are not bound; only switch and row holders receive their item.
        if(this.items.get(position) instanceof  SwitchBottomSheetItem) {
            ((SwitchBottomSheetViewHolder) holder).updateView((SwitchBottomSheetItem)this.items.get(position));
        } else if(this.items.get(position) instanceof  RowBottomSheetItem) {
            ((RowBottomSheetViewHolder) holder).updateView((RowBottomSheetItem)this.items.get(position));
        }
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        // Clicks that arrive before a listener is set are dropped.
        if(this.itemClickListener != null) {
            this.itemClickListener.onClick(view, position, isLongClick);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == viewTypeSwitch) {
            final View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.peoplbrain_bottom_sheet_switch_item, parent, false);
            return new SwitchBottomSheetViewHolder(view0, this);
        } else if(viewType == viewTypeSeparator) {
            final View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.peoplbrain_bottom_sheet_separator_item, parent, false);
            return new SeparatorBottomSheetViewHolder(view1);
        } else {
            // Every type other than switch or separator, including the default 0, gets the row
            // layout and holder.
            final View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.peoplbrain_bottom_sheet_row_item, parent, false);
            return new RowBottomSheetViewHolder(view2, this);
        }
    }
}
