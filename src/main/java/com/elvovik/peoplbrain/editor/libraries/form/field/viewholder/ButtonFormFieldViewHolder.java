/*
 * Shows a form field as a button labelled with the field's name. Tapping the button sends the
 * field's updated-field ID to the hosting editor activity as a FORM_FIELD_UPDATED result with
 * RESULT_OK. The button is enabled only while that activity reports itself editable.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;

public class ButtonFormFieldViewHolder extends FormFieldViewHolder {

    private final Button button;

    public ButtonFormFieldViewHolder(View itemView) {
        super(itemView);

        this.button = itemView.findViewById(R.id.peoplbrain_editor_form_field_button);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateView() {

        super.updateView();
        // The context is cast directly, so this holder must be inflated inside the editor
        // activity, or updateView throws ClassCastException.
        final PeoplbrainEditorActivity activity = (PeoplbrainEditorActivity) itemView.getContext();

        button.setText(getFormField().getName());

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only the field ID is sent, with no FIELD_DATA extra, because a button carries no
                // value of its own.
                intent.putExtra("FIELD_ID", getFormField().getUpdatedFieldId());
                activity.sendResult(FormFieldUpdater.FORM_FIELD_UPDATED, Activity.RESULT_OK, intent);
            }
        };

        button.setOnClickListener(onClickListener);
        button.setEnabled(activity.isEditable());
    }

    /**
     * Row taps do nothing; the action is on the button wired in updateView.
     */
    @Override
    public void onClick(View v) {

    }
}
