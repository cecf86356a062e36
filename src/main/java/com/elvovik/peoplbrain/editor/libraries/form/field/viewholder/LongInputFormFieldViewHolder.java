/*
 * Edits a field stored in thousandths and shown in seconds, through a free-text dialog. A tap on
 * the row opens the dialog, prefilled with the value in seconds. Set parses the text, stores the
 * value as thousandths, refreshes the row, sends FIELD_ID and FIELD_DATA to the editor activity as
 * a FORM_FIELD_UPDATED result, and closes the dialog. Cancel only closes it.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.LongInputFormField;

public class LongInputFormFieldViewHolder extends FormFieldViewHolder {
    private final TextView nameView, valueView;

    public LongInputFormFieldViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
        valueView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v){
        final Dialog dialog = new Dialog(itemView.getContext(), R.style.LongDialog);
        LongInputFormField form = ((LongInputFormField)getFormField());
        dialog.setTitle(getFormField().getName() + " (" + form.getUnity() + ")");
        dialog.setContentView(R.layout.peoplbrain_editor_form_input_long);

        Button set = dialog.findViewById(R.id.peoplbrain_editor_form_number_picker_set);
        Button cancel = dialog.findViewById(R.id.peoplbrain_editor_form_number_picker_cancel);
        final EditText input = dialog.findViewById(R.id.peoplbrain_editor_form_input);
        // A layout without the input view leaves the field empty, and Set then only closes the
        // dialog.
        if(input != null) {
            // The prefill uses the same seconds value that the row displays.
            input.setText(String.valueOf(form.getFloatValueInSeconde()));
        }
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(input != null) {
                    LongInputFormField updateForm = ((LongInputFormField) getFormField());
                    // Converts seconds to thousandths by truncating, so "1.2345" gives 1234. Empty
                    // or non-numeric text leaves the dialog open without saving.
                    Long value;
                    try {
                        value = BigDecimal.valueOf(Double.valueOf(input.getText().toString())).movePointRight(3).longValue();
                    } catch (NumberFormatException e) {
                        // Returning here skips dismiss, so the user can correct the text.
                        return;
                    }
                    updateForm.setData(value);
                    // The row is refreshed before the result is sent, so it already shows the new
                    // value.
                    updateView();

                    PeoplbrainEditorActivity activity = (PeoplbrainEditorActivity) v.getContext();
                    Intent intent = new Intent();
                    intent.putExtra("FIELD_ID", getFormField().getUpdatedFieldId());
                    // FIELD_DATA holds the value in thousandths, the same value just stored in the
                    // field.
                    intent.putExtra("FIELD_DATA", value);
                    activity.sendResult(FormFieldUpdater.FORM_FIELD_UPDATED, Activity.RESULT_OK, intent);
                }
                // Reached after a successful save, or directly when there is no input view.
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    @SuppressLint("SetTextI18n")
    void updateView() {
        super.updateView();
        nameView.setText(getFormField().getName());
        LongInputFormField form = (LongInputFormField) getFormField();

        // The row shows the value in seconds, the same value used to prefill the dialog.
        valueView.setText(form.getFloatValueInSeconde() + "");
    }
}
