/*
 * Extends the find request with a search-criteria object of type S, whose fields are added as
 * parameters, and with single extra criteria added by name. The other overrides only re-type the
 * inherited find and paging setters by casting their results. A chain such as
 * setSearch(criteria).setLimit(20).setPage(1) therefore keeps the search type, and setSearch and
 * addSearchParameter stay reachable. Parameter writes still pass through the find request's
 * addFindParameter.
 */
package com.elvovik.peoplbrain.common;

import com.elvovik.peoplbrain.bean.PeoplbrainPageable;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.model.User;

public class PeoplbrainSearchRequest<T, S> extends PeoplbrainFindRequest<T> {

    public PeoplbrainSearchRequest(PeoplbrainClient client, String service, Class<T> responseType) {
        // Uses the find method by default, like the parent, so a search is sent as a find call
        // carrying the extra criteria.
        this(client, service, "find", responseType);
    }

    public PeoplbrainSearchRequest(PeoplbrainClient client, String service, String method, Class<T> responseType) {
        super(client, service, method, responseType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSearchRequest<T, S> setCount(Boolean count) {
        return (PeoplbrainSearchRequest<T, S>) super.setCount(count);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSearchRequest<T, S> setId(Long id) {
        return (PeoplbrainSearchRequest<T, S>) super.setId(id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSearchRequest<T, S> setId(Long[] ids) {
        return (PeoplbrainSearchRequest<T, S>) super.setId(ids);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSearchRequest<T, S> setIp(String value) {
        return (PeoplbrainSearchRequest<T, S>) super.setIp(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSearchRequest<T, S> setLimit(Integer value) {
        return (PeoplbrainSearchRequest<T, S>) super.setLimit(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSearchRequest<T, S> setPage(Integer value) {
        return (PeoplbrainSearchRequest<T, S>) super.setPage(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSearchRequest<T, S> setPageable(PeoplbrainPageable pageable) {
        return (PeoplbrainSearchRequest<T, S>) super.setPageable(pageable);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSearchRequest<T, S> setQuery(String value) {
        return (PeoplbrainSearchRequest<T, S>) super.setQuery(value);
    }

    public PeoplbrainSearchRequest<T, S> setSearch(S search) {
        // Hands the whole criteria object to addParameters; unlike addSearchParameter, it does not
        // name individual fields.
        return (PeoplbrainSearchRequest<T, S>) addParameters(search);
    }

    /**
     * Adds one search criterion as a parameter, beside the criteria object's fields.
     */
    public PeoplbrainSearchRequest<T, S> addSearchParameter(String name, Object value) {
        // Uses the protected set, which the find request routes to addFindParameter, so a
        // criterion takes the same path as id, slug or paging values.
        return (PeoplbrainSearchRequest<T, S>) set(name, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSearchRequest<T, S> setSlug(String value) {
        return (PeoplbrainSearchRequest<T, S>) super.setSlug(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeoplbrainSearchRequest<T, S> setSort(String value) {
        return (PeoplbrainSearchRequest<T, S>) super.setSort(value);
    }

    @Override
    public PeoplbrainSearchRequest<T, S> setUserSession(User setter) {
        return (PeoplbrainSearchRequest<T, S>) super.setUserSession(setter);
    }

}
