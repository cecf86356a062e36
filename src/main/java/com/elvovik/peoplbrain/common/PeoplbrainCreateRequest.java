/*
 * Builds a create call on a service, sending the fields of the given model as parameters and
 * returning results of the response type.
 */
package com.elvovik.peoplbrain.common;

import com.elvovik.peoplbrain.client.AbstractPeoplbrainRequest;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.model.User;

public class PeoplbrainCreateRequest<T> extends PeoplbrainCollectionRequest<T> {

    public PeoplbrainCreateRequest(PeoplbrainClient client, String service, Class<T> responseType, T model) {
        super(client, service, "create", responseType);
        // The model's parameters are added at construction, before any single parameters the
        // caller chains afterwards.
        setModel(model);
    }

    protected PeoplbrainCreateRequest<T> addCreateParameter(String name, Object value) {
        // Goes to the collection request's setParameter directly, because both overrides below
        // route here and calling this.setParameter would loop; the cast assumes the inherited call
        // returns this request.
        return (PeoplbrainCreateRequest<T>) super.setParameter(name, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainCreateRequest<T> setIp(String value) {
        return (PeoplbrainCreateRequest<T>) super.setIp(value);
    }

    public PeoplbrainCreateRequest<T> setModel(T model) {
        return (PeoplbrainCreateRequest<T>) addParameters(model);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainCreateRequest<T> setUserSession(User setter) {
        return (PeoplbrainCreateRequest<T>) super.setUserSession(setter);
    }

    @Override
    protected PeoplbrainCollectionRequest setParameter(String name, Object value) {
        return addCreateParameter(name, value);
    }

    @Override
    protected AbstractPeoplbrainRequest set(String name, Object value) {
        return addCreateParameter(name, value);
    }

}
