/*
 * Shows an integer choice field as its name plus the label of its current value, and on tap opens
 * a single-choice dialog of the field's option labels. Options and values are parallel arrays: the
 * label at index i stands for values[i]. Picking an item stores that value in the field, redraws
 * the row, sends FIELD_ID and the chosen int through the editor activity's sendResult, and closes
 * the dialog; Cancel changes nothing.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectIntFormField;

public class SelectIntFormFieldViewHolder extends FormFieldViewHolder {

  private final TextView nameView;
  private final TextView textView;

  public SelectIntFormFieldViewHolder(View itemView) {
    super(itemView);
    nameView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
    textView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
    itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(final View view) {
    final SelectIntFormField field = (SelectIntFormField) getFormField();
    final String[] options = field.getOptions();
    final int[] values = field.getValues();

    // The dialog preselects the first item when the current value is not among the values; for
    // example, values {10, 20, 30} with data 20 preselect index 1, while data 5 preselects index
    // 0.
    int checkedItem = 0;
    for (int i = 0, valuesLength = values.length; i < valuesLength; i++) {
      int value = values[i];
      if (value == field.getIntData()) {
        checkedItem = i;
        break;
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
    builder.setTitle(field.getName());
    builder.setNegativeButton(R.string.peoplbrain_player_language_popup_cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
          dialog.cancel();
      }
  });
    builder.setSingleChoiceItems(options, checkedItem, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The value is looked up again by the dialog index, so this relies on options and values
          // having the same order and length.
          field.setData(field.getValues()[which]);
          updateView();

          // The context is cast without a check, so the dialog only reports results when the row
          // lives in PeoplbrainEditorActivity.
          PeoplbrainEditorActivity mainActivity = (PeoplbrainEditorActivity) view.getContext();
          Intent intent = new Intent();
          intent.putExtra("FIELD_ID", getFormField().getUpdatedFieldId());
          intent.putExtra("FIELD_DATA", field.getValues()[which]);
          mainActivity.sendResult(FormFieldUpdater.FORM_FIELD_UPDATED, Activity.RESULT_OK, intent);

          dialog.dismiss();
        }
      });

    builder.create().show();
  }

  @SuppressLint("SetTextI18n")
  @Override
  void updateView() {
    super.updateView();
    nameView.setText(getFormField().getName());

    final SelectIntFormField field = (SelectIntFormField) getFormField();

    // "None" is shown when no value matches or when the field has no values array.
    String option = "None";
    int[] values = field.getValues();
    if(values != null) {
      // This is a linear search for the first match, so when values repeat, the earlier label
      // wins.
      for (int i = 0; i < values.length; i++) {
        if (values[i] == field.getIntData()) {
          option = field.getOptions()[i];
          break;
        }
      }
    }

    textView.setText(option);
  }
}
