package com.elvovik.peoplbrain.editor.libraries.form.field;

import com.elvovik.peoplbrain.editor.libraries.form.helper.Helper;

import java.io.Serializable;

/**
 *  La classe "FormField" gère les champs de formulaire.
 */
public abstract class FormField {

    /**
     * Set once, through the private setter called by the constructor.
     */
    private String name;
    private String tag;
    /**
     * New fields start visible and enabled.
     */
    private boolean visible = true;
    private boolean enable = true;
    /**
     * May be null. The select fields replace it through setHelp when their value changes.
     */
    private Helper help;

    /******************************************************************************
     *** CONSTRUCTORS
     *****************************************************************************/

    /**
     * Constructeur de la classe.
     *
     * @param name  Une chaîne de caractères correspondant au nom du champ.
     */
    FormField(String name, Helper help) {
        this.setName(name);
        this.help = help;
    }


    /******************************************************************************
     *** METHODS
     *****************************************************************************/

    /**
     *  Get the data of the form field
     */
    public abstract Serializable getData();


    /**
     *  Get the helper of the form field
     */
    public Helper getHelp() {
        return this.help;
    }


    /**
     *  Get the name of the form field
     */
    public String getName() {
        return this.name;
    }


    /**
     *  Get the tag of the form field
     */
    public String getTag() { return this.tag; }


    /**
     * Récupère la valeur de l'identifiant du champ à mettre à jour.  Cet identifiant doit être unique.
     * Utiliser en priorité le champ de la classe "FormFieldUpdater".
     */
    public int getUpdatedFieldId() {
        // 0 equals FormFieldUpdater.FORM_FIELD_ID_UNKNOWN, which the updater ignores. A subclass
        // must return its own unique id for its result to be applied.
        return 0;
    }


    /**
     * Permet de savoir si le champs est actif
     */
    public boolean isEnable() { return this.enable; }


    /**
     * Permet de savoir si le champs est visible
     */
    public boolean isVisible() { return this.visible; }


    /**
     * Set the data of the form field
     */
    public abstract void setData(Serializable data);


    /**
     * Set the name of the form field
     */
    private void setName(String name) {
        this.name = name;
    }


    /**
     * Set the helper of the form field
     */
    protected void setHelp(Helper help) {
        // Protected so that subclasses can swap the helper to match the selected value.
        this.help = help;
    }


    /**
     * Set the tag of the form field
     */
    protected void setTag(String tag) {
        this.tag = tag;
    }


    /**
     * Set the enabled state of the form field
     */
    public void setEnable(boolean enable) {  this.enable = enable; }


    /**
     * Set the visibility of the form field
     */
    public void setVisible(boolean visibility) { this.visible = visibility; }


    /**
     * Update the form field with the given data
     */
    public abstract void update(final Serializable data);

}
