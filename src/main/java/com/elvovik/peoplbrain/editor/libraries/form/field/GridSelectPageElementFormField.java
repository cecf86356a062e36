package com.elvovik.peoplbrain.editor.libraries.form.field;

import com.elvovik.peoplbrain.model.PageElement;

import java.util.List;

/**
 *  The "GridSelectPageElementFormField" class handles the grid of the page element form fields.
 *  This class inherits from the SelectPageElementFormField class.
 */
public abstract class GridSelectPageElementFormField extends SelectPageElementFormField {

    /**
     * Class constructor.
     *
     * @param name      A string corresponding to the name of the field.
     * @param value     A string corresponding to the value of the field.
     * @param options   A list of page element (@see PageElement).
     */
    protected GridSelectPageElementFormField(String name, String value, List<PageElement> options) {
        // Adds nothing to SelectPageElementFormField. The value and the options list are stored
        // exactly as passed.
        super(name, value, options);
    }

}
