package com.elvovik.peoplbrain.editor.libraries.steps.editor.transition;

import com.elvovik.peoplbrain.editor.libraries.form.field.DecimalFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.model.Page;

import java.io.Serializable;

public class TransitionDurationFormField extends DecimalFormField {

    public TransitionDurationFormField(String name, Page pageData, String unit,
                          Integer decimal, Integer min, Double max) {
        // A null transitionDuration starts the field at 0, passed as a long; decimal, min and max
        // go to the superclass unchanged.
        super(name,
                pageData.getTransitionDuration() != null ?
                pageData.getTransitionDuration() : 0L,
                unit,decimal,min,max);
    }

    /**
     * Returns the TransitionDurationFormField specific update id.
     */
    @Override
    public int getUpdatedFieldId() {
        // Update id 7 marks a transition duration change.
        return FormFieldUpdater.FORM_FIELD_ID_PAGE_TRANSITION_DURATION;
    }

    /**
     * Load TransitionDurationFormField specific information from the Page Object and load it into
     * this field.
     * @param pageData Page object from which to load the information. This must only contain data
     *                 relevant to the current fragment.
     */
    @Override
    public void update(Serializable pageData) {
        // Unlike the constructor, this passes the raw value, null included.
        setData(((Page)pageData).getTransitionDuration());
    }
}
