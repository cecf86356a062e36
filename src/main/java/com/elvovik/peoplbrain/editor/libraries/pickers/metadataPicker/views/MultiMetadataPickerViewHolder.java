/*
 * Binds one Metadata into a multiple-choice row. The row shows the item's "name" value, and its
 * check mark is set from the activity's list of selected metadata. A tap flips the mark at once
 * and is then passed through the base class to the adapter's listener. On the next bind, the mark
 * is rebuilt from the selected list.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.views;

import android.view.View;
import android.widget.CheckedTextView;

import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.MultiMetadataActivity;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.adapters.MetadataAdapter;
import com.elvovik.peoplbrain.model.Metadata;

public class MultiMetadataPickerViewHolder extends BaseMetadataItemViewHolder {

    private final MetadataAdapter adapter;

    public MultiMetadataPickerViewHolder(View itemView, MetadataAdapter adapter) {
        super(itemView, adapter);
        this.adapter = adapter;
    }

    public static int getLayoutRes() {
        return android.R.layout.simple_list_item_multiple_choice;
    }

    public void updateView(Metadata metadata) {
        if (this.itemView != null) {
            CheckedTextView checkedTextView = (CheckedTextView) this.itemView.findViewById(android.R.id.text1);
            if (checkedTextView != null) {
                if (metadata != null) {
                    checkedTextView.setText(metadata.getValues().get("name"));
                }
                // The listener is set again on every bind because holders are recycled. It flips
                // the mark before forwarding the click, so the row shows the new state right away.
                checkedTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        checkedTextView.setChecked(!checkedTextView.isChecked());
                        MultiMetadataPickerViewHolder.super.onClick(v);
                    }
                });
                if (this.adapter != null && this.adapter.getActivity() != null && (this.adapter.getActivity() instanceof MultiMetadataActivity)) {
                    // Stays false when the activity gives no selected list or when the activity is
                    // not a MultiMetadataActivity, so the row is then unchecked.
                    Boolean selected = false;
                    if (((MultiMetadataActivity) this.adapter.getActivity()).getSelectedMetadatas() != null) {
                        for (Metadata item : ((MultiMetadataActivity) this.adapter.getActivity()).getSelectedMetadatas()) {
                            // A match needs both items to carry an id_foreign entry with equal
                            // values. An item without one is never marked as selected, whatever
                            // its name.
                            if (!(metadata == null || metadata.getValues() == null || item.getValues() == null || !metadata.contains("id_foreign") || !item.contains("id_foreign") || !metadata.get("id_foreign").equals(item.get("id_foreign")))) {
                                selected = true;
                            }
                        }
                    }
                    // Both branches set the mark explicitly, so a recycled view never keeps the
                    // check state of the row it showed before.
                    if (selected) {
                        checkedTextView.setChecked(true);
                    } else {
                        checkedTextView.setChecked(false);
                    }
                }
            }
        }
    }
}
