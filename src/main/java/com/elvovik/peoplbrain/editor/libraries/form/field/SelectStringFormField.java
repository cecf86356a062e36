package com.elvovik.peoplbrain.editor.libraries.form.field;

import com.elvovik.peoplbrain.editor.libraries.form.helper.HelperString;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *  The "SelectStringFormField" class handles the form fields corresponding to
 *  strings, these strings can take a range of predefined values.
 *
 *  This class inherits from the FormField class.
 */
public abstract class SelectStringFormField extends FormField {

    /******************************************************************************
     *** FIELDS
     *****************************************************************************/
    private String value;

    private final String[] values;

    /**
     * Final references, but the array contents can still be changed by whoever holds them.
     */
    private final String[] options;
    private final ArrayList<HelperString> helpers = new ArrayList<>();


    /******************************************************************************
     *** CONSTRUCTORS
     *****************************************************************************/

    /**
     * Class constructor.
     *
     * @param name   A string corresponding to the name of the field.
     * @param value   A string corresponding to the value of the field.
     * @param options A list of strings corresponding to the options of the field.
     * @param values A list of strings corresponding to the values of the options.
     */
    protected SelectStringFormField(String name, String value, String[] options, String[] values) {
        super(name, null);
        this.value = value;
        this.options = options;
        this.values = values;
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
     * Returns the list of the options of the form field.
     *
     * @return The list of the options of the form field.
     */
    public String[] getOptions() {
        return this.options;
    }

    /**
     * Returns the value of the string corresponding to the selected option.
     */
    public String getStringData() {
        return (String) getData();
    }

    /**
     * Returns the list of values for each of the options of the form field.
     *
     * @return The list of values for each of the options of the form field.
     */
    public String[] getValues() {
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
        // Accepts null. Any other data must be a String.
        this.value = (String) value;
        if(helpers != null) {
            for(int i = 0; i < helpers.size(); i++) {
                // The first helper that matches wins. If none matches, the previous helper stays
                // in place.
                if(helpers.get(i).equalsTo(this.value)) {
                    setHelp(helpers.get(i));
                    return;
                }
            }
        }
    }

}
