/*
 * Builds an integer select field for a HowTo's visibility, with a matching help text shown for the
 * current choice. The choices are the visibilities ordered by "position", each labelled in the
 * current locale and valued by its id. Unlike the other select fields, it has no "none" entry.
 * Help texts come from two parallel resource arrays: one of strings and one of integer keys. The
 * helper whose key equals the selected value is set as the current help.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.informations;

import android.content.res.Resources;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectIntFormField;
import com.elvovik.peoplbrain.editor.libraries.form.helper.HelperInt;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Visibility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link FormField} for the Visibility of a {@link HowTo}.
 *
 */
public class GuideVisibilityFormField extends SelectIntFormField {

    public GuideVisibilityFormField(final String name, final HowTo howto,
                                    final PeoplbrainCollection<Visibility> visibilities, final String currentLocale, final Resources resources, final String tag) {
        // The visibility value is turned into an int through its string form; a HowTo without one
        // starts at 0.
        super(name, howto.getVisibility() != null ? Integer.parseInt(howto.getVisibility() + "") : 0, null, null);
        this.setTag(tag);

        final List<Visibility> visibilityFields = visibilities
                .sortByField("position").getResult();

        // With no reserved slot, the arrays match the list length exactly, and index i maps
        // straight to visibility i.
        final String[] options = new String[visibilityFields.size()];
        final int[] values = new int[visibilityFields.size()];

        for (int i = 0; i < visibilityFields.size(); i++) {
            final String name_visi = visibilityFields.get(i).getName().get(currentLocale);
            // Falls back to the id text when the current locale has no name.
            if (name_visi != null) {
                options[i] = name_visi;
            } else {
                options[i] = "" + visibilityFields.get(i).getId();
            }
            values[i] = Integer.parseInt(visibilityFields.get(i).getId() + "");
        }

        setOptions(options);
        setValues(values);



        // The help strings and keys are paired by index. The loop runs over the string array, so
        // the key array must be at least as long, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        String[] helpStr = resources.getStringArray(R.array.peoplbrain_editor_infos_visibility_help);
        int[] helpVal = resources.getIntArray(R.array.peoplbrain_editor_infos_visibility_help_key);
        ArrayList<HelperInt> helpers = new ArrayList<>();
        for (int i=0; i< helpStr.length ; i++){
            HelperInt helper = new HelperInt(helpStr[i],helpVal[i]);
            helpers.add(helper);
            // The help is picked against the selection set in the constructor. If no key equals
            // it, setHelp is not called here. If several keys equal it, the last match wins.
            if (helper.equalsTo(this.getIntData())){
                this.setHelp(helper);
            }
        }
        this.setHelpers(helpers);
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_VISIBILITY;
    }

    @Override
    public void update(final Serializable data) {
        final HowTo howTo = (HowTo) data;
        // The value is parsed from the visibility's string form and unboxed, or is 0 when it is
        // null.
        setData(howTo.getVisibility() != null ? Integer.valueOf("" + howTo.getVisibility()) : 0);
    }

}
