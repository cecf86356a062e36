/*
 * Shows the metadata of one configured type on a HowTo. The MetadataConfig passed at construction
 * decides which type this field covers.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.informations;

import com.elvovik.peoplbrain.editor.libraries.form.field.MetadataFormField;
import com.elvovik.peoplbrain.editor.libraries.utils.MetadataConfig;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;
import java.util.ArrayList;

public class GuideMetadataFormField extends MetadataFormField {

    public GuideMetadataFormField(final String name, final HowTo howTo, final MetadataConfig config){
        super(name, howTo, config);
    }

    @Override
    public void update(final Serializable data) {
        final HowTo howTo = (HowTo) data;
        // Keeps only the HowTo's metadata entries whose type equals this field's configured type.
        // The raw cast expects findByType to return an ArrayList.
        this.setData((ArrayList) howTo.getMetadata().findByType(getMetadataConfig().getType()));
    }
}
