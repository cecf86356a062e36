package com.elvovik.peoplbrain.editor.libraries.form.field;

import java.io.Serializable;

/**
 * A classe "LongFormField" est une classe abstraite pour les champs sous forme de longue.
 */
public abstract class LongFormField extends FormField {

    private final String unity;
    private long value;

    /******************************************************************************
     *** CONSTRUCTORS
     *****************************************************************************/

    /**
     * Constructeur de la classe.
     *
     * @param name  Une chaîne de caractères correspondant au nom du champ.
     */
    protected LongFormField(String name, long value, String unity) {
        super(name, null);
        this.value = value;
        this.unity = unity;
    }


    /******************************************************************************
     *** GETTER
     *****************************************************************************/

    /**
     * Récupère les données saisies dans le champ.
     */
    @Override
    public Serializable getData() {
        return value;
    }

    public long getLongValue() {
        // Unboxes the Long that getData returns.
        return (long) getData();
    }

    public String getUnity() {
        return this.unity;
    }


    /******************************************************************************
     *** SETTER
     *****************************************************************************/

    /**
     * Modifie les données saisies dans le champ.
     * @param data Les données à saisir dans le champ.
     */
    @Override
    public void setData(Serializable data) {
        // Null resets the value to 0. Other data must be a Long, or the cast throws
        // ClassCastException; a boxed Integer is not accepted.
        this.value = (data != null) ? (long) data : 0;
    }

}
