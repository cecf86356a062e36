/*
 * Builds an integer select field for a HowTo's completion. It lists a localized "none" entry with
 * value 0, then the completions ordered by their "position" field, each shown by its name in the
 * current locale and valued by its id. The constructor sets the choices and the initial selection.
 * update later resyncs only the selected value from a changed HowTo.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.informations;

import android.content.res.Resources;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectIntFormField;
import com.elvovik.peoplbrain.model.Completion;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;
import java.util.List;

public class GuideCompletionFormField extends SelectIntFormField{

    public GuideCompletionFormField(final String name, final HowTo howto,
                                    final PeoplbrainCollection<Completion> completions, final String currentLocale, final Resources resources
            ,final Boolean empty_completion) {
        // The initial selection is the completion id parsed from its string form, or 0 when the
        // HowTo has no completion, which points at the "none" slot.
        super(name, howto.getCompletion() != null ? Integer.parseInt(howto.getCompletion().getId() + "") : 0, null, null);

        final List<Completion> completionFields = completions.sortByField("position").getResult();

        // There is one extra slot for "none" at index 0. Two completions give arrays of length 3,
        // filled at indices 1 and 2.
        final String[] options = new String[completionFields.size() + 1];
        final int[] values = new int[completionFields.size() + 1];
        int index = 1;

        options[0] = resources
                .getString(R.string.peoplbrain_editor_info_guide_completion_none);
        values[0] = 0;

        for (final Completion completion : completionFields) {
            final String comp = completion.getName().get(currentLocale);
            // When no name exists for the current locale, the id text stands in as the label.
            if (comp != null) {
                options[index] = comp;
            } else {
                options[index] = "" + completion.getId();
            }
            values[index] = Integer.parseInt(completion.getId() + "");
            index++;
        }



        // The two arrays are parallel, so the label at index i belongs to the value at index i.
        setOptions(options);
        setValues(values);
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_COMPLETION;
    }

    @Override
    public void update(final Serializable data) {
        final HowTo howTo = (HowTo) data;
        final Completion completion = howTo.getCompletion();
        // A missing completion maps back to 0, the same value the "none" entry carries.
        this.setData(completion != null ? Integer.parseInt(completion.getId() +"") : 0);
    }

}
