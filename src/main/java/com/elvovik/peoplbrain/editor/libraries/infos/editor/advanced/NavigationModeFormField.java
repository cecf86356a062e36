/*
 * Select field for the HowTo's navigation bar mode. Its labels and int keys come from parallel
 * resource arrays, and a help text is picked to match the current mode.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced;

import android.content.res.Resources;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectIntFormField;
import com.elvovik.peoplbrain.editor.libraries.form.helper.HelperInt;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;
import java.util.ArrayList;

public class NavigationModeFormField extends SelectIntFormField {

    public NavigationModeFormField(String title, HowTo howTo, Resources ressources, String tag) {
        super(title, howTo.getNavigationBar(),
                ressources.getStringArray(R.array.peoplbrain_editor_infos_navigation_bar),
                ressources.getIntArray(R.array.peoplbrain_editor_infos_navigation_bar_key));

        setTag(tag);

        /*
         * Construct helpers
         */
        final String[] navigationHelpKeys = ressources.getStringArray(R.array.peoplbrain_editor_infos_navigation_help);
        final int[] navigationHelpValues = ressources.getIntArray(R.array.peoplbrain_editor_infos_navigation_help_key);
        ArrayList<HelperInt> helpers = new ArrayList<>();
        // The help labels and values are parallel arrays, so the values array must be at least as
        // long as the labels or indexing throws. Every helper is kept for setHelpers. The one
        // whose value equals the current data becomes the help: with several matches the last one
        // wins, and with none no help is set.
        for (int i = 0; i < navigationHelpKeys.length; i++) {
            HelperInt helperInt = new HelperInt(navigationHelpKeys[i], navigationHelpValues[i]);
            helpers.add(helperInt);

            if (helperInt.equalsTo(getIntData())) {
                setHelp(helperInt);
            }
        }
        setHelpers(helpers);
    }

    @Override
    public void update(Serializable value) {
        // Only the data is replaced; the helpers and the help picked in the constructor stay as
        // they were.
        setData(((HowTo)value).getNavigationBar());
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_NAVIGATION_MODE;
    }

}
