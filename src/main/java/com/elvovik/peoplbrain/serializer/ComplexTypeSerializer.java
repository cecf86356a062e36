/*
 * Picks one JSON shape per ComplexType, and the checks run in a fixed order. A non-null simple
 * value wins over the map, so a value holding both is written as a bare string. Jackson calls this
 * for a property bound to this serializer.
 */
package com.elvovik.peoplbrain.serializer;

import com.elvovik.peoplbrain.model.ComplexType;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Map;

/**
 * Sérialise un ComplexType : la valeur simple sous forme de chaîne si elle existe,
 * sinon la map des valeurs sous forme d'objet, sinon null.
 */
public class ComplexTypeSerializer extends JsonSerializer<ComplexType<?>> {
    @Override
    public void serialize(ComplexType<?> value, JsonGenerator generator,
                          SerializerProvider serializerProvider) throws IOException {
        if (value != null) {
            // The priority is strict. With simpleValue "red" and values {a=1}, the output is "red"
            // and the map is never visited.
            if (value.getSimpleValue() != null)
                generator.writeString(value.getSimpleValue());
            else if (value.getValues() != null) {
                generator.writeStartObject();
                // Each key becomes a field name through toString(), so keys must be non-null. Each
                // value goes back through Jackson, so nested beans use their own serializers.
                for (Map.Entry<?, ?> entry : value.getValues().entrySet())
                    generator.writeObjectField(entry.getKey().toString(), entry.getValue());
                generator.writeEndObject();
            } else
                serializerProvider.defaultSerializeNull(generator);
        } else {
            // A null ComplexType is written as an explicit JSON null, the same as a ComplexType
            // whose two fields are both empty.
            serializerProvider.defaultSerializeNull(generator);
        }
    }
}
