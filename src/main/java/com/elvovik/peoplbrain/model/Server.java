/*
 * Holds the server configuration payload as a Serializable bean. It carries a device token, lookup
 * collections for categories, completions, document types, difficulties, visibilities and language
 * strings, a string-to-string config map, mobile settings and a metadata version. Every member is
 * a plain getter or setter with no validation or copying.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.deserializer.ServerConfigDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Java serialization writes each non-transient field, so Mobile, PeoplbrainCollection and the
 * collections' element types must also be serializable for an instance to serialize without error.
 */
public class Server implements Serializable {
    private String deviceToken;

    private PeoplbrainCollection<Category> categories;
    private PeoplbrainCollection<Completion> completions;
    private PeoplbrainCollection<DocumentType> documenttypes;
    private PeoplbrainCollection<Difficulty> difficulties;
    private PeoplbrainCollection<Visibility> visibilities;
    private PeoplbrainCollection<String> languages;

    /**
     * The config map is filled by ServerConfigDeserializer instead of Jackson's default map
     * handling, so the JSON shape accepted here is set by that class.
     */
    @JsonDeserialize(using = ServerConfigDeserializer.class)
    private HashMap<String, String> config;

    private Mobile mobile;

    /**
     * Starts at 0 until a value is read or set. A caller comparing versions sees 0 for a server
     * object that never received one.
     */
    private long metadataVersion = 0L;

    public PeoplbrainCollection<Category> getCategories() {
        return categories;
    }

    public PeoplbrainCollection<Completion> getCompletions() {
        return completions;
    }

    /**
     * Returns the live map rather than a copy, so edits by callers change this object's config.
     */
    public HashMap<String, String> getConfig() {
        return config;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public PeoplbrainCollection<Difficulty> getDifficulties() {
        return difficulties;
    }

    public PeoplbrainCollection<DocumentType> getDocumenttypes() {
        return documenttypes;
    }

    public PeoplbrainCollection<String> getLanguages() {
        return languages;
    }

    public long getMetadataVersion() {
        return metadataVersion;
    }

    public Mobile getMobile() {
        return mobile;
    }

    public PeoplbrainCollection<Visibility> getVisibilities() {
        return visibilities;
    }

    public void setCategories(PeoplbrainCollection<Category> categories) {
        this.categories = categories;
    }

    public void setCompletions(PeoplbrainCollection<Completion> completions) {
        this.completions = completions;
    }

    public void setConfig(HashMap<String, String> config) {
        this.config = config;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDifficulties(PeoplbrainCollection<Difficulty> difficulties) {
        this.difficulties = difficulties;
    }

    public void setDocumenttypes(PeoplbrainCollection<DocumentType> documenttypes) {
        this.documenttypes = documenttypes;
    }

    public void setLanguages(PeoplbrainCollection<String> languages) {
        this.languages = languages;
    }

    public void setMetadataVersion(long metadataVersion) {
        this.metadataVersion = metadataVersion;
    }

    public void setMobile(Mobile mobile) {
        this.mobile = mobile;
    }

    public void setVisibilities(PeoplbrainCollection<Visibility> visibilities) {
        this.visibilities = visibilities;
    }
}
