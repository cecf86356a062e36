/*
 * Builds a paged find call on a service, adding id and slug filters to the inherited paging
 * setters. Every parameter path ends in addFindParameter, whether it starts from set, setParameter
 * or an inherited pageable setter. That method hands off to the pageable parent's
 * addPageableParameter and from there to the collection request. The overrides only narrow return
 * types, so a chain such as setQuery(...).setLimit(10).setPage(2).setSlug(...) stays typed as a
 * find request.
 */
package com.elvovik.peoplbrain.common;

import com.elvovik.peoplbrain.bean.PeoplbrainPageable;
import com.elvovik.peoplbrain.client.AbstractPeoplbrainRequest;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.util.StringUtils;

public class PeoplbrainFindRequest<T> extends PeoplbrainCollectionPageableRequest<T> {

    public PeoplbrainFindRequest(PeoplbrainClient client, String service, Class<T> responseType) {
        // Defaults the service method to find; the second constructor lets subclasses reuse the
        // paging setup under another method name.
        this(client, service, "find", responseType);
    }

    public PeoplbrainFindRequest(PeoplbrainClient client, String service, String method, Class<T> responseType) {
        super(client, service, method, responseType);
    }

    @Override
    protected PeoplbrainCollectionPageableRequest addPageableParameter(String name, Object value) {
        // Redirects the parent's pageable setters into addFindParameter, so all writes share one
        // entry point.
        return addFindParameter(name, value);
    }

    protected PeoplbrainFindRequest<T> addFindParameter(String name, Object value) {
        // Must call super.addPageableParameter and not the override above, or the two methods
        // would call each other forever.
        return (PeoplbrainFindRequest<T>) super.addPageableParameter(name, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainFindRequest<T> setCount(Boolean count) {
        return (PeoplbrainFindRequest<T>) super.setCount(count);
    }

    public PeoplbrainFindRequest<T> setId(Long id) {
        return addFindParameter("id", id);
    }

    public PeoplbrainFindRequest<T> setId(Long[] ids) {
        // Passes the array and a comma to StringUtils.join and stores the result under id, the
        // same key the single-id overload uses.
        return addFindParameter("id", StringUtils.join(ids, ','));
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainFindRequest<T> setIp(String value) {
        return (PeoplbrainFindRequest<T>) super.setIp(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainFindRequest<T> setLimit(Integer value) {
        return (PeoplbrainFindRequest<T>) super.setLimit(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainFindRequest<T> setPage(Integer value) {
        return (PeoplbrainFindRequest<T>) super.setPage(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainFindRequest<T> setPageable(PeoplbrainPageable setter) {
        return (PeoplbrainFindRequest<T>) super.setPageable(setter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainFindRequest<T> setQuery(String value) {
        return (PeoplbrainFindRequest<T>) super.setQuery(value);
    }

    public PeoplbrainFindRequest<T> setSlug(String value) {
        return addFindParameter("slug", value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainFindRequest<T> setSort(String value) {
        return (PeoplbrainFindRequest<T>) super.setSort(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainFindRequest<T> setUserSession(User setter) {
        return (PeoplbrainFindRequest<T>) super.setUserSession(setter);
    }

    @Override
    protected PeoplbrainCollectionRequest setParameter(String name, Object value) {
        return addFindParameter(name, value);
    }

    @Override
    protected AbstractPeoplbrainRequest set(String name, Object value) {
        return addFindParameter(name, value);
    }

}
