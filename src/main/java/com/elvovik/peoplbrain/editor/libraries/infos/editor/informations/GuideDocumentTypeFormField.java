/*
 * Builds an integer select field for a HowTo's document type. It offers a localized "none" entry
 * with value 0, then the document types sorted by their name in the current locale, each labelled
 * by that name and valued by its id. The constructor builds both arrays and the starting
 * selection. update only re-selects from a changed HowTo's document type.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.informations;

import android.content.res.Resources;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectIntFormField;
import com.elvovik.peoplbrain.model.DocumentType;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;
import java.util.List;

/**
 * {@link FormField} for the DocumentType of a {@link HowTo}.
 *
 */
public class GuideDocumentTypeFormField extends SelectIntFormField {

    public GuideDocumentTypeFormField(final String name, final HowTo howto,
                                      final PeoplbrainCollection<DocumentType> documentTypes, final String currentLocale, final Resources resources,
                                      final Boolean empty_documentType) {
        // The starting value is the document type id parsed from its string form, or 0 when none
        // is set, so the "none" slot is picked.
        super(name, howto.getDocumenttype() != null ? Integer.parseInt(howto.getDocumenttype().getId() + "") : 0, null, null);
        final List<DocumentType> documentTypeFields = documentTypes
                .sortByFieldLanguage("name", currentLocale).getResult();

        // Both arrays are one longer than the list to make room for "none" at index 0. Two types
        // give length 3, and the loop fills indices 1 and 2.
        final String[] options = new String[documentTypeFields.size() + 1];
        final int[] values = new int[documentTypeFields.size() + 1];
        int index = 1;

        options[0] = resources
                .getString(R.string.peoplbrain_editor_info_guide_documenttype_none);
        values[0] = 0;

        for (final DocumentType doc : documentTypeFields) {
            final String doctype = doc.getName().get(currentLocale);
            // A type lacking a name in the current locale is shown by its id, so every fetched
            // type still gets a label.
            if (doctype != null) {
                options[index] = doctype;
            } else {
                options[index] = "" + doc.getId();
            }
            // The value written at index i is the id that getData later reports when the label at
            // index i is picked.
            values[index] = Integer.parseInt(doc.getId() + "");
            index++;
        }

        // The options and values arrays stay index-aligned.
        setOptions(options);
        setValues(values);
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_DOCUMENT_TYPE;
    }

    @Override
    public void update(final Serializable data) {
        final HowTo howTo = (HowTo) data;
        final DocumentType doctype = howTo.getDocumenttype();
        // No document type resets the selection to 0, the "none" value.
        this.setData(doctype != null ? Integer.parseInt(doctype.getId() + "") : 0);
    }

}
