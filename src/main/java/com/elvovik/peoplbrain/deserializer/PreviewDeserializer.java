/*
 * Picks a preview type from the keys of a JSON object. A "type" of PICTO_STELIA gives a Pictogram,
 * any other "type" gives a PreviewForm, and an "x" key gives a PreviewTrigger. Everything else
 * becomes a HashMap or, if that mapping fails, the node's text. A check whose mapping fails falls
 * through to the next one, so the order of the checks decides which type wins.
 */
package com.elvovik.peoplbrain.deserializer;

import com.elvovik.peoplbrain.json.Jackson2Converter;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewTrigger;
import com.elvovik.peoplbrain.model.specific.Pictogram;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;

public class PreviewDeserializer extends JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();

        // A node with "type" that fails to map as Pictogram or PreviewForm is passed on to the "x"
        // check and then the map attempt.
        if(node.has("type")) {
            if (node.get("type").asText() != null && node.get("type").asText().equals("PICTO_STELIA")) {
                try {
                    Pictogram pictogram = node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(Pictogram.class);

                    return pictogram;
                } catch (JsonMappingException e) {
                }
            } else {
                try {
                    PreviewForm form = node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(PreviewForm.class);

                    return form;
                } catch (JsonMappingException e) {
                }
            }
        }

        if(node.has("x")) {
            try {
                PreviewTrigger trigger = node.traverse(new Jackson2Converter().getObjectMapper())
                    .readValueAs(PreviewTrigger.class);
                // These hyphenated keys are copied by hand onto the trigger after mapping. Each is
                // taken as text, so a number such as 12 becomes "12".
                if (node.has("font-size")) {
                    trigger.setFontSize(node.get("font-size").asText());
                }
                if (node.has("background-color")) {
                    trigger.setBackgroundColor(node.get("background-color").asText());
                }
                if (node.has("background-image")) {
                    trigger.setBackgroundImage(node.get("background-image").asText());
                }
                if (node.has("text-align")) {
                    trigger.setTextAlign(node.get("text-align").asText());
                }
                if (node.has("font-weight")) {
                    trigger.setFontWeight(node.get("font-weight").asText());
                }
                if (node.has("vertical-align")) {
                    trigger.setVerticalAlign(node.get("vertical-align").asText());
                }
                return trigger;
            } catch (JsonMappingException e) {
                // After a failed trigger mapping the stack trace is printed and the node is
                // retried as a map.
                e.printStackTrace();
            }
        }

        try {
            return node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(HashMap.class);
        } catch (JsonMappingException e) {
            // Reached when mapping to HashMap throws JsonMappingException, as for a node that is
            // not an object; the node's text form is returned then.
            String value = node.asText();
            if(value != null) {
                return value;
            }
        }

        return null;
    }
}
