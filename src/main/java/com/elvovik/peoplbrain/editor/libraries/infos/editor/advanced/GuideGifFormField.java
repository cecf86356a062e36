/*
 * Switch field bound to the HowTo's active-gif flag. It is read at construction and again on each
 * update, and it is identified to FormFieldUpdater by its own id.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SwitchFormField;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;

public class GuideGifFormField extends SwitchFormField {

    public GuideGifFormField( String title, HowTo howTo, String tag) {
        super(title, howTo.getActiveGif());
        setTag(tag);
    }

    @Override
    public void update(Serializable value) {
        // The cast requires a HowTo; any other value throws.
        setData(((HowTo)value).getActiveGif());

    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_ACTIVE_GIF;
    }
}
