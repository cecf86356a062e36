/*
 * Read-only access to the "blog_post_tags" service. Its only builder is Find, which yields Tag
 * models and adds no filters or required fields beyond those of PeoplbrainFindRequest.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.model.Tag;

public class BlogPostTagsService extends AbstractPeoplbrainService {
    /**
     * snake_case, unlike "blogPost" in BlogPostService.
     */
    public static final String SERVICE_NAME = "blog_post_tags";

    public BlogPostTagsService(PeoplbrainClient client) {
        super(client);
    }

    public Find find() {
        return new Find();
    }

    public class Find extends PeoplbrainFindRequest<Tag> {
        public Find() {
            super(getPeoplbrainClient(), SERVICE_NAME, Tag.class);
        }
    }
}
