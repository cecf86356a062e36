/*
 * Shows a string choice field as its name plus the label of its current value, and on tap opens a
 * single-choice dialog of the field's option labels. Options and values are parallel arrays, where
 * the label at index i stands for values[i]. Choosing an item stores that string in the field,
 * redraws the row, sends FIELD_ID and the chosen string through the editor activity's sendResult,
 * and dismisses the dialog; Cancel only closes it.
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
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectStringFormField;

public class SelectStringFormFieldViewHolder extends FormFieldViewHolder {

  private final TextView nameView;
  private final TextView textView;

  public SelectStringFormFieldViewHolder(View itemView) {
    super(itemView);
    nameView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
    textView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
    itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(final View view) {
    final SelectStringFormField field = (SelectStringFormField) getFormField();
    final String[] options = field.getOptions();
    final String[] values = field.getValues();

    // The first item is preselected when nothing matches; for example, values {"a","b"} with data
    // "b" preselect index 1. Every entry in values must be non-null because equals is called on
    // it, while null current data simply matches nothing.
    int checkedItem = 0;
    for (int i = 0, valuesLength = values.length; i < valuesLength; i++) {
      String value = values[i];
      if (value.equals(field.getStringData())) {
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
          // The chosen string is read back from values by the dialog index, which assumes options
          // and values line up one to one.
          field.setData(field.getValues()[which]);
          updateView();

          // The context is cast unchecked, so results can only be reported when the row lives in
          // PeoplbrainEditorActivity.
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

    final SelectStringFormField field = (SelectStringFormField) getFormField();

    // "None" stays when no value equals the stored string or when the field has no values array.
    String option = "None";
    String[] values = field.getValues();
    if(values != null) {
      // The first equal entry decides the label, so a duplicated value always shows the earlier
      // option.
      for (int i = 0; i < values.length; i++) {
        if (values[i].equals(field.getStringData())) {
          option = field.getOptions()[i];
          break;
        }
      }
    }

    textView.setText(option);
  }
}
