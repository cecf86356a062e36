package com.elvovik.peoplbrain.editor.libraries.form.field;

import com.elvovik.peoplbrain.editor.libraries.form.helper.Helper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 *  The "MultiLangInputFormField" class handles multilingual input fields.
 *  A text field is common to all the languages that can be used to describe the elements
 *  (@see PageElement) such as an audio for example.
 *
 *  This class inherits from the FormField Class.
 */
public abstract class MultiLangInputFormField extends FormField {

    /******************************************************************************
     *** FIELDS
     *****************************************************************************/
    private Map<String, String> map;


    /******************************************************************************
     *** CONSTRUCTORS
     *****************************************************************************/

    /**
     * Class constructor.
     *
     * @param name  A string corresponding to the name of the field.
     */
    protected MultiLangInputFormField(String name, Map<String, String> map){
        // Multilingual fields are built without a helper.
        this(name, map, null);
    }

    /**
     * Class constructor.
     *
     * @param name  A string corresponding to the name of the field.
     */
    private MultiLangInputFormField(String name, Map<String, String> map, Helper help) {
        super(name, help);
        // The map is stored as passed, not copied, so later changes to it show in the field.
        this.map = map;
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
    public Serializable getData() { return (HashMap<String, String>) this.map; }

    public HashMap<String, String> getMap() {
        // The map must be a HashMap or null. Any other Map type makes getData and getMap throw
        // ClassCastException.
        return (HashMap<String, String>) getData();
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
        // Accepts null or any Map, with no check on its key or value types.
        this.map = (Map<String, String>) data;
    }

}
