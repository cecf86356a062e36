package com.elvovik.peoplbrain.editor.libraries.form.field;

import com.elvovik.peoplbrain.model.PageElement;

import java.io.Serializable;
import java.util.List;

/**
 *  The "SelectPageElementFormField" class handles the form fields for selecting the
 *  elements of a page (@see PageElement).
 *  You can for example choose a picture from those added to the page.
 *
 *  This class inherits from the FormField class.
 */
public abstract class SelectPageElementFormField extends FormField {

    /******************************************************************************
     *** FIELDS
     *****************************************************************************/
    private String value;

    /**
     * The list is stored as passed, not copied.
     */
    private List<PageElement> options;


    /******************************************************************************
     *** CONSTRUCTORS
     *****************************************************************************/

    /**
     * Class constructor.
     *
     * @param name      A string corresponding to the name of the field.
     * @param value     A string corresponding to the value of the field.
     * @param options   A list of page elements (@see PageElement).
     */
    SelectPageElementFormField(String name, String value, List<PageElement> options) {
        // Package-private, so only subclasses in this package can call it.
        super(name, null);
        this.value = value;
        this.options = options;
    }


    /******************************************************************************
     *** INITIALIZER
     *****************************************************************************/

    protected void setOptions(List<PageElement> options) {
        this.options = options;
    }


    /******************************************************************************
     *** GETTER
     *****************************************************************************/

    /**
     * Returns the value of the field.
     *
     * @return The field data.
     */
    @Override
    public Serializable getData() {
        return this.value;
    }

    /**
     * Returns the list of options of the field.
     *
     * @return The list of options of the field.
     */
    public List<PageElement> getOptions() {
        return this.options;
    }


    /******************************************************************************
     *** SETTER
     *****************************************************************************/

    /**
     * Sets the value of the field.
     *
     * @param value The new value of the field.
     */
    @Override
    public void setData(Serializable value) {
        // Accepts null. Any other data must be a String.
        this.value = (String) value;
    }

}
