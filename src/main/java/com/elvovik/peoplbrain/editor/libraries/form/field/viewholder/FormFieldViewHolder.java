/*
 * Base RecyclerView holder for form field rows. setFormField stores the field, enables or disables
 * the row from the editor activity's editable flag, sets or clears the hint, then calls
 * updateView. updateView copies the field's tag onto the row and shows or hides an optional help
 * block. Subclasses extend updateView and implement onClick for their own editing.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormField;

public abstract class FormFieldViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private FormField formField;

    private final TextView hintView;

    FormFieldViewHolder(View itemView) {
        super(itemView);

        // This id is optional in a layout, so hintView may be null. Several subclasses use the
        // same id for their value text.
        hintView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);

        // Row taps go to each subclass's onClick.
        itemView.setOnClickListener(this);
    }

    private boolean isContextEditable() {

        if(itemView.getContext() instanceof PeoplbrainEditorActivity){
            return ((PeoplbrainEditorActivity) itemView.getContext()).isEditable();
        }
        // Any context that is not the editor activity counts as editable.
        return true;
    }

    FormField getFormField() {
        return formField;
    }

    public void setFormField(FormField form) {
        formField = form;

        if(isContextEditable()){
            itemView.setEnabled(true);
            if(hintView != null) {
                hintView.setHint(itemView.getContext().getResources().getString(R.string.peoplbrain_editor_click_to_edit));
            }
        }
        else{
            if(hintView != null) {
                // When the row is read-only, its text and hint are blanked so no edit prompt
                // shows.
                hintView.setText("");
                hintView.setHint("");
            }
            itemView.setEnabled(false);
        }
        // The field is assigned first because subclass updateView methods read it through
        // getFormField.
        updateView();
    }

    void updateView() {

        if(getFormField() != null) {
            if (getFormField().getTag() != null) {
                itemView.setTag(getFormField().getTag());
            }
        }


        // Layouts without the helper view skip the help block entirely.
        final View helper =  itemView.findViewById(R.id.peoplbrain_editor_form_field_helper);
        if(helper != null) {
            if (formField.getHelp() != null){
                TextView text = itemView.findViewById(R.id.peoplbrain_editor_form_field_helper_text);
                if (text != null){
                    text.setText(formField.getHelp().getText());
                }
                helper.setVisibility(View.VISIBLE);
            }
            else {
                helper.setVisibility(View.GONE);
            }
        }

    }
}
