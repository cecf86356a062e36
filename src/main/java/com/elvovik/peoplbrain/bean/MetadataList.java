/*
 * A list of BasicMetadata that can pick out the elements that are Metadata with a given type, or
 * the first PictogramMetadata with a given id.
 */
package com.elvovik.peoplbrain.bean;

import com.elvovik.peoplbrain.model.BasicMetadata;
import com.elvovik.peoplbrain.model.Metadata;
import com.elvovik.peoplbrain.model.specific.PictogramMetadata;

import java.util.ArrayList;
import java.util.List;

public class MetadataList extends ArrayList<BasicMetadata> {
    /**
     * Collects matches in list order into a new list; elements that are not Metadata, nulls
     * included, are skipped, and an empty list yields an empty result.
     */
    public List<Metadata> findByType(String type) {
        List<Metadata> metadatas = new ArrayList<>();
        if (this.size() > 0) {
            for (Object obj : this) {
                if (obj instanceof Metadata) {
                    Metadata metadata = (Metadata) obj;
                    if (metadata.getType().equals(type))
                        metadatas.add(metadata);
                }
            }
        }
        return metadatas;
    }

    /**
     * Returns the first PictogramMetadata whose id equals the argument, or null when none matches
     * or the list is empty; other element kinds are skipped.
     */
    public PictogramMetadata findById(Long id) {
        if (this.size() > 0) {
            for (Object obj : this) {
                if (obj instanceof PictogramMetadata) {
                    PictogramMetadata metadata = (PictogramMetadata) obj;
                    if (metadata.getId().equals(id))
                        return metadata;
                }
            }
        }
        return null;
    }
}
