/*
 * Binds one Metadata into a single-choice row. It shows the item's "name" value and checks the row
 * only when its id_foreign equals the id_foreign of the activity's single selected metadata. A tap
 * flips the mark and is then forwarded through the base class to the adapter's listener.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.views;

import android.view.View;
import android.widget.CheckedTextView;

import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.SingleMetadataActivity;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.adapters.MetadataAdapter;
import com.elvovik.peoplbrain.model.Metadata;

public class SingleMetadataPickerViewHolder extends BaseMetadataItemViewHolder {

    private final MetadataAdapter adapter;

    public SingleMetadataPickerViewHolder(View itemView, MetadataAdapter adapter) {
        super(itemView, adapter);
        this.adapter = adapter;
    }

    public static int getLayoutRes() {
        return android.R.layout.simple_list_item_single_choice;
    }

    public void updateView(Metadata metadata) {
        if (itemView != null) {
            CheckedTextView checkedTextView = (CheckedTextView) itemView.findViewById(android.R.id.text1);
            if (checkedTextView != null) {
                if (metadata != null)
                    checkedTextView.setText(metadata.getValues().get("name"));

                // The listener is replaced on every bind because holders are recycled between
                // rows.
                checkedTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        checkedTextView.setChecked(!checkedTextView.isChecked());
                        SingleMetadataPickerViewHolder.super.onClick(view);
                    }
                });
                if (this.adapter != null && this.adapter.getActivity() != null && (this.adapter.getActivity() instanceof SingleMetadataActivity)) {

                    // The two defaults differ from each other, so a missing id_foreign on either
                    // side makes the comparison below fail. For example, selected "7" with a row
                    // lacking the key compares "id_foreign_object" with "7", and the row stays
                    // unchecked; when both sides lack the key, the two defaults still differ.
                    String idForeignSelected = "id_foreign_selected";
                    String idForeignMetadata = "id_foreign_object";

                    if (((SingleMetadataActivity) this.adapter.getActivity()).getSelectedMetadata() != null &&
                            ((SingleMetadataActivity) this.adapter.getActivity()).getSelectedMetadata().getValues() != null &&
                            ((SingleMetadataActivity) this.adapter.getActivity()).getSelectedMetadata().getValues().containsKey("id_foreign"))
                        idForeignSelected = ((SingleMetadataActivity) this.adapter.getActivity()).getSelectedMetadata().getValues().get("id_foreign");

                    if (metadata != null &&
                            metadata.getValues() != null &&
                            metadata.getValues().containsKey("id_foreign"))
                        idForeignMetadata = metadata.getValues().get("id_foreign");

                    // The mark is always set here, so a recycled row drops any check left from its
                    // earlier item.
                    checkedTextView.setChecked(metadata != null && idForeignMetadata.equals(idForeignSelected));
                }
            }
        }
    }
}
