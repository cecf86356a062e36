/*
 * Shows a metadata form field as a label and a summary of its current selection. A tap opens a
 * single-select or multi-select picker activity, chosen by the field's metadata config, and passes
 * it the config, the current selection and the how-to metadata. The result returns to the hosting
 * activity under REQUEST_CODE_METADATA, not to this holder. updateView shows the one selected
 * name, a comma-separated list of names, or the click-to-edit text when nothing is selected.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.MetadataFormField;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.MultiMetadataActivity;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.SingleMetadataActivity;
import com.elvovik.peoplbrain.editor.libraries.utils.MetadataConfig;
import com.elvovik.peoplbrain.model.Metadata;

import java.util.ArrayList;

public class MetadataFormFieldViewHolder extends FormFieldViewHolder {
    private final TextView nameView, valueView;

    /**
     * Row taps already reach onClick through the base constructor.
     */
    public MetadataFormFieldViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
        valueView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        MetadataFormField form = (MetadataFormField) getFormField();
        MetadataConfig config = form.getMetadataConfig();
        // Without a config, a tap does nothing.
        if(config != null){

            // 0: single selection, 1: multiple selection
            if(config.getSelectorType() == MetadataConfig.SELECTOR_SINGLE){
                intent = new Intent(itemView.getContext(), SingleMetadataActivity.class);
            }
            else if(config.getSelectorType() == MetadataConfig.SELECTOR_MULTIPLE){
                intent = new Intent(itemView.getContext(), MultiMetadataActivity.class);
            }
            else
                return;

            intent.putExtra("peoplbrain.select.extra.OBJECT", form.getMetadataConfig());
            intent.putExtra("peoplbrain.select.extra.METADATAS", form.getCurrent());
            // getHowTo() must be non-null, because its metadata is read directly here.
            intent.putExtra("peoplbrain.select.extra.HOWTO_METADATAS", form.getHowTo().getMetadata());

            ((AppCompatActivity)itemView.getContext()).startActivityForResult(intent, PeoplbrainEditorActivity.REQUEST_CODE_METADATA);
        }
    }

    @Override
    protected void updateView() {
        // Capitalizes only the first letter and lowercases the rest, so "fIRST NAME" becomes
        // "First name". The name must be non-empty.
        String name = getFormField().getName().substring(0, 1).toUpperCase() +
                getFormField().getName().substring(1, getFormField().getName().length()).toLowerCase();
        nameView.setText(name);

        CharSequence value = "";

        if(((MetadataFormField) getFormField()).getCurrent() != null) {
            ArrayList<Metadata> elts = ((MetadataFormField) getFormField()).getCurrent();
            // If the single item has no values or no name, the row shows empty text.
            if (elts != null && elts.size() == 1) {
                if(elts.get(0) != null && elts.get(0).getValues() != null) {
                    if(elts.get(0).getValues().containsKey("name")) {
                        value = ((MetadataFormField) getFormField()).getCurrent().get(0).getValues().get("name");
                    }
                    else
                        value = "";
                }
                else
                    value = "";
            } else if (elts != null && elts.size() > 1) {

                String names = "";
                // Only items that have a "name" value are added. Each name is followed by ", ".
                for (Metadata m : elts) {
                    if(m != null && m.getValues() != null) {
                        if(m.getValues().containsKey("name"))
                            names = names + m.getValues().get("name") + ", ";
                    }
                }

                // Trims the trailing separator, so "A, B, " becomes "A, B". If no item had a name,
                // the text stays empty.
                if (names.length() > 2)
                    names = names.substring(0, names.length()-2);

                value = names;
            } else
                value = itemView.getContext().getResources().getString(R.string.peoplbrain_editor_click_to_edit);
        }else
            value = itemView.getContext().getResources().getString(R.string.peoplbrain_editor_click_to_edit);

        valueView.setText(value);
    }
}
