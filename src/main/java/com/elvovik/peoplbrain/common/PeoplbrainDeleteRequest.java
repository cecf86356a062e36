/*
 * Builds a delete call on a service for one id or for an array of ids, both stored under the id
 * parameter, which is marked as required.
 */
package com.elvovik.peoplbrain.common;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.model.User;

public class PeoplbrainDeleteRequest<T> extends PeoplbrainModelRequest<T> {

    public PeoplbrainDeleteRequest(PeoplbrainClient client, String service, Class<T> responseType, Long id) {
        super(client, service, "delete", responseType);
        setId(id);
        // Marks id as required after it has been set; in the array constructor, the array itself
        // is the id value.
        addRequiredFields("id");
    }

    public PeoplbrainDeleteRequest(PeoplbrainClient client, String service, Class<T> responseType, Long[] ids) {
        super(client, service, "delete", responseType);
        setIds(ids);
        addRequiredFields("id");
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainDeleteRequest<T> set(String name, Object value) {
        return (PeoplbrainDeleteRequest<T>) super.set(name, value);
    }

    public PeoplbrainDeleteRequest<T> setId(Long value) {
        return set("id", value);
    }

    public PeoplbrainDeleteRequest<T> setIds(Long[] ids) {
        // Stores the array as-is under id, whereas the find and get requests join arrays with a
        // comma first.
        return set("id", ids);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainDeleteRequest<T> setIp(String value) {
        return (PeoplbrainDeleteRequest<T>) super.setIp(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainDeleteRequest<T> setUserSession(User setter) {
        return (PeoplbrainDeleteRequest<T>) super.setUserSession(setter);
    }
}
