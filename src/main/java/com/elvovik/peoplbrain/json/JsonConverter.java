/*
 * Contract for turning responses into typed objects and writing objects into a request's headers
 * and body.
 */
package com.elvovik.peoplbrain.json;

import com.elvovik.peoplbrain.http.HttpRequest;
import com.elvovik.peoplbrain.http.HttpResponse;

import java.io.IOException;

public interface JsonConverter {

    public Object read(HttpResponse response, Class<?> klass, Class<?>... llass) throws IOException;

    public void write(HttpRequest request, Object body) throws IOException;

}
