/*
 * Copies the users, groups and type fields of a JSON object into a RoomExpertFormObject. It
 * returns null when neither usersIds nor groupsIds is present.
 */
package com.elvovik.peoplbrain.deserializer;

import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class RoomExpertFormDeserializer extends JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();

        if(!node.has("usersIds") && !node.has("groupsIds")) {
            return null;
        }

        RoomExpertFormObject rooExperts = new RoomExpertFormObject();

        if(node.has("usersIds")) {
            // Each field is taken through asText(), so a number keeps its digits as a string,
            // while an array or object gives an empty string.
            rooExperts.setUsersIds(node.get("usersIds").asText());
        }
        if(node.has("groupsIds")) {
            rooExperts.setGroupsIds(node.get("groupsIds").asText());
        }
        if(node.has("type")) {
            rooExperts.setType(node.get("type").asText());
        }

        return rooExperts;
    }
}
