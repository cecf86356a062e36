/*
 * Reads a user reference that may be either a full user object with an "id" or a bare id. It
 * returns a User in the first case and a long in the second.
 */
package com.elvovik.peoplbrain.deserializer;

import com.elvovik.peoplbrain.json.Jackson2Converter;
import com.elvovik.peoplbrain.model.User;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class UserDeserializer extends JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // This plain Object is returned only when no tree was read.
        Object obj = new Object();
        JsonNode node = jp.readValueAsTree();
        // For a bare value, asLong() reads a JSON number directly and parses numeric text, so both
        // 42 and "42" give 42.
        if (node != null) {
            if(node.has("id")) {
                try {
                    User m = node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(User.class);
                    return m;
                } catch (JsonMappingException e) {
                    // a user object that fails to map is kept as its id
                    return node.get("id").asLong();
                }
            }
            // Objects without "id" also end here. asLong() gives 0
            // for them.
            return node.asLong();
        }
        return obj;
    }
}
