package com.elvovik.peoplbrain.editor.libraries.steps.editor.transition;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.LongInputFormField;
import com.elvovik.peoplbrain.model.Page;

import java.io.Serializable;

public class PageDurationFormField extends LongInputFormField {

    public PageDurationFormField(String name, Page pageData, String unit) {
        // A null duration starts the field at 0.
        super(name, pageData.getDuration() != null ?
                pageData.getDuration() : 0L, unit);
    }

    /**
     * Returns the PageDurationFormField specific update id.
     */
    @Override
    public int getUpdatedFieldId() {
        // Update id 8 marks a page duration change.
        return FormFieldUpdater.FORM_FIELD_ID_PAGE_DURATION;
    }

    /**
     * Load PageDurationFormField specific information from the Page Object and load it into
     * this field.
     * @param pageData Page object from which to load the information. This must only contain data
     *                 relevant to the current fragment.
     */
    @Override
    public void update(Serializable pageData) {
        // Unlike the constructor, this passes getDuration() without the zero default.
        setData(((Page)pageData).getDuration());
    }
}
