package com.elvovik.peoplbrain.deserializer;

import com.elvovik.peoplbrain.model.ComplexType;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads a ComplexType: a JSON object fills the map, each value read as the declared value type
 * (for example Date in ComplexType&lt;Date&gt;), and a string, number or boolean becomes the
 * simple value as text. An array reads as null, like the other empty-array answers.
 */
public class ComplexTypeDeserializer extends JsonDeserializer<ComplexType<?>> implements ContextualDeserializer {

    /**
     * The declared T, or null when unknown (a raw ComplexType), in which case values are read as
     * plain JSON values.
     */
    private final JavaType valueType;

    public ComplexTypeDeserializer() {
        this(null);
    }

    private ComplexTypeDeserializer(JavaType valueType) {
        this.valueType = valueType;
    }

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) {
        JavaType type = ctxt.getContextualType();
        if (type == null && property != null) {
            type = property.getType();
        }
        // ComplexType<T> is a Map<String, T>, so T is its content type.
        return new ComplexTypeDeserializer(type != null ? type.getContentType() : null);
    }

    @Override
    public ComplexType<?> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();
        if (node == null || node.isNull() || node.isArray()) {
            return null;
        }

        ComplexType<Object> complexType = new ComplexType<>();
        if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                complexType.put(field.getKey(), readValue(field.getValue(), jp, ctxt));
            }
        } else {
            complexType.setSimpleValue(node.asText());
        }
        return complexType;
    }

    private Object readValue(JsonNode value, JsonParser jp, DeserializationContext ctxt) throws IOException {
        if (value.isNull()) {
            return null;
        }
        JsonParser parser = value.traverse(jp.getCodec());
        parser.nextToken();
        return ctxt.readValue(parser, valueType != null ? valueType : ctxt.constructType(Object.class));
    }
}
