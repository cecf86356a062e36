package com.elvovik.peoplbrain.editor.libraries.form.field;

import com.elvovik.peoplbrain.editor.libraries.utils.MetadataConfig;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * La classe "MetadataFormField" gère les champs de formulaire contenant les métadonnées
 * d'un type donné d'un howto.
 */
public abstract class MetadataFormField extends FormField {

    /**
     * Never null after construction. setMetadataList refills this same list instead of replacing
     * it.
     */
    private ArrayList<Metadata> metadataList = new ArrayList<>();

    private final HowTo howTo;
    private final MetadataConfig metadataConfig;

    /******************************************************************************
     *** CONSTRUCTORS
     *****************************************************************************/

    /**
     * Constructeur de la classe.
     *
     * @param name  Une chaîne de caractères correspondant au nom du champ.
     */
    protected MetadataFormField(String name, HowTo howTo, MetadataConfig metadataConfig) {
        super(name, null);
        this.metadataConfig = metadataConfig;
        this.howTo = howTo;
        // Requires a non-null howto, its metadata and a config. Only entries of the config's type
        // are copied into the field.
        this.setMetadataList(this.howTo.getMetadata().findByType(getMetadataConfig().getType()));
    }


    /******************************************************************************
     *** METHODS
     *****************************************************************************/

    private void setMetadataList(List<Metadata> metadataList) {
        // Clearing and refilling keeps the same list object, so a list returned earlier by
        // getCurrent shows the new content.
        if(this.metadataList != null) this.metadataList.clear(); else this.metadataList = new ArrayList<>();
        // The given list must not be null; addAll throws NullPointerException otherwise.
        this.metadataList.addAll(metadataList);
    }

    public ArrayList<Metadata> getCurrent() {
        return (ArrayList<Metadata>) getData();
    }


    /******************************************************************************
     *** GETTER
     *****************************************************************************/

    /**
     * La méthode "getData" retourne les données saisies dans le champ.
     */
    @Override
    public Serializable getData() {
        return this.metadataList;
    }

    public HowTo getHowTo() {
        return this.howTo;
    }

    public MetadataConfig getMetadataConfig() {
        return this.metadataConfig;
    }

    @Override
    public int getUpdatedFieldId() {
        // For this id the updater only refreshes the editor and reads no value.
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_METADATA;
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
        // Data must be an ArrayList of Metadata. Null fails in setMetadataList.
        this.setMetadataList((ArrayList<Metadata>) data);
    }

}
