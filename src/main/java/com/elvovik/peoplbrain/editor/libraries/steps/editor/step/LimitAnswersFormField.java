package com.elvovik.peoplbrain.editor.libraries.steps.editor.step;

import android.content.res.Resources;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SwitchFormField;
import com.elvovik.peoplbrain.editor.libraries.form.helper.HelperString;
import com.elvovik.peoplbrain.model.Page;

import java.io.Serializable;

/**
 * Implementation of {@link SwitchFormField} to define a limit answers field.
 */
public class LimitAnswersFormField extends SwitchFormField {

    /**
     * @see SwitchFormField#SwitchFormField(String, boolean)
     */

    public LimitAnswersFormField(String name, Page pageData, Resources resources) {
        // A null limitedAnswers starts the switch off.
        super(name, pageData.getLimitedAnswers() != null ?
                pageData.getLimitedAnswers() : false);
        // The help text is set once here; update does not touch it.
        setHelp(new HelperString(
                resources.getString( R.string.peoplbrain_editor_step_limit_answers_help)
        ));
    }

    /**
     * Returns the LimitAnswersFormField specific update id.
     */
    @Override
    public int getUpdatedFieldId() {
        // Update id 24 marks a limit answers change.
        return FormFieldUpdater.FORM_FIELD_ID_PAGE_LIMIT_ANSWERS;
    }

    /**
     * Load LimitAnswersFormField specific information from the Page Object and load it into
     * this field.
     * @param pageData Page object from which to load the information. This must only contain data
     *                 relevant to the current fragment.
     */
    @Override
    public void update(Serializable pageData) {
        // Unlike the constructor, this passes getLimitedAnswers() as is, null included.
        setData(((Page)pageData).getLimitedAnswers());
    }
}
