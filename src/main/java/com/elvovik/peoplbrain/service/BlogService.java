/*
 * Exposes the "blog" service with search, get and update builders only; nothing here creates or
 * deletes a blog. Find is typed with BlogSearch, and only Set declares required fields.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.bean.BlogSearch;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSearchRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.Blog;

public class BlogService extends AbstractPeoplbrainService {
    public static final String SERVICE_NAME = "blog";

    public BlogService(PeoplbrainClient client) {
        super(client);
    }

    public Find find() {
        return new Find();
    }

    public Get get() {
        return new Get();
    }

    public Set set(Blog model) {
        return new Set(model);
    }

    public class Find extends PeoplbrainSearchRequest<Blog, BlogSearch> {
        public Find() {
            super(getPeoplbrainClient(), SERVICE_NAME, Blog.class);
        }
    }

    public class Get extends PeoplbrainGetRequest<Blog> {
        public Get() {
            super(getPeoplbrainClient(), SERVICE_NAME, Blog.class);
        }
    }

    /**
     * Updating requires both sessionId and id, while Find and Get require nothing extra.
     */
    public class Set extends PeoplbrainSetRequest<Blog> {
        public Set(Blog model) {
            super(getPeoplbrainClient(), SERVICE_NAME, Blog.class, model);
            addRequiredFields("sessionId", "id");
        }
    }
}
