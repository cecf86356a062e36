/*
 * Binds a HowTo's per-language description map to a multi-language text input. The constructor
 * seeds it from the HowTo, and update replaces the shown map from a changed HowTo.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.informations;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.MultiLangInputFormField;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * {@link FormField} for the Description of a {@link HowTo}.
 *
 */
public class GuideDescriptionFormField extends MultiLangInputFormField {

    public GuideDescriptionFormField(final String name, final HowTo howto) {
        // The description map is passed straight to the parent field.
        super(name, howto.getDescription());
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_DESCRIPTION;
    }

    @Override
    public void update(final Serializable data) {
        final HowTo howTo = (HowTo) data;
        // The cast expects the HowTo to hold its description as a HashMap; any other map type
        // throws ClassCastException.
        this.setData((HashMap<String, String>) howTo.getDescription());
    }

}
