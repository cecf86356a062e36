/*
 * Builds an integer select field for a HowTo's category. The entries are a localized "none" label
 * with value 0, followed by the categories sorted by their name in the current locale, each with
 * its id as the value. The constructor fixes the selection and the choice lists once. Later,
 * update re-reads the category from a changed HowTo and moves only the selection.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.informations;

import android.content.res.Resources;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectIntFormField;
import com.elvovik.peoplbrain.model.Category;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;
import java.util.List;

/**
 * {@link FormField} for the Category of a {@link HowTo}.
 *
 */
public class GuideCategoryFormField extends SelectIntFormField {

    public GuideCategoryFormField(final String name, final HowTo howto,
                                  final PeoplbrainCollection<Category> categories, final String currentLocale, final Resources resources,
                                  final Boolean empty_category) {
        // The id is turned into an int through its string form, so an id whose text is not an
        // integer throws NumberFormatException here. A HowTo without a category selects 0, which
        // matches the "none" entry.
        super(name, howto.getCategory() != null ? Integer.parseInt(howto.getCategory().getId() + "") : 0, null, null);

        final List<Category> categoriesFields = categories.sortByFieldLanguage("name",
                currentLocale).getResult();

        // Slot 0 is kept for the "none" entry, so both arrays are one longer than the list. For
        // example, 3 categories give 4 slots, and the loop fills indices 1 to 3.
        final String[] options = new String[categoriesFields.size() + 1];
        final int[] values = new int[categoriesFields.size() + 1];
        int index = 1;

        options[0] = resources
                .getString(R.string.peoplbrain_editor_info_guide_category_none);
        values[0] = 0;

        for (final Category category : categoriesFields) {
            final String cat = category.getName().get(currentLocale);
            // A category with no name in the current locale is shown by its id, so it still
            // appears in the list.
            if (cat != null) {
                options[index] = cat;
            } else {
                options[index] = "" + category.getId();
            }
            values[index] = Integer.parseInt(category.getId() + "");
            index++;
        }

        // Options and values stay parallel: position i of each describes the same choice.
        setOptions(options);
        setValues(values);

    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_CATEGORY;
    }

    @Override
    public void update(final Serializable data) {
        // The data must be a HowTo, or the cast throws ClassCastException.
        final HowTo howTo = (HowTo) data;
        final Category category = howTo.getCategory();
        this.setData(category != null ? Integer.parseInt(category.getId() + "") : 0);
    }

}
