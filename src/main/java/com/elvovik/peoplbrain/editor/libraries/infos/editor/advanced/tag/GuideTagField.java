package com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced.tag;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.StringFormField;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Field showing the guide's tags as one comma-separated line. Tapping it opens TagActivity with
 * getTags(); the list it returns comes back through setData.
 */
public class GuideTagField extends StringFormField {

    private ArrayList<Tag> tags = new ArrayList<>();

    public GuideTagField(String name, HowTo howTo) {
        super(name, null);
        update(howTo);
    }

    /**
     * The tags currently shown, as the list TagActivity takes under "tag.activity.data".
     */
    public ArrayList<Tag> getTags() {
        return tags;
    }

    /**
     * Takes either the list of Tag returned by TagActivity or a plain string.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setData(Serializable value) {
        if (value instanceof List) {
            tags = new ArrayList<>((List<Tag>) value);
            super.setData(joinNames(tags));
        } else {
            super.setData(value);
        }
    }

    @Override
    public void update(Serializable value) {
        HowTo howTo = (HowTo) value;
        setData(howTo != null && howTo.getTags() != null ? new ArrayList<>(howTo.getTags()) : new ArrayList<Tag>());
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_TAGS;
    }

    private static String joinNames(List<Tag> tags) {
        StringBuilder names = new StringBuilder();
        for (Tag tag : tags) {
            if (tag != null && tag.getName() != null) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(tag.getName());
            }
        }
        return names.toString();
    }
}
