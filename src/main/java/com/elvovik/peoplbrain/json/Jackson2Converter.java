/*
 * Converts request bodies to UTF-8 JSON and JSON responses to objects with one ObjectMapper using
 * snake_case names, ignored unknown fields and the app date format. write adds Content-Type and
 * writes into the request's body buffer, so it must run before execute.
 */
package com.elvovik.peoplbrain.json;

import com.elvovik.peoplbrain.deserializer.PeoplbrainDateFormat;
import com.elvovik.peoplbrain.http.HttpRequest;
import com.elvovik.peoplbrain.http.HttpResponse;
import com.elvovik.peoplbrain.http.constant.HttpHeader;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.io.IOException;
import java.util.Locale;

public class Jackson2Converter implements JsonConverter {

    private static final JsonEncoding encoding = JsonEncoding.UTF8;
    /**
     * Evaluates to "application/json; charset=utf-8".
     */
    private static final String contentType = "application/json; charset="+encoding.getJavaName().toLowerCase(Locale.getDefault());

    private ObjectMapper mapper = new ObjectMapper();

    public Jackson2Converter() {
        mapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        // Lets an empty JSON array stand in for a missing object.
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setDateFormat(new PeoplbrainDateFormat());
    }

    public ObjectMapper getObjectMapper() {
        return mapper;
    }

    @Override
    public Object read(HttpResponse response, Class<?> klass, Class<?>... llass) throws IOException {
        // The first Content-Type value must equal application/json apart from case; a value with
        // parameters such as charset, or a null klass, returns null without reading.
        if ("application/json".equalsIgnoreCase(response.getHeaders().getFirstValue(HttpHeader.CONTENT_TYPE.getKey())) && klass != null) {
            // Builds klass parameterized by llass, e.g. klass Page with llass Item reads as
            // Page<Item>.
            return mapper.readValue(response.getBody(), mapper.getTypeFactory().constructParametrizedType(klass, klass,llass));
        }
        return null;
    }

    @Override
    public void write(HttpRequest request,Object body) throws IOException {
        request.getHeaders().add(HttpHeader.CONTENT_TYPE.getKey(), contentType);
        JsonGenerator generator = mapper.getFactory().createGenerator(request.getBody(), encoding);
        try {
            // Only JsonProcessingException is printed and swallowed; other IOExceptions from the
            // stream reach the caller.
            mapper.writeValue(generator, body);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

}
