package com.elvovik.peoplbrain.editor.libraries.form.field;

import java.util.Map;

/**
 *  The "MultiLangWysiwygFormField" class extends the "MultiLangTextAreaFormField" class.
 *  And this class handles the text entered from a text editor.
 */
public abstract class MultiLangWysiwygFormField extends MultiLangTextareaFormField {

    /**
     * Class constructor.
     *
     * @param name      A string corresponding to the name of the field.
     * @param map       The value of the field.
     */
    protected MultiLangWysiwygFormField(String name, Map<String, String> map) { super(name, map); }

}
