/*
 * Holds the paging and query parameters of a search: page index, page size, sort, count flag and
 * query text.
 */
package com.elvovik.peoplbrain.bean;

/**
 * Peoplbrain canal client manage search thanks to these structure: a page, a limit, a query.
 */
public class PeoplbrainPageable {

    /**
     * Each new instance starts at page 0 with a limit of 12, while sort, count and query start as
     * null.
     */
    private static final Integer defaultLimit = 12;
    private static final Integer defaultPage = 0;

    private Integer page = defaultPage;

    /**
     * Limit.
     */
    private Integer limit = defaultLimit;

    /**
     * Sort.
     */
    private String sort;

    /**
     * Count.
     */
    private Boolean count;

    /**
     * Query.
     */
    private String query;

    public Boolean getCount() {
        return this.count;
    }

    public Integer getLimit() {
        return this.limit;
    }

    public Integer getPage() {
        return this.page;
    }

    public String getQuery() {
        return this.query;
    }

    public String getSort() {
        return this.sort;
    }

    public void setCount(final Boolean count) {
        this.count = count;
    }

    /**
     * Accepts any value, including null, zero or a negative number, with no check, and replaces
     * the default of 12.
     */
    public void setLimit(final Integer limit) {
        this.limit = limit;
    }

    public void setPage(final Integer page) {
        this.page = page;
    }

    public void setQuery(final String query) {
        this.query = query;
    }

    public void setSort(final String sort) {
        this.sort = sort;
    }

}
