package com.elvovik.peoplbrain.editor.libraries.steps.editor.step;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.MultiLangWysiwygFormField;
import com.elvovik.peoplbrain.model.Page;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Implementation of {@link MultiLangWysiwygFormField} to define a page name field.
 */
public class PageNameFormField extends MultiLangWysiwygFormField {

    /**
     * @see MultiLangWysiwygFormField#MultiLangWysiwygFormField(String, HashMap)
     */

    public PageNameFormField(String name, Page pageData) {
        // Takes the per-language name map from the page.
        super(name, pageData.getName());
    }

    /**
     * Returns the PageNameFormField specific update id.
     */
    @Override
    public int getUpdatedFieldId() {
        // Update id 2 marks a page name change.
        return FormFieldUpdater.FORM_FIELD_ID_PAGE_NAME;
    }

    /**
     * Load PageNameFormField specific information from the Page Object and load it into
     * this field.
     * @param pageData Page object from which to load the information. This must only contain data
     *                 relevant to the current fragment.
     */
    @Override
    public void update(Serializable pageData) {
        // The cast needs getName() to return a HashMap at runtime; any other map type throws
        // ClassCastException.
        setData((HashMap<String,String>)((Page)pageData).getName());
    }
}
