/*
 * Shows a list of Metadata rows for a metadata picker activity and narrows that list as the user
 * types. Two lists are kept: originals holds the full set loaded through addOriginals, and items
 * holds the rows on screen. The inner filter asks the activity which originals match a query, then
 * copies the matches into items. Row holders are built by reflection from the class the activity
 * names. Clicks come up from the holders through recyclerViewItemClicked and go on to the stored
 * listener.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.RecyclerViewClickListener;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.BaseMetadataPicker;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.views.BaseMetadataItemViewHolder;
import com.elvovik.peoplbrain.model.Metadata;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class MetadataAdapter extends RecyclerView.Adapter<BaseMetadataItemViewHolder> implements RecyclerViewClickListener {

    private final BaseMetadataPicker activity;
    /**
     * Rows currently on screen, replaced by addItems and by each filter result; originals stays
     * untouched, so every filter pass starts again from the full set.
     */
    private ArrayList<Metadata> items;

    private final ArrayList<Metadata> originals;

    private MetadataFilter filter = null;
    private String lang;
    private RecyclerViewClickListener listener;

    public MetadataAdapter(BaseMetadataPicker activity,
                           RecyclerViewClickListener listener) {
        this.items = new ArrayList<>();
        this.originals = new ArrayList<>();
        this.activity = activity;
        this.listener = listener;
    }

    private ArrayList<Metadata> getOriginals() {
        return originals;
    }

    /**
     * Replaces only the displayed rows, leaving originals as they are, so a later filter pass can
     * bring back rows dropped here; the List overload below does the same.
     */
    public void addItems(ArrayList<Metadata> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void addItems(List<Metadata> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Must run before any filtering, since the filter reads originals only; with originals still
     * empty, every query yields no rows.
     */
    public void addOriginals(List<Metadata> items) {
        this.originals.clear();
        this.originals.addAll(items);
        addItems(items);
    }


    public BaseMetadataPicker getActivity() {
        return activity;
    }

    /**
     * The filter is created on first request and the same one is reused afterwards.
     */
    public Filter getFilter() {
        if (this.filter == null)
            this.filter = new MetadataFilter();
        return this.filter;
    }

    /**
     * Out-of-range positions, for example -1 or a value equal to the size, give null instead of
     * throwing.
     */
    public Metadata getItemAtPosition(int position) {
        if (items != null && position >= 0 && items.size() > position)
            return items.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so any recycled holder can be rebound to any row.
        return 1;
    }

    public String getLang() {
        return lang;
    }

    @Override
    public void onBindViewHolder(BaseMetadataItemViewHolder holder, int position) {
        if (holder != null)
            holder.updateView(items.get(position));
    }

    @Override
    public BaseMetadataItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout comes from a static getLayoutRes looked up on the holder class; if the lookup
        // or call fails, resource falls back to 0. The holder class needs a public (View,
        // MetadataAdapter) constructor; if inflating or constructing fails, the trace is printed
        // and null is returned.
        Class viewHolder = this.activity.getItemViewHolder();
        Integer resource;
        try {
            resource = (Integer) viewHolder.getMethod("getLayoutRes")
                    .invoke(null);
        } catch (Exception e) {
            resource = 0;
        }
        try {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            Constructor constructor = viewHolder.getConstructor(View.class, MetadataAdapter.class);
            BaseMetadataItemViewHolder instance = (BaseMetadataItemViewHolder) constructor.newInstance(itemView, this);
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void recyclerViewItemClicked(View v, int position, boolean longClick) {
        // Negative positions are not forwarded, for example the -1 a holder reports once it is no
        // longer bound to a row.
        if (this.listener != null && position >= 0)
            this.listener.recyclerViewItemClicked(v, position, longClick);
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setListener(RecyclerViewClickListener listener) {
        this.listener = listener;
    }


    private class MetadataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Metadata> listing;
            if (constraint == null || constraint.length() == 0) {
                listing = MetadataAdapter.this.getOriginals();
                results.values = listing;
            } else {
                listing = activity.filterListing(MetadataAdapter.this.getOriginals(), constraint);
                results.values = listing;
            }
            results.count = listing.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // addItems copies the result into items and already notifies the view, so the next
            // line repeats that notification.
            MetadataAdapter.this.addItems((ArrayList<Metadata>) results.values);
            MetadataAdapter.this.notifyDataSetChanged();
        }
    }
}
