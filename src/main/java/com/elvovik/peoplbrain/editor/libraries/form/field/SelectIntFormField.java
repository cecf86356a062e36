package com.elvovik.peoplbrain.editor.libraries.form.field;

import com.elvovik.peoplbrain.editor.libraries.form.helper.HelperInt;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *  The "SelectIntFormField" class manages the form fields corresponding to integers which can take
 *  a range of predefined values.
 *
 *  This class inherits from the FormField class.
 */
public abstract class SelectIntFormField extends FormField {

    /******************************************************************************
     *** FIELDS
     *****************************************************************************/
    private int value;

    /**
     * Nothing here checks that values and options have the same length.
     */
    private int[] values;

    private String[] options;
    /**
     * Starts empty. setHelpers may replace it with null, which setData tolerates.
     */
    private ArrayList<HelperInt> helpers = new ArrayList<>();


    /******************************************************************************
     *** CONSTRUCTORS
     *****************************************************************************/

    /**
     * Class constructor.
     *
     * @param name   A string corresponding to the name of the field.
     * @param value   An integer corresponding to the value of the field.
     * @param options A list of strings corresponding to the options of the field.
     * @param values A list of integer corresponding to the values of the options.
     */
    protected SelectIntFormField(String name, int value, String[] options, int[] values) {
        super(name, null);
        this.value = value;
        this.options = options;
        this.values = values;
    }


    /******************************************************************************
     *** INITIALIZER METHODS
     *****************************************************************************/

    protected void setHelpers(ArrayList<HelperInt> helpers) {
        this.helpers = helpers;
    }

    protected void setValues(int[] values) {
        this.values = values;
    }

    protected void setOptions(String[] options) {
        this.options = options;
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
     * Returns the value of the integer corresponding to the selected option.
     */
    public int getIntData() {
        // Unboxes the Integer that getData returns.
        return (int) getData();
    }

    /**
     * Returns the list of the options of the form field.
     *
     * @return The list of the options of the form field.
     */
    public String[] getOptions() {
        return this.options;
    }

    /**
     * Returns the list of values for each of the options of the form field.
     *
     * @return The list of values for each of the options of the form field.
     */
    public int[] getValues() {
        return this.values;
    }


    /******************************************************************************
     *** SETTER
     *****************************************************************************/

    /**
     * Sets the selected value and uses the matching helper, if any, as the field helper.
     *
     * @param value The selected value.
     */
    @Override
    public void setData(Serializable value) {
        // The value must be a non-null Integer. Null throws NullPointerException when unboxed, and
        // other types throw ClassCastException.
        this.value = (int) value;
        if(helpers != null) {
            for(int i = 0; i < helpers.size(); i++) {
                // The first helper that matches wins. If none matches, the previous helper is kept
                // rather than cleared.
                if(helpers.get(i).equalsTo(this.value)) {
                    setHelp(helpers.get(i));
                    return;
                }
            }
        }
    }

}
