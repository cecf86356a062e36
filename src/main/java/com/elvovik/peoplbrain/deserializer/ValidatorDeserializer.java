/*
 * Maps a validator value to a DateForm when the object has a "date" or "hour" key, and otherwise
 * to a HashMap. It falls back to the node's text when the map mapping fails.
 */
package com.elvovik.peoplbrain.deserializer;

import com.elvovik.peoplbrain.json.Jackson2Converter;
import com.elvovik.peoplbrain.model.form.DateForm;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;

public class ValidatorDeserializer extends JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();

        // Either key is enough. If the DateForm mapping fails, the node still gets the map attempt
        // below.
        if(node.has("date") || node.has("hour")) {
            try {
                DateForm d = node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(
                    DateForm.class);

                return d;
            } catch (JsonMappingException e) {
            }
        }

        try {
            return node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(HashMap.class);
        } catch (JsonMappingException e2) {
            // Reached when mapping to HashMap throws JsonMappingException, as for a node that is
            // not an object; the text form is returned then.
            String value = node.asText();
            if(value != null) {
                return value;
            }
        }

        return null;
    }
}
