/*
 * Shows a form field's name above a grid of page elements taken from the field's option list. The
 * constructor sets up the grid once, with a column count from a resource. Each updateView installs
 * a fresh adapter over the current options, and that adapter binds each element into a
 * PageElementViewHolder. The row itself ignores taps.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.GridSelectPageElementFormField;
import com.elvovik.peoplbrain.model.PageElement;

import java.util.List;

public class GridPageElementFormFieldViewHolder extends FormFieldViewHolder {
    private final TextView nameView;

    public GridPageElementFormFieldViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);

        final RecyclerView recyclerView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_recycler);
        // Item size does not depend on the adapter contents, so the RecyclerView can skip
        // re-measuring itself when the items change.
        recyclerView.setHasFixedSize(true);

        // The column count comes from an integer resource, so it can vary by device configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), itemView.getContext().getResources()
                    .getInteger(R.integer.peoplbrain_editor_cover_preview_columns)));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void updateView() {
        super.updateView();
        nameView.setText(getFormField().getName());
        final RecyclerView recyclerView =  itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_recycler);
        // The cast assumes the field is a GridSelectPageElementFormField; any other type throws
        // ClassCastException here.
        final List<PageElement> opt = ((GridSelectPageElementFormField) getFormField()).getOptions();

        // A new adapter is created on each update, so the grid always reflects the field's current
        // option list.
        recyclerView.setAdapter(new PageElementAdapter(opt));
    }

    private class PageElementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final List<PageElement> options;

        PageElementAdapter(List<PageElement> options) {
            this.options = options;
        }

        @Override
        public int getItemViewType(int position) {
            // Every cell uses the same layout, so one constant view type is enough.
            return 1;
        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A cell is bound only when the current field is a grid-select field; otherwise it
            // keeps whatever content it had.
            if(getFormField() instanceof GridSelectPageElementFormField) {
                ((PageElementViewHolder)holder).bind(options.get(position), getFormField(), this);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.peoplbrain_editor_step_view_item_grid, parent, false);
                    // Every cell is inflated from the same grid item layout.
                    return new PageElementViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

    }


}
