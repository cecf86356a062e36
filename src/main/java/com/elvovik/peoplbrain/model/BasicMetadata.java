package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.BasicMetadataDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Common part of a how-to metadata entry. BasicMetadataDeserializer reads a pictogram's entry as a
 * PictogramMetadata and any other entry as a Metadata.
 */
@JsonDeserialize(using = BasicMetadataDeserializer.class)
public class BasicMetadata extends PeoplbrainObject {
    private Long localId;
    private String type;

    public BasicMetadata() {
    }

    /**
     * Provides a copy constructor
     *
     * @param metadata
     *            the metadata this will be constructed from.
     */
    public BasicMetadata(BasicMetadata metadata) {
        this();
        copyFrom(metadata);
    }

    /**
     * Needs a non-null source.
     */
    protected void copyFrom(BasicMetadata metadata) {
        this.setId(metadata.getId());
        this.setLocalId(metadata.getLocalId());
        this.setType(metadata.getType());
    }

    public Long getLocalId() {
        return localId;
    }

    public String getType() {
        return type;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
