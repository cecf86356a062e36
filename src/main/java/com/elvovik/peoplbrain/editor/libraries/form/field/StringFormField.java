package com.elvovik.peoplbrain.editor.libraries.form.field;

import com.elvovik.peoplbrain.editor.libraries.form.helper.Helper;

import java.io.Serializable;

/**
 *  The "StringFormField" class manages the form fields corresponding to
 *  strings.
 *
 *  This class inherits from the FormField class.
 */
public abstract class StringFormField extends FormField {

    /******************************************************************************
     *** FIELDS
     *****************************************************************************/
    private String value;


    /******************************************************************************
     *** CONSTRUCTORS
     *****************************************************************************/

    /**
     * Class constructor.
     *
     * @param name  A string corresponding to the name of the field.
     * @param value  A string corresponding to the value of the field.
     */
    protected StringFormField(String name, String value){
        // String fields are built without a helper.
        this(name, value, null);
    }

    /**
     * Class constructor.
     *
     * @param name  A string corresponding to the name of the field.
     * @param value  A string corresponding to the value of the field.
     */
    private StringFormField(String name, String value, Helper help) {
        super(name, help);
        this.value = value;
    }


    /******************************************************************************
     *** GETTER
     *****************************************************************************/

    /**
     * The "getData" method is used to retrieve the data saved in the form field.
     *
     * @return The data of the field.
     */
    @Override
    public Serializable getData() {
        return this.value;
    }

    /**
     * Returns the value of the string corresponding to the entered data.
     */
    public String getStringData() {
        // Returns null when no value has been set.
        return (String) getData();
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
        // Accepts null. Any other data must be a String, or the cast throws ClassCastException.
        this.value = (String) value;
    }

}
