/*
 * Switch field for the HowTo's show-results flag; the constructor reads the starting value and
 * update reloads it from a HowTo. Unlike the comment, gif and pdf switches, it sets no tag.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SwitchFormField;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;

public class ShowResultsFormField extends SwitchFormField {

    public ShowResultsFormField(String title, HowTo howto){
        super(title, howto.getShowResults());
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_SHOW_RESULTS;
    }

    @Override
    public void update(Serializable value) {
        setData(((HowTo)value).getShowResults());
    }
}
