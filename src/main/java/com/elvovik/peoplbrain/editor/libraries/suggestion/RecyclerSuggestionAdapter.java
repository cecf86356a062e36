/*
 * Adapter that shows a list of User and Group objects as rows with a name and an optional round
 * avatar. Each row's holder forwards clicks to the adapter, which passes them on to the listener
 * given at construction, so the hosting activity decides what a tap means. The list is replaced
 * wholesale through setResultList, which only swaps the reference, so the caller must call
 * notifyDataSetChanged afterwards, as the suggestion activities do. A Filter is also offered that
 * swaps the list for the output of search and notifies by itself.
 */
package com.elvovik.peoplbrain.editor.libraries.suggestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.RecyclerViewClickListener;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.PeoplbrainObject;
import com.elvovik.peoplbrain.model.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerSuggestionAdapter extends RecyclerView.Adapter<RecyclerSuggestionAdapter.SuggestionViewHolder> implements Filterable, RecyclerViewClickListener {
    /**
     * Receiver of forwarded clicks, normally the hosting SuggestionActivity; when null, clicks are
     * dropped.
     */
    private RecyclerViewClickListener listener;
    /**
     * Starts as an empty list so getItemCount is zero before any results arrive; after
     * setResultList it is the caller's own list object, not a copy.
     */
    private List<PeoplbrainObject> items = new ArrayList<>();
    /**
     * Context handed to search by the filter.
     */
    private final Context context;

    class SuggestionViewHolder extends RecyclerView.ViewHolder  implements  View.OnClickListener{
        private final TextView nameView;
        private final TextView descriptionView;
        private final ImageView iconView;
        private final RecyclerSuggestionAdapter adapter;


        SuggestionViewHolder(View itemView, RecyclerSuggestionAdapter adapter) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
            this.descriptionView = (TextView) itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon);
            this.adapter = adapter;
            // The whole row view is clickable, not just its text.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (this.adapter != null) {
                // getAdapterPosition gives the row's current position, which can be NO_POSITION
                // (-1) while a layout update is pending; the suggestion activities' range checks
                // reject that value.
                this.adapter.recyclerViewItemClicked(v, getAdapterPosition(), false);
            }
        }
    }


    public RecyclerSuggestionAdapter(Context context, RecyclerViewClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Throws if position is out of range, so callers pass positions that come from the
     * RecyclerView.
     */
    private Object getItem(int position) {
        return this.items.get(position);
    }


    public void clear() {
        // Empties the list in place, so when it is the activity's resultList that list is emptied
        // too, then redraws on its own.
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // A null query leaves count at zero and values null, which publishResults turns
                // into an empty list.
                FilterResults filterResults = new FilterResults();
                if (query != null) {
                    List<PeoplbrainObject> result = search(context, query.toString());
                    filterResults.values = result;
                    filterResults.count = result.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Any zero count, including the null-query case, yields an immutable empty list
                // instead of clearing the old one in place.
                if (filterResults != null && filterResults.count > 0) {
                    items = (List<PeoplbrainObject>) filterResults.values;
                } else {
                    items = Collections.emptyList();
                }
                notifyDataSetChanged();
            }
        };
    }

    private List<PeoplbrainObject> search(Context context, String query) {
       return null;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        PeoplbrainObject item = this.items.get(position);
        return item.getId();
    }

    /**
     * Gives a user's username but a group's slug, unlike onBindViewHolder, which shows a group's
     * name; any other type gives an empty string.
     */
    public String getName(int position) {
        if (getItem(position) instanceof User) {
            return ((User) getItem(position)).getUsername();
        }
        if (getItem(position) instanceof Group) {
            return ((Group) getItem(position)).getSlug();
        }
        return "";
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PeoplbrainObject> getResultList() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        String name = "";
        String urlImg = null;
        // User and Group both supply a name and an avatar URL; any other object leaves the name
        // empty and the URL null, which hides the icon.
        if (getItem(position) instanceof User) {
            name = ((User) getItem(position)).getUsername();
            urlImg = ((User) getItem(position)).getAvatar();
        } else if (getItem(position) instanceof Group) {
            name = ((Group) getItem(position)).getName();
            urlImg = ((Group) getItem(position)).getAvatar();
        }
        // The icon is shown and loaded when there is a URL, and cleared and hidden otherwise.
        if (urlImg == null && holder.iconView != null) {
            // Holders are recycled, so clearing Glide's request for this view stops an earlier
            // row's avatar load from landing in this row.
            Glide.with(holder.iconView.getContext()).clear(holder.iconView);
            holder.iconView.setImageDrawable(null);
            holder.iconView.setVisibility(View.GONE);
        }
        if (!(urlImg == null || holder.iconView == null)) {
            holder.iconView.setVisibility(View.VISIBLE);
            // The avatar is cached on disk with Glide's automatic strategy and cropped to a
            // circle.
            Glide.with(holder.iconView.getContext())
                    .load(urlImg)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop()
                            .circleCrop())
                    .into(holder.iconView);
        }
        holder.nameView.setText(name);
        // Description text and hint are always emptied, so rows show only the name.
        holder.descriptionView.setText("");
        holder.descriptionView.setHint("");
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.peoplbrain_editor_form_text_viewholder, parent, false);
        return new SuggestionViewHolder(v, this);
    }

    @Override
    public void recyclerViewItemClicked(View v, int position, boolean isLongClick) {
        if (this.listener != null) {
            this.listener.recyclerViewItemClicked(v, position, isLongClick);
        }
    }

    /**
     * Swaps the reference only; nothing is redrawn until the caller calls notifyDataSetChanged.
     */
    public void setResultList(List<PeoplbrainObject> items) {
        this.items = items;
    }
}
