/*
 * Holds one step view and routes its taps. A tap goes to the item click listener while the adapter
 * has no action mode, and toggles the step's selection while one is active. A long press is wired
 * only when the activity is editable, and it toggles selection only while no action mode exists.
 * Selection works only after setStepAdapter has been called; without an adapter, only the plain
 * click path runs.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.libraries.event.ItemClickListener;

class StepViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    private ItemClickListener itemClickListener;

    private StepListAdapter stepAdapter = null;

    StepViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);

        // Long presses are registered only when the context is an editable editor activity, so
        // read-only lists never toggle selection this way.
        if( itemView.getContext() instanceof PeoplbrainEditorActivity
                && ( (PeoplbrainEditorActivity) itemView.getContext() ).isEditable()
                ) {
            itemView.setOnLongClickListener(this);
        }
    }

    void setItemClickListener(ItemClickListener ic)
    {
        this.itemClickListener = ic;
    }

    public void setStepAdapter(StepListAdapter stepAdapter) {
        this.stepAdapter = stepAdapter;
    }

    @Override
    public void onClick(View v) {
        // With no adapter or no action mode, the click goes to the listener and returns; if the
        // listener is null, it falls through to the check below.
        if( null == stepAdapter || null == stepAdapter.getActionMode() ) {
            if( null != itemClickListener ) {
                itemClickListener.onClick(v, getAdapterPosition(), false);
                return;
            }
        }
        if (null != stepAdapter && null !=stepAdapter.getActionMode() ) {
            stepAdapter.toggleSelection(getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != stepAdapter && null == stepAdapter.getActionMode() ) {
            return stepAdapter.toggleSelection(getAdapterPosition());
        }
        // When an action mode is already active, the long press is consumed without toggling, so
        // it does not also fire a click.
        return true;
    }
}
