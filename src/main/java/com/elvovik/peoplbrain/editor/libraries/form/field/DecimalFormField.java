package com.elvovik.peoplbrain.editor.libraries.form.field;

import java.io.Serializable;

/**
 * La classe "DecimalFormField" gère les champs de formulaire numériques avec unité,
 * bornes et pas optionnels.
 */
public abstract class DecimalFormField extends FormField {

    /******************************************************************************
     *** FIELDS
     *****************************************************************************/
    private long value;
    private final String unity;
    /**
     * Null bounds or a null step mean the field has no such constraint. Nothing here checks that
     * the minimum is below the maximum or that the value lies between them.
     */
    private Integer minValue = null;
    private Integer maxValue = null;
    private Double stepValue = null;


    /******************************************************************************
     *** CONSTRUCTORS
     *****************************************************************************/

    /**
     * Constructeur de la classe.
     *
     * @param name  Une chaîne de caractères correspondant au nom du champ.
     */
    protected DecimalFormField(String name, long value, String unity, Integer minValue, Integer maxValue, Double stepValue) {
        super(name, null);
        this.value = value;
        this.unity = unity;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
    }


    /******************************************************************************
     *** GETTER
     *****************************************************************************/

    /**
     * La méthode "getData" retourne les données saisies dans le champ.
     */
    @Override
    public Serializable getData() {
        // The value is kept as a whole long and returned boxed as a Long.
        return this.value;
    }

    public long getLongValue() {
        return (long) getData();
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Double getStepValue() {
        return stepValue;
    }

    public String getUnity() {
        return this.unity;
    }


    /******************************************************************************
     *** SETTER
     *****************************************************************************/

    /**
     * La méthode "setData" modifie les données saisies dans le champ.
     *
     * @param data Les données à saisir dans le champ.
     */
    @Override
    public void setData(Serializable data) {
        // Null resets the value to 0. Any other data must be a Long: a boxed Integer or Double
        // throws ClassCastException on this cast.
        this.value = (data != null) ? (long) data : 0;
    }

}
