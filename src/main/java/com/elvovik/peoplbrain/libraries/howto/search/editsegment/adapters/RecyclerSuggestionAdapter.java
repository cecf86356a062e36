/*
 * Base RecyclerView adapter for a suggestion list that refreshes through Android's Filter
 * mechanism. Typed text goes to the filter, whose performFiltering hands it to the subclass's
 * findObjects on a worker thread. publishResults then swaps the returned list into the shared
 * objects field and redraws. Rows show a User by username and a Group by name, each with an
 * optional circular avatar loaded by Glide. getName instead returns the username or slug of the
 * chosen row. Subclasses supply only the search.
 */
package com.elvovik.peoplbrain.libraries.howto.search.editsegment.adapters;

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
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.PeoplbrainObject;
import com.elvovik.peoplbrain.model.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class RecyclerSuggestionAdapter extends RecyclerView.Adapter<RecyclerSuggestionAdapter.SuggestionViewHolder>
        implements Filterable {

    /**
     * Kept so the filter, which gets no context of its own, can pass one to findObjects.
     */
    private final Context context;


    /**
     * Current rows, replaced as a whole on each published filter result and never changed in
     * place; it starts empty, so the count is 0 before any filtering.
     */
    private List<PeoplbrainObject> objects = new ArrayList<>();

    /**
     * Package-private, so only adapters in this package can extend it.
     */
    RecyclerSuggestionAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Called from the filter's worker thread, so it may block on the network; it must not return
     * null, since performFiltering calls size() on the result.
     */
    public abstract List<PeoplbrainObject> findObjects(Context context, String text);

    private Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults fResults = new FilterResults();
                // A null constraint leaves values null and count 0, which publishResults turns
                // into an empty list.
                if (constraint != null) {
                    List<PeoplbrainObject> newObjects = findObjects(context, constraint.toString());
                    fResults.values = newObjects;
                    fResults.count = newObjects.size();
                }
                return fResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero results also replace the old rows with an empty list rather than keeping
                // them, so cleared text or a failed search empties the view.
                if (results != null && results.count > 0) {
                    objects = (List<PeoplbrainObject>) results.values;
                } else {
                    objects = Collections.emptyList();
                }
                // A full refresh fits because the whole list was swapped, not edited.
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public long getItemId(int position) {
        return objects.get(position).getId();
    }

    /**
     * Text a selection would insert: the username for a User, but the slug for a Group rather than
     * the name shown in its row. Any other type gives an empty string.
     */
    public String getName(int position) {
        if (getItem(position) instanceof User) {
            return ((User) getItem(position)).getUsername();
        } else if (getItem(position) instanceof Group) {
            return ((Group) getItem(position)).getSlug();
        }
        return "";
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {

        // These defaults cover any object that is neither a User nor a Group: a blank name and no
        // icon.
        String name = "";
        String iconUrl = null;
        if (getItem(position) instanceof User) {
            User user = (User) getItem(position);
            name = user.getUsername();
            iconUrl = user.getAvatar();
        } else if (getItem(position) instanceof Group) {
            Group group = (Group) getItem(position);
            name = group.getName();
            iconUrl = group.getAvatar();
        }

        // Rows are recycled, so the no-icon branch clears any pending Glide load and the old
        // image; otherwise a row could keep another object's avatar. A layout with no icon view
        // skips both branches.
        if (iconUrl != null && holder.iconView != null) {
            holder.iconView.setVisibility(View.VISIBLE);
            Glide.with(holder.iconView.getContext())
                    .load(iconUrl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(holder.iconView);
        } else if (holder.iconView != null) {
            Glide.with(holder.iconView.getContext()).clear(holder.iconView);
            holder.iconView.setImageDrawable(null);
            holder.iconView.setVisibility(View.GONE);
        }
        holder.nameView.setText(name);
        // The shared text-field row layout is reused, so its value and hint are blanked on every
        // bind.
        holder.textView.setText("");
        holder.textView.setHint("");
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.peoplbrain_editor_form_text_viewholder, parent, false);
        return new SuggestionViewHolder(v);
    }

    /**
     * Caches the row's views; iconView is null when the inflated layout has no view with that id,
     * which onBindViewHolder checks before use.
     */
    class SuggestionViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView textView;
        private final ImageView iconView;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
            textView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
            iconView = itemView.findViewById(R.id.icon);
        }
    }
}
