/*
 * Maps a JSON value to MetadataList by reading it as a tree and re-reading that tree with the
 * ObjectMapper from Jackson2Converter.
 */
package com.elvovik.peoplbrain.deserializer;

import com.elvovik.peoplbrain.bean.MetadataList;
import com.elvovik.peoplbrain.json.Jackson2Converter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class MetadataListDeserializer extends JsonDeserializer<MetadataList> {

    @Override
    public MetadataList deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();
        MetadataList identifer = null;
        try {
            identifer = node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(MetadataList.class);
        } catch (JsonMappingException e2) {
        }

        // Null comes back when the tree does not map to MetadataList, because the catch leaves the
        // initial value in place; other IOExceptions propagate.
        return identifer;
    }
}
