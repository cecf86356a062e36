package com.elvovik.peoplbrain.editor.libraries.steps.editor.transition;

import android.content.res.Resources;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectStringFormField;
import com.elvovik.peoplbrain.model.Page;

import java.io.Serializable;

public class TransitionFormField extends SelectStringFormField {

    /**
     * @see SelectStringFormField#SelectStringFormField(String, String, String[], String[])
     */
    public TransitionFormField(String name, Page pageData, Resources resources) {
        // Labels and keys are parallel string arrays: the label at position i stands for the key
        // at position i, so both need the same length and order.
        super(name, pageData.getTransition(),
                resources.getStringArray( R.array.peoplbrain_editor_step_transition_array),
                resources.getStringArray( R.array.peoplbrain_editor_step_transition_array_key));
    }

    /**
     * Returns the TransitionFormField specific update id.
     */
    @Override
    public int getUpdatedFieldId() {
        // Update id 6 marks a transition change.
        return FormFieldUpdater.FORM_FIELD_ID_PAGE_TRANSITION;
    }

    /**
     * Load TransitionFormField specific information from the Page Object and load it into
     * this field.
     * @param pageData Page object from which to load the information. This must only contain data
     *                 relevant to the current fragment.
     */
    @Override
    public void update(Serializable pageData) {
        // Reloads the transition key from the page; a null value is passed through unchanged.
        setData(((Page)pageData).getTransition());
    }
}
