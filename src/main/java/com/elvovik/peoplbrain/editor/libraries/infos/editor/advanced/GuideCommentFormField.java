/*
 * Switch field bound to the HowTo's active-comments flag. The constructor takes the starting
 * value, update reloads it from a HowTo, and getUpdatedFieldId gives the FormFieldUpdater id for
 * this property.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SwitchFormField;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;

public class GuideCommentFormField extends SwitchFormField {

    public GuideCommentFormField( String title, HowTo howTo, String tag) {
        super(title, howTo.getActiveComments());
        setTag(tag);
    }

    @Override
    public void update(Serializable value) {
        // value must be a HowTo; the cast throws otherwise.
        setData(((HowTo)value).getActiveComments());

    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_ACTIVE_COMMENTS;
    }
}
