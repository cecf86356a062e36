package com.elvovik.peoplbrain.editor.libraries.steps.editor.step;

import android.content.res.Resources;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectIntFormField;
import com.elvovik.peoplbrain.model.Page;

import java.io.Serializable;

/**
 * Implementation of {@link SelectIntFormField} to define a layout field.
 */
public class LayoutFormField extends SelectIntFormField {

    /**
     * @see SelectIntFormField#SelectIntFormField(String, Integer, String[], int[])
     */
    public LayoutFormField(String name, Page pageData, Resources resources) {
        // Labels and keys are parallel arrays: the label at position i stands for the int key at
        // position i, so both need the same length and order.
        super(name, pageData.getLayout(),
                resources.getStringArray( R.array.peoplbrain_editor_step_page_layout_array),
                resources.getIntArray( R.array.peoplbrain_editor_step_page_layout_array_key));
    }

    /**
     * Returns the LayoutFormField specific update id.
     */
    @Override
    public int getUpdatedFieldId() {
        // Update id 3 marks a layout change.
        return FormFieldUpdater.FORM_FIELD_ID_PAGE_LAYOUT;
    }

    /**
     * Load LayoutFormField specific information from the Page Object and load it into
     * this field.
     * @param pageData Page object from which to load the information. This must only contain data
     *                 relevant to the current fragment.
     */
    @Override
    public void update(Serializable pageData) {
        // Reloads the layout key from the page; a null layout is passed through unchanged.
        setData(((Page)pageData).getLayout());
    }
}
