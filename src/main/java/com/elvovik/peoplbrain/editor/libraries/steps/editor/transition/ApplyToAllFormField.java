/*
 * A button field with no stored value that only reports the apply-transition-to-all update id;
 * EditorTransitionFragment lists it right after the page duration field.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.editor.transition;

import com.elvovik.peoplbrain.editor.libraries.form.field.ButtonFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;

import java.io.Serializable;

public class ApplyToAllFormField extends ButtonFormField {

    public ApplyToAllFormField(String name) {
        super(name);
    }

    @Override
    public int getUpdatedFieldId() {
        // This id is the only thing that sets this button apart from ChangeMediaFormField, which
        // has the same base class.
        return FormFieldUpdater.FORM_FIELD_ID_PAGE_APPLY_TRANS_TO_ALL;
    }

    @Override
    public void update(Serializable object) {
        // Nothing to do as no data has changed
    }
}
