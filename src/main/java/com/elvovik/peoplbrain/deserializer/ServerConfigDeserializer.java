package com.elvovik.peoplbrain.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the server config as a string map: objects and arrays are kept as their JSON text, so
 * callers can parse them again, and scalars as their text.
 */
public class ServerConfigDeserializer extends JsonDeserializer<HashMap<String, String>> {

    @Override
    public HashMap<String, String> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();
        HashMap<String, String> config = new HashMap<String, String>();

        // An empty array stands for an empty config.
        if (node == null || !node.isObject()) {
            return config;
        }

        for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext(); ) {
            Map.Entry<String, JsonNode> field = fields.next();
            JsonNode value = field.getValue();
            if (value.isNull()) {
                config.put(field.getKey(), null);
            } else if (value.isContainerNode()) {
                config.put(field.getKey(), value.toString());
            } else {
                config.put(field.getKey(), value.asText());
            }
        }
        return config;
    }
}
