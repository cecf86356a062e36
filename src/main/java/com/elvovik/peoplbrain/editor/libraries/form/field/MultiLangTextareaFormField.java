package com.elvovik.peoplbrain.editor.libraries.form.field;

import java.util.Map;

/**
 *  This class allows the management of multilingual areas of text,
 *  It inherits from the "MultiLangInputFormField" class.
 */
public abstract class MultiLangTextareaFormField extends MultiLangInputFormField {

    /**
     * Class constructor.
     *
     * @param name      A string corresponding to the name of the field.
     * @param map       The value of the field.
     */
    MultiLangTextareaFormField(String name, Map<String, String> map) { super(name, map); }

}
