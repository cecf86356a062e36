/*
 * Builds a get call on a service that looks up records by id, by an array of ids or by a slug,
 * with each setter returning the get request for chaining.
 */
package com.elvovik.peoplbrain.common;

import com.elvovik.peoplbrain.client.AbstractPeoplbrainRequest;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.util.StringUtils;

public class PeoplbrainGetRequest<T> extends PeoplbrainCollectionRequest<T> {

    public PeoplbrainGetRequest(PeoplbrainClient client, String service, Class<T> responseType) {
        super(client, service, "get", responseType);
    }

    @SuppressWarnings("unchecked")
    protected PeoplbrainGetRequest<T> addGetParameter(String name, Object value) {
        // Writes through the collection request's setParameter; setParameter and set below both
        // route here, so using this.setParameter would recurse.
        return (PeoplbrainGetRequest<T>) super.setParameter(name, value);
    }

    public PeoplbrainGetRequest<T> setId(Long id) {
        return addGetParameter("id", id);
    }

    public PeoplbrainGetRequest<T> setId(Long[] ids) {
        // Passes the array through StringUtils.join with a comma and stores the result under id,
        // the same key the single-id overload writes.
        return addGetParameter("id", StringUtils.join(ids, ','));
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainGetRequest<T> setIp(String value) {
        return (PeoplbrainGetRequest<T>) super.setIp(value);
    }

    /**
     * Slug is a separate parameter from id, and nothing here stops both from being set on one
     * request.
     */
    public PeoplbrainGetRequest<T> setSlug(String value) {
        return addGetParameter("slug", value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainGetRequest<T> setUserSession(User setter) {
        return (PeoplbrainGetRequest<T>) super.setUserSession(setter);
    }

    @Override
    protected PeoplbrainCollectionRequest setParameter(String name, Object value) {
        return addGetParameter(name, value);
    }

    @Override
    protected AbstractPeoplbrainRequest set(String name, Object value) {
        return addGetParameter(name, value);
    }

}
