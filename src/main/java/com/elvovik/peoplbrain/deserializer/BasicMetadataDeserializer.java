package com.elvovik.peoplbrain.deserializer;

import com.elvovik.peoplbrain.model.BasicMetadata;
import com.elvovik.peoplbrain.model.Metadata;
import com.elvovik.peoplbrain.model.specific.PictogramMetadata;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a how-to metadata entry. Where a BasicMetadata is expected, an entry whose
 * values.description is an object (a text by language) becomes a PictogramMetadata and any other
 * entry a Metadata. Where a subclass is expected, that class is read.
 */
public class BasicMetadataDeserializer extends JsonDeserializer<BasicMetadata> implements ContextualDeserializer {

    private final Class<?> expectedClass;

    /**
     * The plain bean deserializers of this instance, by class. They are built here because the
     * annotation on BasicMetadata would send every subclass back to this deserializer.
     */
    private final Map<Class<?>, JsonDeserializer<Object>> beanDeserializers = new HashMap<>();

    public BasicMetadataDeserializer() {
        this(BasicMetadata.class);
    }

    private BasicMetadataDeserializer(Class<?> expectedClass) {
        this.expectedClass = expectedClass;
    }

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) {
        JavaType type = ctxt.getContextualType();
        return new BasicMetadataDeserializer(type != null ? type.getRawClass() : BasicMetadata.class);
    }

    @Override
    public BasicMetadata deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();

        Class<?> klass = expectedClass;
        if (klass == BasicMetadata.class) {
            klass = node.path("values").path("description").isObject() ? PictogramMetadata.class : Metadata.class;
        }

        JsonParser parser = node.traverse(jp.getCodec());
        parser.nextToken();
        return (BasicMetadata) findBeanDeserializer(klass, ctxt).deserialize(parser, ctxt);
    }

    private JsonDeserializer<Object> findBeanDeserializer(Class<?> klass, DeserializationContext ctxt) throws IOException {
        JsonDeserializer<Object> deserializer = beanDeserializers.get(klass);
        if (deserializer == null) {
            JavaType type = ctxt.constructType(klass);
            deserializer = ctxt.getFactory().createBeanDeserializer(ctxt, type, ctxt.getConfig().introspect(type));
            if (deserializer instanceof ResolvableDeserializer) {
                ((ResolvableDeserializer) deserializer).resolve(ctxt);
            }
            deserializer = (JsonDeserializer<Object>) ctxt.handleSecondaryContextualization(deserializer, null, type);
            beanDeserializers.put(klass, deserializer);
        }
        return deserializer;
    }
}
