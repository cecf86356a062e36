/*
 * A button field with no stored value that only reports the page-media update id;
 * EditorPageFragment adds it last and hides it on pages of type form.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.editor.step;

import com.elvovik.peoplbrain.editor.libraries.form.field.ButtonFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;

import java.io.Serializable;

public class ChangeMediaFormField extends ButtonFormField {

    public ChangeMediaFormField(String name) {
        super(name);
    }

    @Override
    public int getUpdatedFieldId() {
        // This id is the only thing that sets this button apart from ApplyToAllFormField, which
        // has the same base class.
        return FormFieldUpdater.FORM_FIELD_ID_PAGE_UPDATE_MEDIA;
    }

    @Override
    public void update(Serializable object) {
        // Nothing to do as no data has changed
    }
}
