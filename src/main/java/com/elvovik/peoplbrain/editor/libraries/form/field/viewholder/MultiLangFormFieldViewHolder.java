/*
 * Shows a multi-language form field as its name plus a one-line plain-text value for the editor's
 * current language, and on tap opens a popup editor activity chosen by the field's type. onClick
 * passes the field id, language, name, data and the editor's howto, server and session to the
 * popup, starts it for result, and registers a listener with the editor activity under the field's
 * updated id. When that listener gets RESULT_OK with a matching FIELD_ID, it stores FIELD_DATA in
 * the field and calls updateView to redraw the row. onClick and updateView cast the item view's
 * context to PeoplbrainEditorActivity, so the holder must be inflated inside that activity.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.MultiLangInputFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.MultiLangTextareaFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.MultiLangWysiwygFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.OnActivityResultListener;
import com.elvovik.peoplbrain.editor.libraries.form.popup.PopupEditInputTextActivity;
import com.elvovik.peoplbrain.editor.libraries.form.popup.PopupEditInputTextareaActivity;
import com.elvovik.peoplbrain.editor.libraries.form.popup.PopupEditWYSIWYGActivity;

import java.util.Map;

public class MultiLangFormFieldViewHolder extends FormFieldViewHolder {
    private final TextView nameView;
    private final TextView textView;

    /**
     * Binds the name and text views from the item layout and makes the whole row the click target,
     * handled by this holder's onClick.
     */
    public MultiLangFormFieldViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
        textView = itemView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
        itemView.setOnClickListener(this);
    }

    private void isEditable2() {
        if(itemView.getContext() instanceof PeoplbrainEditorActivity) {
            PeoplbrainEditorActivity mainActivity = (PeoplbrainEditorActivity) itemView.getContext();
            Map<Integer, OnActivityResultListener> onActivityResultListeners = mainActivity.getOnActivityResultListener();
            if (onActivityResultListeners != null && onActivityResultListeners.size() > 0) {
                for (Map.Entry<Integer, OnActivityResultListener> entry : mainActivity.getOnActivityResultListener().entrySet()) {
                    // The comparison result is not used
                    entry.getKey().equals(getFormField().getUpdatedFieldId());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The cast has no type check, so a view hosted outside PeoplbrainEditorActivity throws
        // ClassCastException here.
        PeoplbrainEditorActivity mainActivity = (PeoplbrainEditorActivity) view.getContext();

        // The checks run in this order: wysiwyg fields first, then textarea fields, and any other
        // field falls back to the single-line text popup.
        final Class<?> activityClass;
        if(getFormField() instanceof MultiLangWysiwygFormField){
            activityClass = PopupEditWYSIWYGActivity.class;
        } else {
            if (getFormField() instanceof MultiLangTextareaFormField) {
                activityClass = PopupEditInputTextareaActivity.class;
            } else {
                activityClass = PopupEditInputTextActivity.class;
            }
        }

        // The popup reads these extras by their string keys, and its result is expected back with
        // FIELD_ID and FIELD_DATA, which update reads below.
        Intent intent = new Intent(view.getContext(), activityClass);
        intent.putExtra("FIELD_ID", getFormField().getUpdatedFieldId());
        intent.putExtra("lang", mainActivity.getCurrentLang());
        intent.putExtra("field_name", getFormField().getName());
        intent.putExtra("data", getFormField().getData());
        intent.putExtra("howto", mainActivity.getHowto());
        intent.putExtra("server", mainActivity.getServer());
        intent.putExtra("session", mainActivity.getSession());
        mainActivity.startActivityForResult(intent, FormFieldUpdater.FORM_FIELD_UPDATED);
        // The listener is keyed by the field's updated id, which ties the returned result to this
        // field rather than to the request code, since every field uses FORM_FIELD_UPDATED.
        mainActivity.addOnActivityResultListener(
                getFormField().getUpdatedFieldId(),
                new OnActivityResultListener() {

                    // These Parcelable members are required by OnActivityResultListener; nothing
                    // is written, so a parceled copy keeps none of this listener's state.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {}

                    @Override
                    public void update(int resultCode, Intent data) {
                        // The FIELD_ID check drops results meant for other fields; a result
                        // without FIELD_ID reads as 0 and matches only a field whose updated id is
                        // 0.
                        if(resultCode == Activity.RESULT_OK && data.getIntExtra("FIELD_ID", 0) == getFormField().getUpdatedFieldId()) {
                            getFormField().setData(data.getSerializableExtra("FIELD_DATA"));
                            updateView();
                        }
                    }
                }
        );
    }

    @Override
    public void setFormField(FormField formField) {
        super.setFormField(formField);
        isEditable2();
    }

    @SuppressLint("SetTextI18n")
    @Override
    void updateView() {
        super.updateView();

        PeoplbrainEditorActivity mainActivity = (PeoplbrainEditorActivity) itemView.getContext();

        nameView.setText(getFormField().getName());

        // The cast assumes every field shown by this holder is a MultiLangInputFormField.
        MultiLangInputFormField formFieldLang = (MultiLangInputFormField)getFormField();
        String text = "";
        // A missing language entry and a null stored value both end up as an empty string, so the
        // text view never receives null.
        if( formFieldLang.getMap().containsKey( mainActivity.getCurrentLang() )) {
            text = formFieldLang.getMap().get( mainActivity.getCurrentLang() );
        }
        if( text == null ){
            text = "";
        }
        // Wysiwyg content is HTML, so it is parsed and reduced to plain text to keep markup out of
        // the row; the flagged fromHtml overload exists only from API 24 (N), and older devices
        // use the single-argument form.
        if( formFieldLang instanceof MultiLangWysiwygFormField ){
            Spanned spanned;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spanned = Html.fromHtml(text);
            }
            text = spanned.toString();
            // Newlines are deleted rather than turned into spaces, then the ends are trimmed to
            // give a one-line preview; for example "Line one\nLine two\n" becomes "Line oneLine
            // two".
            text = text.replaceAll("\n", "").trim();
            textView.setText( text );
        } else {
            text = text.replaceAll("\n", "").trim();
            textView.setText( text );
        }

    }
}
