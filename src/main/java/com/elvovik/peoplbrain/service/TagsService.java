/*
 * Provides a single Find request for the "tags" service that returns Tag models. It adds no
 * filters or required fields, so the request carries only what PeoplbrainFindRequest itself adds.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.model.Tag;

public class TagsService extends AbstractPeoplbrainService {
    public static final String SERVICE_NAME = "tags";

    public TagsService(PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }

    /**
     * Find tags.
     * @return Find
     */
    public TagsService.Find find() {
        return new TagsService.Find();
    }
    public class Find extends PeoplbrainFindRequest<Tag> {
        public Find() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    Tag.class
            );
        }
    }
}
