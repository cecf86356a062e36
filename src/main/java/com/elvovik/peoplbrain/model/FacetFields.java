/*
 * Holds facet results from search data: each field maps a facet value, keyed by String or Integer,
 * to an Integer. Jackson fills every field except lang through FacetFieldsDeserializer. The
 * getters and setters hand over and store the map references directly, with no copying or checks.
 * Several fields are snake_case while most accessors are camelCase (getIsForm for is_form), but
 * getStatus_id and setStatus_id keep the underscore.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.FacetFieldsDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;

public class FacetFields extends PeoplbrainObject {
    /**
     * lang has no custom deserializer, so Jackson's default map handling builds it.
     */
    private HashMap<String, Integer> lang;
    /**
     * The same deserializer class fills both Integer-keyed and String-keyed maps, so its output
     * has to fit whichever key type the annotated field declares.
     */
    @JsonDeserialize(using = FacetFieldsDeserializer.class)
    private HashMap<Integer, Integer> idcat;
    @JsonDeserialize(using = FacetFieldsDeserializer.class)
    private HashMap<Integer, Integer> idcompletiontime;
    @JsonDeserialize(using = FacetFieldsDeserializer.class)
    private HashMap<Integer, Integer> iddifficulty;
    @JsonDeserialize(using = FacetFieldsDeserializer.class)
    private HashMap<Integer, Integer> iddocumenttype;
    /**
     * From here the keys are Strings, except status_id, which goes back to Integer keys.
     */
    @JsonDeserialize(using = FacetFieldsDeserializer.class)
    private HashMap<String, Integer> is_form;
    @JsonDeserialize(using = FacetFieldsDeserializer.class)
    private HashMap<String, Integer> is_guide;
    @JsonDeserialize(using = FacetFieldsDeserializer.class)
    private HashMap<String, Integer> last_revision_publication_status;
    @JsonDeserialize(using = FacetFieldsDeserializer.class)
    private HashMap<String, Integer> publication_status;
    @JsonDeserialize(using = FacetFieldsDeserializer.class)
    private HashMap<Integer, Integer> status_id;

    public HashMap<Integer, Integer> getIdcat() {
        return idcat;
    }

    public HashMap<Integer, Integer> getIdcompletiontime() {
        return idcompletiontime;
    }

    public HashMap<Integer, Integer> getIddifficulty() {
        return iddifficulty;
    }

    public HashMap<Integer, Integer> getIddocumenttype() {
        return iddocumenttype;
    }

    public HashMap<String, Integer> getIsForm() {
        return is_form;
    }

    public HashMap<String, Integer> getIsGuide() {
        return is_guide;
    }

    public HashMap<String, Integer> getLang() {
        return lang;
    }

    public HashMap<String, Integer> getLastRevisionPublicationStatus() {
        return last_revision_publication_status;
    }

    public HashMap<String, Integer> getPublicationStatus() {
        return publication_status;
    }

    /**
     * This getter and setStatus_id keep the underscore from the field name, unlike the other
     * accessors.
     */
    public HashMap<Integer, Integer> getStatus_id() {
        return status_id;
    }

    /**
     * Every setter stores the caller's map itself, so later changes to that map show through the
     * matching getter, and null is accepted.
     */
    public void setIdcat(HashMap<Integer, Integer> idcat) {
        this.idcat = idcat;
    }

    public void setIdcompletiontime(HashMap<Integer, Integer> idcompletiontime) {
        this.idcompletiontime = idcompletiontime;
    }

    public void setIddifficulty(HashMap<Integer, Integer> iddifficulty) {
        this.iddifficulty = iddifficulty;
    }

    public void setIddocumenttype(HashMap<Integer, Integer> iddocumenttype) {
        this.iddocumenttype = iddocumenttype;
    }

    public void setIsForm(HashMap<String, Integer> is_form) {
        this.is_form = is_form;
    }

    public void setIsGuide(HashMap<String, Integer> is_guide) {
        this.is_guide = is_guide;
    }

    public void setLang(HashMap<String, Integer> lang) {
        this.lang = lang;
    }

    public void setLastRevisionPublicationStatus(HashMap<String, Integer> lastRevisionPublicationStatus) {
        this.last_revision_publication_status = lastRevisionPublicationStatus;
    }

    public void setPublicationStatus(HashMap<String, Integer> publicationStatus) {
        this.publication_status = publicationStatus;
    }

    public void setStatus_id(HashMap<Integer, Integer> status_id) {
        this.status_id = status_id;
    }
}
