package com.elvovik.peoplbrain.editor.libraries.form.field;

import java.io.Serializable;

/**
 *  The "LongInputFormField" class manages the form fields holding a long value
 *  (in milliseconds) with a unit.
 *
 *  This class inherits from the FormField class.
 */
public abstract class LongInputFormField extends FormField {

    /******************************************************************************
     *** FIELDS
     *****************************************************************************/
    private long value;
    private final String unity;


    /******************************************************************************
     *** CONSTRUCTORS
     *****************************************************************************/

    /**
     * Class constructor.
     *
     * @param name  A string corresponding to the name of the field.
     */
    protected LongInputFormField(String name, long value, String unity) {
        super(name, null);
        this.value = value;
        this.unity = unity;
    }


    /******************************************************************************
     *** GETTER
     *****************************************************************************/

    /**
     * The "getData" method returns the data added while filling in the form field.
     *
     * @return The data entered in the field.
     */
    @Override
    public Serializable getData() {
        return this.value;
    }

    /**
     * Retrieves the value entered in the field, converted to seconds.
     *
     * @return The value entered in the field, in seconds.
     */
    public float getFloatValueInSeconde() {
        // The long is widened to float before dividing, so 1500 becomes 1.5. Values above
        // 16,777,216 ms are not exact to the millisecond.
        return (long) getData() / (float) 1000;
    }

    public String getUnity() {
        return this.unity;
    }


    /******************************************************************************
     *** SETTER
     *****************************************************************************/

    /**
     * The "setData" method allows you to modify the data entered in the form field.
     *
     * @param data The data entered in the field.
     */
    @Override
    public void setData(Serializable data) {
        // Null resets the value to 0. Other data must be a Long, or the cast throws
        // ClassCastException.
        this.value = (data != null) ? (long) data : 0;
    }

}
