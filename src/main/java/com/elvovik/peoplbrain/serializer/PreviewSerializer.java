/*
 * Writes a value as a preview, choosing by runtime type: null becomes JSON null, a String becomes
 * a JSON string, and any other type goes to Jackson's default serialization. A PreviewTrigger
 * becomes an object with six fixed hyphenated style keys, followed by fields found by reflection
 * from its other declared "get" methods.
 */
package com.elvovik.peoplbrain.serializer;

import com.elvovik.peoplbrain.model.PreviewTrigger;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.lang.reflect.Method;

public class PreviewSerializer extends JsonSerializer<Object> {
    @Override
    public void serialize(Object o, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        if (o == null) {
            serializerProvider.defaultSerializeNull(jsonGenerator);
        } else if (o instanceof PreviewTrigger) {
            jsonGenerator.writeStartObject();
            PreviewTrigger previewTrigger = (PreviewTrigger) o;
            // Each of the six known properties is always emitted, as an explicit null when unset.
            // The object therefore carries these keys whether or not they have values, under
            // CSS-style names rather than the getter names.
            if (previewTrigger.getFontSize() != null)
                jsonGenerator.writeObjectField("font-size", previewTrigger.getFontSize());
            else
                jsonGenerator.writeNullField("font-size");
            if (previewTrigger.getBackgroundColor() != null)
                jsonGenerator.writeObjectField("background-color", previewTrigger.getBackgroundColor());
            else
                jsonGenerator.writeNullField("background-color");
            if (previewTrigger.getTextAlign() != null)
                jsonGenerator.writeObjectField("text-align", previewTrigger.getTextAlign());
            else
                jsonGenerator.writeNullField("text-align");
            if (previewTrigger.getFontWeight() != null)
                jsonGenerator.writeObjectField("font-weight", previewTrigger.getFontWeight());
            else
                jsonGenerator.writeNullField("font-weight");
            if (previewTrigger.getVerticalAlign() != null)
                jsonGenerator.writeObjectField("vertical-align", previewTrigger.getVerticalAlign());
            else
                jsonGenerator.writeNullField("vertical-align");
            if (previewTrigger.getBackgroundImage() != null)
                jsonGenerator.writeObjectField("background-image", previewTrigger.getBackgroundImage());
            else
                jsonGenerator.writeNullField("background-image");
            // getDeclaredMethods lists only methods declared on the runtime class itself, not
            // inherited ones, and in no guaranteed order. The extra keys may therefore come out in
            // any order.
            Method[] methods = previewTrigger.getClass().getDeclaredMethods();
            for (Method method : methods) {
                // The six getters written above are excluded so they don't produce a second,
                // differently named key. Without this, getFontSize would also emit "fontsize".
                if (!method.getName().equals("getFontSize") && !method.getName().equals("getBackgroundColor")
                        && !method.getName().equals("getTextAlign") && !method.getName().equals("getFontWeight")
                        && !method.getName().equals("getVerticalAlign") && !method.getName().equals("getBackgroundImage")
                        && method.getName().substring(0, 3).equals("get")) {
                    try {
                        Object value = method.invoke(previewTrigger);
                        // The key is the getter name without "get", in lower case, so a method
                        // named getBorderRadius would give "borderradius", not "border-radius".
                        String name = method.getName().substring(3).toLowerCase();
                        if (value != null)
                            jsonGenerator.writeObjectField(name, value);
                        else
                            jsonGenerator.writeNullField(name);
                    } catch (Exception e) {
                        // A getter that throws when invoked is printed and skipped. The loop goes
                        // on, and the object is still closed below.
                        e.printStackTrace();
                    }
                }
            }
            jsonGenerator.writeEndObject();
        } else if (o instanceof String) {
            jsonGenerator.writeString((String) o);
        } else {
            // Non-string values are handed to the generator's writeObject, which serializes them
            // through its codec.
            jsonGenerator.writeObject(o);
        }
    }
}
