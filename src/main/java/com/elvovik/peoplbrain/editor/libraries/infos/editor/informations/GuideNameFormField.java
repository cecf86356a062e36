/*
 * Binds a HowTo's per-language name map to a multi-language text input tagged with the given tag.
 * update replaces the shown map from a changed HowTo.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.informations;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.MultiLangInputFormField;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * {@link FormField} for the Name of a {@link HowTo}.
 *
 */
public class GuideNameFormField extends MultiLangInputFormField {

    public GuideNameFormField(final String name, final HowTo howto, final String tag){
        super(name, howto.getName());
        // The tag is stored on the field so that the field can be found by that tag.
        this.setTag(tag);
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_NAME;
    }

    @Override
    public void update(final Serializable data) {
        final HowTo howTo = (HowTo) data;
        // The cast expects the name to be held as a HashMap; any other map type throws
        // ClassCastException.
        this.setData((HashMap<String, String>) howTo.getName());
    }

}
