/*
 * Turns a JSON value into a User by reading it as a tree and then mapping that tree with the
 * ObjectMapper from Jackson2Converter, not the one behind the current parser.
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

public class AccountDeserializer extends JsonDeserializer<User> {

    @Override
    public User deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();
        User identifer = null;
        try {
            identifer = node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(User.class);
        } catch (JsonMappingException e) {
        }

        // Null comes back when the tree does not map to User, because the empty catch leaves the
        // initial value in place; other IOExceptions propagate to the caller.
        return identifer;
    }
}
