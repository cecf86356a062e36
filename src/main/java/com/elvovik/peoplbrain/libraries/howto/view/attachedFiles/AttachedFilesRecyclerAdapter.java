/*
 * Feeds the attached-file list to a RecyclerView, with one header row in front of the files.
 * Position 0 is the header and position p shows file p - 1. Three files give four items, and an
 * empty list gives just the header. Only row positions are bound, through
 * AttachedFileItemViewHolder.updateView.
 */
package com.elvovik.peoplbrain.libraries.howto.view.attachedFiles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.AttachedFile;

import java.util.ArrayList;

public class AttachedFilesRecyclerAdapter extends RecyclerView.Adapter<AttachedFileItemViewHolder> {

    private ArrayList<AttachedFile> attachedFiles;

    private static final Integer VIEW_TYPE_ROW = 0;
    private static final Integer VIEW_TYPE_HEADER = -1;

    public AttachedFilesRecyclerAdapter(ArrayList<AttachedFile> attachedFiles) {
        super();
        this.attachedFiles = attachedFiles;
    }

    /**
     * Shifts by one to skip the header. Position 0 yields null, which makes onBindViewHolder leave
     * the header row untouched.
     */
    private AttachedFile getAttachedFile(int position) {
        if (attachedFiles != null && position > 0) {
            return attachedFiles.get(position - 1);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the header row. A null list shows nothing at all.
        return attachedFiles != null ? attachedFiles.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
    }

    @Override
    public void onBindViewHolder(@NonNull AttachedFileItemViewHolder holder, int position) {
        if (holder != null && getAttachedFile(position) != null) {
            if (getItemViewType(position) == VIEW_TYPE_ROW) {
                holder.updateView(getAttachedFile(position));
            }
        }
    }

    @NonNull
    @Override
    public AttachedFileItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(attachedFiles != null) {
            // The view type from getItemViewType chooses between the header layout and the row
            // layout. Both use the same holder class.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType == VIEW_TYPE_HEADER ? R.layout.picomto_attached_file_view_holder_header : R.layout.picomto_attached_file_view_holder_row, parent, false);
            return new AttachedFileItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picomto_revision_no_item_view_holder, parent, false);
            return new AttachedFileItemViewHolder(view);
        }
    }
}
