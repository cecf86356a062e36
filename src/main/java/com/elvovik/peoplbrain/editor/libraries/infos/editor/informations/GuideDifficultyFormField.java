/*
 * Builds an integer select field for a HowTo's difficulty. Index 0 is a localized "none" entry
 * worth 0, and the remaining entries are the difficulties ordered by their "position" field,
 * labelled in the current locale and valued by their ids. The constructor builds the choices and
 * the starting selection. update only moves the selection to match a changed HowTo.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.informations;

import android.content.res.Resources;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectIntFormField;
import com.elvovik.peoplbrain.model.Difficulty;
import com.elvovik.peoplbrain.model.HowTo;

import java.io.Serializable;
import java.util.List;

public class GuideDifficultyFormField extends SelectIntFormField {

    public GuideDifficultyFormField(final String name, final HowTo howto,
                                    final PeoplbrainCollection<Difficulty> difficulties, final String currentLocale, final Resources resources, final Boolean empty_difficulty) {
        // A missing difficulty selects 0, so the "none" entry is chosen. Otherwise the id is
        // parsed from its string form, which throws NumberFormatException if that text is not an
        // integer.
        super(name, howto.getDifficulty() != null ? Integer.parseInt(howto.getDifficulty().getId() + "") : 0, null, null);

        final List<Difficulty> difficultyFields = difficulties.sortByField("position").getResult();

        // The arrays are sized list plus one for the "none" slot. Four difficulties give length 5,
        // and the loop writes indices 1 to 4.
        final String[]options = new String[difficultyFields.size() + 1];
        final int[] values = new int[difficultyFields.size() + 1];
        int index = 1;

        options[0] = resources
                .getString(R.string.peoplbrain_editor_info_guide_difficulty_none);
        values[0] = 0;

        for (final Difficulty difficulty : difficultyFields){
            final String diff = difficulty.getName().get(currentLocale);
            // Falls back to the id text when the difficulty has no name in the current locale.
            if (diff != null) {
                options[index] = diff;
            } else {
                options[index] = "" + difficulty.getId();
            }
            values[index] = Integer.parseInt(difficulty.getId() + "");
            index++;
        }



        // Options and values must stay the same length and in the same order, since the index
        // links a label to its value.
        setOptions(options);
        setValues(values);
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_DIFFICULTY;
    }

    @Override
    public void update(final Serializable data) {
        final HowTo howTo = (HowTo) data;
        final Difficulty difficulty = howTo.getDifficulty();
        // A null difficulty maps to 0, matching the "none" value set at index 0.
        this.setData(difficulty != null ? Integer.parseInt(difficulty.getId() +"") :0);
    }

}
