/*
 * Builds an integer select field for the group a HowTo is published to. Index 0 is a localized
 * "myself" entry with value 0, and the remaining entries are the groups sorted by name, each
 * valued by its id. The constructor builds the choices when a group collection is given. update
 * only resyncs the selected group id from a changed HowTo.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.informations;

import android.content.res.Resources;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectIntFormField;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;
import java.util.List;

/**
 * {@link FormField} for the Publication of a {@link HowTo}.
 *
 */
public class GuidePublicationFormField extends SelectIntFormField {

    public GuidePublicationFormField(final String name, final HowTo howto,
                                     final PeoplbrainCollection<Group> groups, final Resources resources) {
        // The starting selection is the group id parsed from its string form, or 0, the "myself"
        // entry, when the HowTo has no group.
        super(name, howto.getGroup() != null ? Integer.parseInt(howto.getGroup().getId() + "") : 0, null, null);

        // A null group collection skips the whole block, so no options or values are set on the
        // field.
        if(groups != null) {
            final List<Group> groupFields = groups
                    .sortByField("name").getResult();

            // One extra slot holds "myself" at index 0. Three groups give length 4, written at
            // indices i + 1, that is 1 to 3.
            final String[] options = new String[groupFields.size() + 1];
            final int[] values = new int[groupFields.size() + 1];

            options[0] = resources
                    .getString(R.string.peoplbrain_editor_info_guide_publication_myself);
            values[0] = 0;

            for (int i = 0; i < groupFields.size(); i++) {
                final String groupName = groupFields.get(i).getName();
                // A group with a null name is shown by its id text.
                if (groupName != null) {
                    options[i + 1] = groupName;
                } else {
                    options[i + 1] = "" + groupFields.get(i).getId();
                }
                values[i + 1] = Integer.parseInt(groupFields.get(i).getId() + "");
            }
            setOptions(options);
            setValues(values);
        }
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_GROUP;
    }

    @Override
    public void update(final Serializable data) {
        final HowTo howTo = (HowTo) data;
        final Group group = howTo.getGroup();
        // No group maps back to 0, the "myself" value.
        this.setData(group != null ? Integer.parseInt(group.getId() + "") : 0);
    }

}
