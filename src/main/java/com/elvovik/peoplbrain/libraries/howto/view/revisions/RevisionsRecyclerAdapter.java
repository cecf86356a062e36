/*
 * Supplies the revision list: one RevisionItemViewHolder per PublishLog in the collection's result
 * list, or one placeholder row from a separate layout when no collection was given. It owns the
 * expandedLogs list of log ids that holders read on bind and update on click. It also exposes the
 * detail fragment whose current language the holders use to pick the new-in-this-version text, so
 * setActivity must be called before rows showing that text are bound.
 */
package com.elvovik.peoplbrain.libraries.howto.view.revisions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.view.HowtoViewFragmentDetail;
import com.elvovik.peoplbrain.model.PublishLog;

import java.util.ArrayList;

/**
 * Contains the revisions (of the changes)
 */
public class RevisionsRecyclerAdapter extends RecyclerView.Adapter<RevisionItemViewHolder> {
    private HowtoViewFragmentDetail activity;

    private PeoplbrainCollection<PublishLog> logs;
    /**
     * Shared by all holders. Passing the same list to the three-argument constructor or to
     * setExpandedLogs carries the open rows over to a new adapter.
     */
    private ArrayList<Long> expandedLogs = new ArrayList<>();

    private RecyclerView recyclerView;

    public RevisionsRecyclerAdapter(RecyclerView recyclerView, PeoplbrainCollection<PublishLog> logs) {
        if (logs != null) {
            this.logs = logs;
        }

        setRecyclerView(recyclerView);
    }

    public RevisionsRecyclerAdapter(RecyclerView recyclerView, PeoplbrainCollection<PublishLog> logs, ArrayList<Long> expandedLogs) {
        if (logs != null) {
            this.logs = logs;
        }

        setRecyclerView(recyclerView);
        this.expandedLogs = expandedLogs;
    }

    private PublishLog getLogAt(int position) {
        if (logs != null) {
            return logs.getResult().get(position);
        }

        return null;
    }

    public HowtoViewFragmentDetail getActivity() {
        return activity;
    }

    public ArrayList<Long> getExpandedLogs() {
        return expandedLogs;
    }

    @Override
    public int getItemCount() {
        // With no collection the count is 1, which leaves room for the placeholder row;
        // onBindViewHolder skips that row because getLogAt returns null.
        if(this.logs != null) {
            return this.logs.getResult().size();
        }
        else{
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets its own view type, so RecyclerView pools the header-styled view
        // separately and never reuses it for a later row.
        if(position == 0){
            return  -1;
        }
        return 0;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RevisionItemViewHolder holder, int position) {
        if (holder != null && getLogAt(position) != null) {
            holder.updateView(getLogAt(position));
        }
    }

    @NonNull
    @Override
    public RevisionItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The layout choice depends on logs rather than viewType, so the placeholder layout is
        // used whenever there is no collection.
        if(this.logs != null) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picomto_revision_item_view_holder, parent, false);
            if(viewType == -1 && view != null){
                TextView title = view.findViewById(R.id.revision_item_title);
                if ( title != null){
                    // Only the first row's title gets the header-start background.
                    title.setBackground(view.getResources().getDrawable(R.drawable.background_header_start));
                }

            }
            return new RevisionItemViewHolder(this, view);
        }
        else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picomto_revision_no_item_view_holder, parent, false);
            return new RevisionItemViewHolder(this, view);
        }
    }

    public void setActivity(HowtoViewFragmentDetail activity) {
        this.activity = activity;
    }

    public void setExpandedLogs(ArrayList<Long> expandedLogs) {
        this.expandedLogs = expandedLogs;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

}
