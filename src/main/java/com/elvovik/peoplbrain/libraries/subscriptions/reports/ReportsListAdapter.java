/*
 * Backs the report RecyclerView with one mutable PeoplbrainCollection of mixed objects: a
 * ReportHeader, Report rows, and progress and empty placeholders. The owning ReportsListFragment
 * turns each item's class into a view type, and it also names the holder class that
 * onCreateViewHolder builds by reflection. The fragment appends pages through addItems, shows and
 * hides the progress item with add and remove, and resets everything with clear. Every one of
 * these mutations except add sends its own notify call.
 */
package com.elvovik.peoplbrain.libraries.subscriptions.reports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.view.EmptyItemViewHolder;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.view.ItemViewHolder;
import com.elvovik.peoplbrain.libraries.utils.ItemClickListener;
import com.elvovik.peoplbrain.model.Report;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ReportsListAdapter extends RecyclerView.Adapter<ItemViewHolder> implements ItemClickListener {
    /**
     * Receives the clicks forwarded from onClick; it stays null until setListener is called.
     */
    private ItemClickListener itemClickListener;
    private PeoplbrainCollection<Object> items;
    private final ReportsListFragment fragment;

    public ReportsListAdapter(PeoplbrainCollection<Object> items,
                              ReportsListFragment fragment) {
        // Only a non-null collection is stored.
        if (items != null) {
            this.items = items;
        }
        this.fragment = fragment;
    }

    /**
     * Appends without notifying, so the caller must send the insert notification itself.
     */
    public void add(Object object) {
        this.items.getResult().add(object);
    }

    public void addItems(PeoplbrainCollection<Object> items_source) {
        int oldCount = items.getResult().size();
        // When the list is empty the header goes in first at index 0, so it sits above the first
        // page and is counted in the inserted range. For example, an empty adapter given a page of
        // 30 reports keeps oldCount 0 and notifies 31 inserted items.
        if (items.getResult().isEmpty()) {
            this.items.getResult().add(0, new ReportHeader());
        }
        this.items.getResult().addAll(items_source.getResult());
        // The total and the facet are replaced by the latest page's values, not summed.
        this.items.setNbResults(items_source.getNbResults());
        this.items.setFacet(items_source.getFacet());
        this.notifyItemRangeInserted(oldCount, this.items.getResult().size() - oldCount);
    }

    public void clear() {
        int oldCount = items.getResult().size();
        this.items.setNbResults(0);
        // A fresh list is set instead of emptying the old one, so the next addItems sees an empty
        // list and inserts the header again.
        this.items.setResult(new ArrayList<>());
        this.items.setFacet(null);
        this.notifyItemRangeRemoved(0, oldCount);
    }

    @Override
    public int getItemCount() {
        return items.getResult().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element or an empty list yields VIEW_TYPE_EMPTY; otherwise the element's runtime
        // class decides, through the fragment's mapping.
        if (getItems() != null
                && getItems().getResult() != null
                && getItems().getResult().size() > 0
                && getItems().getResult().get(position) != null) {
            return fragment.getViewType(getItems().getResult().get(position).getClass());
        } else {
            return ReportsListFragment.VIEW_TYPE_EMPTY;
        }
    }

    public PeoplbrainCollection<Object> getItems() {
        return items;
    }

    public PeoplbrainCollection<Object> getOriginal() {
        return this.items;
    }

    /**
     * Returns the index of the first Report equal to the argument by equals, or -1 when none
     * matches or the list is empty.
     */
    public int getPositionItem(Report report) {
        int result = -1;
        if (getItems() != null
                && getItems().getResult() != null
                && !getItems().getResult().isEmpty()) {
            for (int i = 0; i < getItems().getResult().size(); i++) {
                Object res = getItems().getResult().get(i);
                if (res instanceof Report) {
                    if (res.equals(report)) {
                        return i;
                    }
                }
            }
        }
        return result;
    }

    /**
     * This is the server-reported total, not the list size; the scroll listener compares it with
     * the last visible position to detect the end of the data.
     */
    public long getTotalItemCount() {
        return this.items.getNbResults();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            viewHolder.updateView(items.getResult().get(position));
        }
    }

    @Override
    public void onClick(View view, int position, boolean longClick) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onClick(view, position, longClick);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The holder class must offer a public static no-argument getLayoutRes, which is invoked
        // with a null receiver; any failure there leaves the resource at 0.
        Class holderClass = fragment.getItemViewHolder(viewType);
        Integer resource;
        try {
            resource = (Integer) holderClass.getMethod("getLayoutRes").invoke(null);
        } catch (Exception e) {
            resource = 0;
        }
        try {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(resource, viewGroup, false);
            // Holders are built through a public (View, ReportsListAdapter) constructor. If
            // inflating or constructing throws, an EmptyItemViewHolder with its own layout is
            // returned instead.
            Constructor<ItemViewHolder> holderCons = holderClass.getConstructor(View.class,
                    ReportsListAdapter.class);
            return holderCons.newInstance(itemView, this);
        } catch (Exception e) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(EmptyItemViewHolder.getLayoutRes(), viewGroup, false);
            return new EmptyItemViewHolder(itemView, this);
        }
    }

    public void remove(Object object) {
        int pos;
        // Loops because the list may hold the object more than once; each pass removes the first
        // equal element and notifies its former position.
        while ((pos = this.items.getResult().indexOf(object)) > -1) {
            this.items.getResult().remove(object);
            this.notifyItemRemoved(pos);
        }
    }

    public void setListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
