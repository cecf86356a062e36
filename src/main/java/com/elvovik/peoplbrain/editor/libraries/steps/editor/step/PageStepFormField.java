package com.elvovik.peoplbrain.editor.libraries.steps.editor.step;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.MultiLangInputFormField;
import com.elvovik.peoplbrain.model.Page;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Implementation of {@link MultiLangInputFormField} to define a page step field.
 */
public class PageStepFormField extends MultiLangInputFormField {

    /**
     * @see MultiLangInputFormField#MultiLangInputFormField(String, HashMap)
     */
    public PageStepFormField(String name, Page pageData) {
        // Takes the per-language step map from the page.
        super(name, pageData.getStep());
    }

    /**
     * Returns the PageStepFormField specific update id.
     */
    @Override
    public int getUpdatedFieldId() {
        // Update id 1 marks a page step change.
        return FormFieldUpdater.FORM_FIELD_ID_PAGE_STEP;
    }

    /**
     * Load PageStepFormField specific information from the Page Object and load it into
     * this field.
     * @param pageData Page object from which to load the information. This must only contain data
     *                 relevant to the current fragment.
     */
    @Override
    public void update(Serializable pageData) {
        // The cast needs getStep() to return a HashMap at runtime; any other map type throws
        // ClassCastException.
        setData((HashMap<String,String>)(((Page)pageData).getStep()));
    }
}
