package com.elvovik.peoplbrain.model;

/**
 * Facet counts returned with a how-to search, by field.
 */
public class Facet extends PeoplbrainObject {
    private FacetFields facetFields;

    public FacetFields getFacetFields() {
        return facetFields;
    }

    public void setFacetFields(FacetFields facetFields) {
        this.facetFields = facetFields;
    }
}
