/*
 * Builds a NotificationBodyParams by hand from an object whose keys are wrapped in percent signs.
 * The sender is read as text, and each of the three object slots is mapped to a ComplexType with
 * Jackson2Converter's ObjectMapper. An optional time is read as an integer.
 */
package com.elvovik.peoplbrain.deserializer;

import com.elvovik.peoplbrain.json.Jackson2Converter;
import com.elvovik.peoplbrain.model.ComplexType;
import com.elvovik.peoplbrain.model.NotificationBodyParams;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class NotificationBodyParamsDeserializer extends JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();
        NotificationBodyParams notificationBodyParams = new NotificationBodyParams();

        // The keys "%from%", "%object%", "%to_object%" and "%sub_object%" must be present. get()
        // returns null for a missing key, and the chained call then throws NullPointerException.
        notificationBodyParams.setFrom(node.get("%from%").asText());
        ComplexType<String> intOrString = new ComplexType<>();
        try {
            // The raw class from getClass() is what gets mapped, so the cast is unchecked. If
            // mapping fails, the empty ComplexType created just above is set instead.
            intOrString = (ComplexType<String>) node.get("%object%").traverse(new Jackson2Converter().getObjectMapper()).readValueAs(intOrString.getClass());
        } catch (JsonMappingException e) {
            e.printStackTrace();
        }
        notificationBodyParams.setObject(intOrString);

        // A fresh instance is made so that a failed read of this slot does not reuse the object
        // already stored for the previous slot.
        intOrString = new ComplexType<>();
        try {
            intOrString = (ComplexType<String>) node.get("%to_object%").traverse(new Jackson2Converter().getObjectMapper()).readValueAs(intOrString.getClass());
        } catch (JsonMappingException e) {
            e.printStackTrace();
        }
        notificationBodyParams.setToObject(intOrString);

        intOrString = new ComplexType<>();
        try {
            intOrString = (ComplexType<String>) node.get("%sub_object%").traverse(new Jackson2Converter().getObjectMapper()).readValueAs(intOrString.getClass());
        } catch (JsonMappingException e) {
            e.printStackTrace();
        }
        notificationBodyParams.setSubObject(intOrString);

        if(node.has("%time%"))
        {
            // intValue() gives 0 when "%time%" holds a non-numeric value.
            Integer time = node.get("%time%").intValue();
            if(time != null) {
                notificationBodyParams.setTime(time);
            }
        }

        return notificationBodyParams;
    }
}
