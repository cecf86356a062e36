package com.elvovik.peoplbrain.model.specific;

import com.elvovik.peoplbrain.model.BasicMetadata;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Metadata of a pictogram, found in the how-to metadata by the pictogram's id. Its values hold
 * the long description by language.
 */
public class PictogramMetadata extends BasicMetadata {
    private Values values;

    public Values getValues() {
        return values;
    }

    public void setValues(Values values) {
        this.values = values;
    }

    public static class Values implements Serializable {
        private HashMap<String, String> description;

        public HashMap<String, String> getDescription() {
            return description;
        }

        public void setDescription(HashMap<String, String> description) {
            this.description = description;
        }
    }
}
