package com.elvovik.peoplbrain.editor.libraries.steps.editor.step;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SwitchFormField;
import com.elvovik.peoplbrain.model.Page;

import java.io.Serializable;

/**
 * Implementation of {@link SwitchFormField} to define a end field.
 */
public class EndFormField extends SwitchFormField {

    /**
     * @see SwitchFormField#SwitchFormField(String, boolean)
     */
    public EndFormField(String name, Page pageData) {
        // A null end starts the switch off.
        super(name, pageData.getEnd() != null ? pageData.getEnd() : false);
    }

    /**
     * Returns the EndFormField specific update id.
     */
    @Override
    public int getUpdatedFieldId(){
        // Update id 4 tells listeners which page attribute changed.
        return FormFieldUpdater.FORM_FIELD_ID_PAGE_END;
    }

    /**
     * Load EndFormField specific information from the Page Object and load it into
     * this field.
     * @param pageData Page object from which to load the information. This must only contain data
     *                 relevant to the current fragment.
     */
    @Override
    public void update(Serializable pageData) {
        // Unlike the constructor, this passes getEnd() as is, null included.
        setData(((Page)pageData).getEnd());
    }
}
