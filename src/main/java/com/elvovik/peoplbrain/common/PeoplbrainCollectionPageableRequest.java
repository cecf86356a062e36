/*
 * Serves as the base for collection requests that page and filter results. Each builder sets one
 * named parameter and returns this request, typed as the pageable class, so calls chain. Every
 * parameter write, including the inherited set and setParameter, funnels into
 * addPageableParameter. That method writes through the collection request's own setParameter, so a
 * subclass can redirect all writes by overriding that single method.
 */
package com.elvovik.peoplbrain.common;

import com.elvovik.peoplbrain.bean.PeoplbrainPageable;
import com.elvovik.peoplbrain.client.AbstractPeoplbrainRequest;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.model.User;

public class PeoplbrainCollectionPageableRequest<T> extends PeoplbrainCollectionRequest<T> {

    public PeoplbrainCollectionPageableRequest(PeoplbrainClient client, String service, String method, Class<T> responseType) {
        super(client, service, method, responseType);
        // Starts every instance with a new default PeoplbrainPageable added as parameters, before
        // any explicit limit or page is set.
        setPageable(new PeoplbrainPageable());
    }

    protected PeoplbrainCollectionPageableRequest<T> addPageableParameter(String name, Object value) {
        // Calls super.setParameter rather than this.setParameter, because the override below
        // routes back here and would otherwise recurse without end; the cast holds only if the
        // inherited call returns this request.
        return (PeoplbrainCollectionPageableRequest<T>) super.setParameter(name, value);
    }

    public PeoplbrainCollectionPageableRequest<T> setCount(Boolean count) {
        return addPageableParameter("count", count);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainCollectionPageableRequest<T> setIp(String value) {
        return (PeoplbrainCollectionPageableRequest<T>) super.setIp(value);
    }

    public PeoplbrainCollectionPageableRequest<T> setLimit(Integer value) {
        return addPageableParameter("limit", value);
    }

    public PeoplbrainCollectionPageableRequest<T> setPage(Integer value) {
        return addPageableParameter("page", value);
    }

    public PeoplbrainCollectionPageableRequest<T> setPageable(PeoplbrainPageable setter) {
        return (PeoplbrainCollectionPageableRequest<T>) addParameters(setter);
    }

    public PeoplbrainCollectionPageableRequest<T> setQuery(String value) {
        return addPageableParameter("query", value);
    }

    public PeoplbrainCollectionPageableRequest<T> setSort(String value) {
        return addPageableParameter("sort", value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainCollectionPageableRequest<T> setUserSession(User setter) {
        return (PeoplbrainCollectionPageableRequest<T>) super.setUserSession(setter);
    }

    @Override
    protected PeoplbrainCollectionRequest setParameter(String name, Object value) {
        return addPageableParameter(name, value);
    }

    @Override
    protected AbstractPeoplbrainRequest set(String name, Object value) {
        return addPageableParameter(name, value);
    }

}
