/*
 * Turns a response value into the most specific shape it fits. It tries, in order, a DateForm for
 * objects with "date", a UnitForm for objects with "unit", a HashMap, an ArrayList and finally the
 * node's text. A JsonMappingException at any step moves on to the next one.
 */
package com.elvovik.peoplbrain.deserializer;

import com.elvovik.peoplbrain.json.Jackson2Converter;
import com.elvovik.peoplbrain.model.form.DateForm;
import com.elvovik.peoplbrain.model.form.UnitForm;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ResponseValueDeserializer extends JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();

        // Because "date" is checked first, an object with both "date" and "unit" becomes a
        // DateForm whenever that mapping succeeds.
        if(node.has("date")) {
            try {
                DateForm d = node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(
                    DateForm.class);
                return d;
            } catch (JsonMappingException e) {
            }
        }

        if(node.has("unit")){
            try {
                UnitForm u = node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(
                    UnitForm.class);
                return u;
            } catch (JsonMappingException e) {
            }
        }

        try {
            return node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(HashMap.class);
        } catch (JsonMappingException e2) {
            try {
                // When mapping to a map fails, as for a JSON array such as [1, 2], the node is
                // read as an ArrayList.
                return node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(ArrayList.class);
            } catch (JsonMappingException e3) {
                String value = node.asText();
                if(value != null) {
                    return value;
                }
            }
        }

        return null;
    }
}
