/*
 * Binds a boolean field to a Switch. updateView shows the field's name, sets the checked state
 * from the field, and attaches a listener that writes each toggle back into the field and reports
 * it through the editor activity's sendResult with FIELD_ID and the new boolean. The row itself
 * gets no click listener, so interaction happens only on the switch.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SwitchFormField;

public class SwitchFormFieldViewHolder extends FormFieldViewHolder {

  private final TextView nameView;
  private final Switch switchView;

  public SwitchFormFieldViewHolder(View itemView) {
    super(itemView);
    nameView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
    switchView = itemView.findViewById(R.id.peoplbrain_editor_form_field_switch);
  }

  @Override
  public void onClick(View view) {
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void updateView() {
    super.updateView();

    // The activity is captured by the change listener below, so the context must be a
    // PeoplbrainEditorActivity when the row is drawn.
    PeoplbrainEditorActivity mainActivity = (PeoplbrainEditorActivity) itemView.getContext();

    nameView.setText(getFormField().getName());
    final SwitchFormField field = (SwitchFormField) getFormField();

    // The listener is detached before setChecked so that restoring the stored value on a recycled
    // row does not fire a change and send a result; it is then reattached for the user's toggles.
    switchView.setOnCheckedChangeListener(null);
    switchView.setChecked(field.getBooleanData());
    switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        field.setData(isChecked);

        Intent intent = new Intent();
        intent.putExtra("FIELD_ID", getFormField().getUpdatedFieldId());
        intent.putExtra("FIELD_DATA", isChecked);
        mainActivity.sendResult(FormFieldUpdater.FORM_FIELD_UPDATED, Activity.RESULT_OK, intent);
      }
    });

    // The switch is enabled only when the editor is editable and the field itself is enabled.
    switchView.setEnabled(mainActivity.isEditable() && getFormField().isEnable());
  }
}
