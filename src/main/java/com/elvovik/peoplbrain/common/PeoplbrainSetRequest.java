/*
 * Builds a set call on a service that sends an existing model's fields as parameters, mirroring
 * the create request apart from the method name.
 */
package com.elvovik.peoplbrain.common;

import com.elvovik.peoplbrain.client.AbstractPeoplbrainRequest;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.model.User;

public class PeoplbrainSetRequest<T> extends PeoplbrainCollectionRequest<T> {

    public PeoplbrainSetRequest(PeoplbrainClient client, String service, Class<T> responseType, T model) {
        super(client, service, "set", responseType);
        // Adds the model's parameters during construction, so every set request carries the model
        // before extra parameters are chained.
        setModel(model);
    }

    @SuppressWarnings("unchecked")
    protected PeoplbrainSetRequest<T> addSetParameter(String name, Object value) {
        // Writes through the collection request's setParameter, because both overrides below route
        // here and calling this.setParameter would loop.
        return (PeoplbrainSetRequest<T>) super.setParameter(name, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSetRequest<T> setIp(String value) {
        return (PeoplbrainSetRequest<T>) super.setIp(value);
    }

    public PeoplbrainSetRequest<T> setModel(T model) {
        return (PeoplbrainSetRequest<T>) addParameters(model);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSetRequest<T> setUserSession(User setter) {
        return (PeoplbrainSetRequest<T>) super.setUserSession(setter);
    }

    @Override
    protected PeoplbrainCollectionRequest setParameter(String name, Object value) {
        return addSetParameter(name, value);
    }

    @Override
    protected AbstractPeoplbrainRequest set(String name, Object value) {
        return addSetParameter(name, value);
    }

}
