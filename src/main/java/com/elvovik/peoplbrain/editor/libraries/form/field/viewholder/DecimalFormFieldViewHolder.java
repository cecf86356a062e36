/*
 * Edits a decimal form field whose stored Long is the shown value times 1000. A tap on the row
 * opens a NumberPicker dialog. When the field has a step, the dialog lists the labels from min to
 * max in step increments. Set writes the scaled value back, refreshes the row, sends FIELD_ID and
 * FIELD_DATA to the editor activity as a FORM_FIELD_UPDATED result, and closes the dialog. Cancel
 * closes the dialog without changes.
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
import com.elvovik.peoplbrain.editor.libraries.form.field.DecimalFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;

import java.util.ArrayList;

public class DecimalFormFieldViewHolder extends FormFieldViewHolder {
    private final TextView nameView, valueView;

    public DecimalFormFieldViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
        valueView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
        itemView.setOnClickListener(this);
    }

    // The stored value is the displayed value times 1000
    private long pickerValue(NumberPicker picker) {
        // With labels, this reads the label, not the index, because the index only locates a
        // string. For example, the label "2.5" gives 2500. Without labels, the value itself is used.
        String[] labels = picker.getDisplayedValues();
        Double toSecond = (labels == null ? picker.getValue() : Double.valueOf(labels[picker.getValue()]))  * 1000.0;
        // longValue truncates toward zero, so any rounding error in the product can drop one
        // thousandth.
        return toSecond.longValue();
    }

    private ArrayList<String> buildDisplayValues(DecimalFormField form) {
        ArrayList<String> displayedValues = new ArrayList<>();
        // If min, max or step is null, the list stays empty.
        if(form.getMinValue() != null && form.getMaxValue() != null && form.getStepValue() != null) {
            // The int cast truncates. For example, step 0.5 gives multiplier 2, so min 1 and max 3
            // run i from 2 to 6 and give the labels "1.0", "1.5", "2.0", "2.5", "3.0".
            int multiplier = (int) (1 / form.getStepValue());
            for (int i = form.getMinValue() * multiplier; i <= (form.getMaxValue() * multiplier); i++) {
                displayedValues.add(String.valueOf(i/ (double)multiplier));
            }
        }
        return displayedValues;
    }

    private String buildTitle() {
        // Combines the field name with getUnity() in parentheses. The row label and the dialog
        // title both use it.
        return getFormField().getName() + " (" + ((DecimalFormField) getFormField()).getUnity() + ")";
    }

    @Override
    public void onClick(final View v){
        final Dialog dialog = new Dialog(itemView.getContext(), R.style.LongDialog);
        final DecimalFormField form = ((DecimalFormField)getFormField());
        dialog.setTitle(buildTitle());
        dialog.setContentView(R.layout.peoplbrain_editor_form_number_picker_dialog);

        Button set = dialog.findViewById(R.id.peoplbrain_editor_form_number_picker_set);
        Button cancel = dialog.findViewById(R.id.peoplbrain_editor_form_number_picker_cancel);
        final NumberPicker picker = dialog.findViewById(R.id.peoplbrain_editor_form_number_picker);

        if(form.getStepValue() != null) {

            final ArrayList<String> displayedValues =  buildDisplayValues(form);

            picker.setDisplayedValues(displayedValues.toArray(new String[0]));
            // The picker indexes labels, so it runs from 0 to the last label index rather than
            // over real values.
            picker.setMaxValue(displayedValues.size() - 1);
            picker.setMinValue(0);

            long valueData = (Long) getFormField().getData();
            // This matches by string. Stored 2500 becomes "2.5" and finds its label. A value that
            // lies on no label gives -1, and the next line maps that to the first label.
            final int current = displayedValues.indexOf(String.valueOf((((double) valueData) / 1000)));
            picker.setValue(Math.max(current, 0));
        }
        else{
            long valueData = (Long) getFormField().getData();
            // Without a step, the picker shows plain integers, and the stored thousandths are
            // truncated. For example, 2500 gives 2.
            final int current = Integer.valueOf("" + valueData/1000);

            picker.setValue(current);
        }

        // Blocks the picker's text field so the value can only change through the wheel.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);


        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DecimalFormField) getFormField()).setData(pickerValue(picker));
                // The row is refreshed before the result is sent, so it already shows the new
                // value.
                updateView();

                PeoplbrainEditorActivity activity = (PeoplbrainEditorActivity) v.getContext();
                Intent intent = new Intent();
                intent.putExtra("FIELD_ID", getFormField().getUpdatedFieldId());
                // This recomputes the same value written into the field above.
                intent.putExtra("FIELD_DATA", pickerValue(picker));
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

        nameView.setText(buildTitle());
        DecimalFormField form = (DecimalFormField) getFormField();

        // Scales back for display. For example, 2500 shows as "2.5".
        valueView.setText(form.getLongValue()/1000.0 + "");
    }
}
