/*
 * Numeric field for the HowTo's minimum score, with a fixed help text shown through HelperString.
 * The constructor reads the starting value, and update reloads it from the value passed in, which
 * must be a HowTo.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.LongFormField;
import com.elvovik.peoplbrain.editor.libraries.form.helper.HelperString;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;

public class MinScoreFormField extends LongFormField {

    public MinScoreFormField(String title, HowTo howto, String help){
        super(title, howto.getMinScore(), null);
        setHelp(new HelperString(help));
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_MIN_SCORE;
    }

    @Override
    public void update(Serializable value) {
        setData(((HowTo)value).getMinScore());
    }
}
