/*
 * Exposes the "blogpostcomment" service as factory methods that return request builders for
 * creating, finding and getting comments on a blog post. The builders are inner classes, so each
 * one reaches the enclosing service's client through getPeoplbrainClient() and must be created
 * from a service instance. The overridden setters only narrow the return type, so chained calls
 * keep the builder's own setters in reach.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.bean.PeoplbrainPageable;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainCreateRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.model.BlogPostComment;
import com.elvovik.peoplbrain.model.User;

public class BlogPostCommentService extends AbstractPeoplbrainService {
    /**
     * Passed to every request built here. It is all lower case, unlike BlogPostService's
     * "blogPost".
     */
    public static final String SERVICE_NAME = "blogpostcomment";

    public BlogPostCommentService(PeoplbrainClient client) {
        super(client);
    }

    public Create create(Long postId, String text) {
        return new Create(postId, text);
    }

    public Find find(Long postId) {
        return new Find(postId);
    }

    public Get get() {
        return new Get();
    }

    /**
     * Builds a comment creation. Both constructor arguments are stored as create parameters before
     * the required keys are declared.
     */
    public class Create extends PeoplbrainCreateRequest<BlogPostComment> {
        public Create(Long postId, String text) {
            super(getPeoplbrainClient(), SERVICE_NAME, BlogPostComment.class, null);
            setPostId(postId);
            setText(text);
            // sessionId is listed as required but not set by this constructor, so the caller
            // supplies it through one of the base request's setters.
            addRequiredFields("sessionId", "postId", "text");
        }

        /**
         * Optional and not required. It uses the camelCase key "embedId", whereas CommentService
         * uses "embed_id".
         */
        public Create setEmbedId(Long embedId) {
            return (Create) addCreateParameter("embedId", embedId);
        }

        /**
         * Delegates to the base setter and casts, so create(1L, "hi").setIp(ip).setEmbedId(2L)
         * still compiles.
         */
        @Override
        public Create setIp(String ip) {
            return (Create) super.setIp(ip);
        }

        public Create setPostId(Long postId) {
            return (Create) addCreateParameter("postId", postId);
        }

        public Create setText(String text) {
            return (Create) addCreateParameter("text", text);
        }

        @Override
        public Create setUserSession(User user) {
            return (Create) super.setUserSession(user);
        }
    }

    /**
     * Lists comments of one post. postId is the only required field, stored as a find parameter
     * under the camelCase key "postId".
     */
    public class Find extends PeoplbrainFindRequest<BlogPostComment> {
        public Find(Long postId) {
            super(getPeoplbrainClient(), SERVICE_NAME, BlogPostComment.class);
            setPostId(postId);
            addRequiredFields("postId");
        }

        /**
         * This and the overrides below add no behaviour. They cast the base result so that, for
         * example, find(5L).setLimit(10).setPage(2) stays a Find.
         */
        @Override
        public Find setCount(Boolean count) {
            return (Find) super.setCount(count);
        }

        @Override
        public Find setId(Long id) {
            return (Find) super.setId(id);
        }

        @Override
        public Find setId(Long[] ids) {
            return (Find) super.setId(ids);
        }

        @Override
        public Find setIp(String ip) {
            return (Find) super.setIp(ip);
        }

        @Override
        public Find setLimit(Integer limit) {
            return (Find) super.setLimit(limit);
        }

        @Override
        public Find setPage(Integer page) {
            return (Find) super.setPage(page);
        }

        @Override
        public Find setPageable(PeoplbrainPageable pageable) {
            return (Find) super.setPageable(pageable);
        }

        public Find setPostId(Long postId) {
            return (Find) addFindParameter("postId", postId);
        }

        @Override
        public Find setQuery(String query) {
            return (Find) super.setQuery(query);
        }

        @Override
        public Find setSlug(String slug) {
            return (Find) super.setSlug(slug);
        }

        @Override
        public Find setSort(String sort) {
            return (Find) super.setSort(sort);
        }

        @Override
        public Find setUserSession(User user) {
            return (Find) super.setUserSession(user);
        }
    }

    /**
     * Get adds no parameters and declares no required fields.
     */
    public class Get extends PeoplbrainGetRequest<BlogPostComment> {
        public Get() {
            super(getPeoplbrainClient(), SERVICE_NAME, BlogPostComment.class);
        }
    }
}
