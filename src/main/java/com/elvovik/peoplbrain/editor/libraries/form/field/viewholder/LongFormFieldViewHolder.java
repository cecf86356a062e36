/*
 * Edits a whole-number form field with a NumberPicker dialog that runs from 0 to 9999. A tap on
 * the row opens the dialog, preset to the stored Long. Set stores the picked value unscaled,
 * refreshes the row, sends FIELD_ID and FIELD_DATA to the editor activity as a FORM_FIELD_UPDATED
 * result, and closes the dialog. Cancel only closes it.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.LongFormField;

public class LongFormFieldViewHolder extends FormFieldViewHolder {
    private final TextView nameView, valueView;

    public LongFormFieldViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
        valueView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v){
        final Dialog dialog = new Dialog(itemView.getContext(), R.style.LongDialog);
        LongFormField form = ((LongFormField)getFormField());
        dialog.setTitle(getFormField().getName() + " (" + form.getUnity() + ")");
        dialog.setContentView(R.layout.peoplbrain_editor_form_number_picker_dialog);

        Button set = dialog.findViewById(R.id.peoplbrain_editor_form_number_picker_set);
        Button cancel = dialog.findViewById(R.id.peoplbrain_editor_form_number_picker_cancel);
        final NumberPicker picker = dialog.findViewById(R.id.peoplbrain_editor_form_number_picker);
        // The picker is limited to 0 to 9999.
        picker.setMaxValue(9999);
        picker.setMinValue(0);
        // The data must be a Long, or this throws ClassCastException. The value passes through a
        // string to become an int, so it must also fit in the int range.
        picker.setValue(Integer.valueOf("" + ((Long) getFormField().getData()).longValue()));
        picker.setWrapSelectorWheel(false);

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LongFormField) getFormField()).setData(Long.valueOf("" + picker.getValue()));
                // The row is refreshed before the result is sent, so it already shows the picked
                // value.
                updateView();

                PeoplbrainEditorActivity activity = (PeoplbrainEditorActivity) v.getContext();
                Intent intent = new Intent();
                intent.putExtra("FIELD_ID", getFormField().getUpdatedFieldId());
                // FIELD_DATA is a Long equal to the value just stored.
                intent.putExtra("FIELD_DATA", Long.valueOf("" + picker.getValue()));
                activity.sendResult(FormFieldUpdater.FORM_FIELD_UPDATED, Activity.RESULT_OK, intent);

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
        LongFormField form = (LongFormField) getFormField();

        // Unlike the decimal holder, the stored value is shown as is, with no scaling.
        valueView.setText(form.getLongValue() + "");
    }
}
