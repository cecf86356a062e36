package com.elvovik.peoplbrain.editor.libraries.form.field;

import java.io.Serializable;

/**
 * A classe "ButtonFormField" gère les champs de formulaire bouton.
 * Cette classe hérite de la classe "FormField".
 */
public abstract class ButtonFormField extends FormField {

    /******************************************************************************
     *** CONSTRUCTORS
     *****************************************************************************/

    /**
     * Constructeur de la classe.
     *
     * @param name  Une chaîne de caractères correspondant au nom du champ.
     */
    protected ButtonFormField(String name) {
        // A button has no helper and holds no value. getData always returns null and setData
        // ignores whatever it receives, so reading or writing a button's data never changes it.
        super(name, null);
    }


    /******************************************************************************
     *** GETTERS
     *****************************************************************************/

    /**
     * Récupère les données saisies dans le champ.
     */
    @Override
    public Serializable getData() { return null; }


    /******************************************************************************
     *** SETTERS
     *****************************************************************************/

    /**
     * Modifie les données saisies dans le champ.
     *
     * @param data Les données à saisir dans le champ.
     */
    @Override
    public void setData(Serializable data) {}

}
