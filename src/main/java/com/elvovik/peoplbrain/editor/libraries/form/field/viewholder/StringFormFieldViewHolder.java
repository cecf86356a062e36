/*
 * Shows a string field's name and text, and on tap opens TagActivity to edit it, passing the field
 * id, the current tags when the field is a GuideTagField, and the editor session. The activity is
 * started for result, and a listener is registered under the field's updated id. On RESULT_OK with
 * a matching FIELD_ID, the listener stores FIELD_DATA in the field and redraws the row. Clicks
 * whose context is not a PeoplbrainEditorActivity do nothing.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.OnActivityResultListener;
import com.elvovik.peoplbrain.editor.libraries.form.field.StringFormField;
import com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced.tag.GuideTagField;
import com.elvovik.peoplbrain.editor.libraries.tag.TagActivity;

public class StringFormFieldViewHolder extends FormFieldViewHolder {
  private final TextView nameView;
  private final TextView textView;

  public StringFormFieldViewHolder(View itemView) {
    super(itemView);
    nameView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
    textView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
    itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {

    if(view.getContext() instanceof PeoplbrainEditorActivity) {
      PeoplbrainEditorActivity mainActivity = (PeoplbrainEditorActivity) view.getContext();

      Intent intent = new Intent(view.getContext(), TagActivity.class);
      intent.putExtra("FIELD_ID", getFormField().getUpdatedFieldId());
      // Only GuideTagField supplies existing tags, so any other string field opens the tag screen
      // with no preloaded data.
      if(getFormField() instanceof GuideTagField){
        intent.putExtra("tag.activity.data", ((GuideTagField)getFormField()).getTags());
      }
      intent.putExtra(TagActivity.EXTRA_TAGS_SESSION, mainActivity.getSession());
      mainActivity.startActivityForResult(intent, FormFieldUpdater.FORM_FIELD_UPDATED);
      // The listener is keyed by the field's updated id so that the shared FORM_FIELD_UPDATED
      // result reaches the field that launched it.
      mainActivity.addOnActivityResultListener(
              getFormField().getUpdatedFieldId(),
              new OnActivityResultListener() {
                @Override
                public int describeContents() {
                  return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int i) {

                }

                @Override
                public void update(int resultCode, Intent data) {
                  // A result for another field, or one without FIELD_ID (read as 0), is ignored
                  // unless this field's updated id is also 0.
                  if(resultCode == Activity.RESULT_OK && data.getIntExtra("FIELD_ID", 0) == getFormField().getUpdatedFieldId()) {
                    getFormField().setData(data.getSerializableExtra("FIELD_DATA"));
                    updateView();
                  }
                }
              });
    }
  }

  @SuppressLint("SetTextI18n")
  @Override
  void updateView() {
    super.updateView();
    nameView.setText(getFormField().getName());

    StringFormField field = (StringFormField) getFormField();
    // The stored string is shown as it is, with no trimming and no placeholder for empty or null
    // data.
    textView.setText(field.getStringData());
  }
}
