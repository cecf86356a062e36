/*
 * Builds an Integer-to-Integer map from either a JSON array or a JSON object. Array values are
 * keyed by their position, and object values by their field name parsed as an integer.
 */
package com.elvovik.peoplbrain.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FacetFieldsDeserializer extends JsonDeserializer<HashMap> {

    @Override
    public HashMap<Integer, Integer> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        HashMap<Integer, Integer> facetFields = new HashMap<Integer, Integer>();
        JsonNode node = jp.readValueAsTree();
        if (node != null) {
            if (node instanceof ArrayNode) {
                Iterator<JsonNode> it = node.elements();
                // Positions start at 0, so [5, 3] becomes {0=5, 1=3}.
                int index = 0;
                while (it.hasNext()) {
                    // intValue() gives 0 for an element that is not numeric.
                    facetFields.put(index, it.next().intValue());
                    index++;
                }
            } else {
                Iterator<Map.Entry<String, JsonNode>> it = node.fields();

                while (it.hasNext()) {
                    Map.Entry<String, JsonNode> e = it.next();
                    String fieldName = e.getKey();
                    JsonNode value = e.getValue();
                    // A key "7" with value 2 gives 7=2. A non-numeric key makes parseInt throw
                    // NumberFormatException out of the method.
                    facetFields.put(Integer.parseInt(fieldName), value.intValue());
                }
            }
        }
        return facetFields;
    }
}
