/*
 * Switch field bound to the HowTo's active-pdf flag. It is read at construction and again on each
 * update, and it is identified to FormFieldUpdater by its own id.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SwitchFormField;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;

public class GuidePdfFormField extends SwitchFormField {

    public GuidePdfFormField( String title, HowTo howTo, String tag) {
        super(title, howTo.getActivePdf());
        setTag(tag);
    }

    @Override
    public void update(Serializable value) {
        // The cast requires a HowTo; any other value throws.
        setData(((HowTo)value).getActivePdf());

    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_ACTIVE_PDF;
    }
}
