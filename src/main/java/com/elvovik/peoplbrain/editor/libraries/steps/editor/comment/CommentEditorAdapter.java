/*
 * Extends the comment list adapter with one extra row at the end that holds an "add comment"
 * button and forwards its clicks to the listener given to the constructor. The row count, view
 * type, holder creation and binding are overridden to recognise that row by its position and by
 * view type 4, and every other row is left to the parent adapter.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.editor.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentRecyclerAdapter;

public class CommentEditorAdapter extends CommentRecyclerAdapter {
    public interface AddButtonListener {
        void addButtonClicked();
    }

    private AddButtonListener addButtonListener = null;

    public CommentEditorAdapter(AddButtonListener listener) {
        super();

        addButtonListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null item list yields zero rows, so not even the button shows. Otherwise it yields one
        // row more than the parent, for example 3 comments give 4 rows, with the button at
        // position 3.
        return items == null? 0 : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last line is the "add comment" button
        if (position == super.getItemCount()) {
            // The value 4 has to match the check in onCreateViewHolder for the button row to get
            // its own holder.
            return 4;
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddButtonViewHolder) {
            AddButtonViewHolder addButtonViewHolder = (AddButtonViewHolder) holder;
            // Each bind sets a fresh click listener, replacing whatever a recycled holder carried.
            addButtonViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addButtonListener.addButtonClicked();
                }
            });
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.peoplbrain_editor_comment_line_add, parent, false);
            return new AddButtonViewHolder(view);

        }

        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Holds the button of the extra last row; the parent adapter's holders serve every other row.
     */
    private class AddButtonViewHolder extends RecyclerView.ViewHolder {
        final Button addButton;

        AddButtonViewHolder(View itemView) {
            super(itemView);

            addButton = itemView.findViewById(R.id.button_add_comment);
        }
    }
}
