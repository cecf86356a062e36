/*
 * Exposes the "blogPost" service as builders for create, delete, search, get and update. It also
 * builds three action requests, "like", "unlike" and "share", as collection requests that name the
 * action beside the service. Every builder except Find and Get declares sessionId as required, and
 * Set also requires id.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.bean.BlogPostSearch;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.common.PeoplbrainCreateRequest;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSearchRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.BlogPost;
import com.elvovik.peoplbrain.model.User;

public class BlogPostService extends AbstractPeoplbrainService {
    /**
     * Mixed case, unlike the lower-case and snake_case names of the other services.
     */
    public static final String SERVICE_NAME = "blogPost";

    public BlogPostService(PeoplbrainClient client) {
        super(client);
    }

    public Create create(Long blogId) {
        return new Create(blogId);
    }

    public Delete delete(Long id) {
        return new Delete(id);
    }

    public Find find() {
        return new Find();
    }

    public Get get() {
        return new Get();
    }

    public Like like() {
        return new Like();
    }

    public Set set(BlogPost blogPost) {
        return new Set(blogPost);
    }

    public Share share() {
        return new Share();
    }

    public Unlike unlike() {
        return new Unlike();
    }

    /**
     * Only sessionId is required. blogId is set by the constructor but not declared required,
     * unlike postId in BlogPostCommentService.Create.
     */
    public class Create extends PeoplbrainCreateRequest<BlogPost> {
        public Create(Long blogId) {
            super(getPeoplbrainClient(), SERVICE_NAME, BlogPost.class, null);
            // The value can be replaced later through setBlogId, since both write the same
            // "blogId" create parameter.
            setBlogId(blogId);
            addRequiredFields("sessionId");
        }

        public Create setBlogId(Long blogId) {
            return (Create) addCreateParameter("blogId", blogId);
        }

        @Override
        public Create setIp(String ip) {
            return (Create) super.setIp(ip);
        }

        /**
         * Narrows the return type only. The post's own content goes through the base request's
         * model.
         */
        @Override
        public Create setModel(BlogPost model) {
            return (Create) super.setModel(model);
        }

        @Override
        public Create setUserSession(User user) {
            return (Create) super.setUserSession(user);
        }
    }

    /**
     * The id is given to the base constructor; only sessionId is added as a required field.
     */
    public class Delete extends PeoplbrainDeleteRequest<BlogPost> {
        public Delete(Long id) {
            super(getPeoplbrainClient(), SERVICE_NAME, BlogPost.class, id);
            addRequiredFields("sessionId");
        }
    }

    /**
     * Search request typed with BlogPostSearch as its second type parameter. It adds no required
     * fields or setters of its own.
     */
    public class Find extends PeoplbrainSearchRequest<BlogPost, BlogPostSearch> {
        public Find() {
            super(getPeoplbrainClient(), SERVICE_NAME, BlogPost.class);
        }
    }

    public class Get extends PeoplbrainGetRequest<BlogPost> {
        public Get() {
            super(getPeoplbrainClient(), SERVICE_NAME, BlogPost.class);
        }
    }

    /**
     * Action request "like". The post is named by setId or setSlug, but neither key is required,
     * only sessionId.
     */
    public class Like extends PeoplbrainCollectionRequest<BlogPost> {
        public Like() {
            super(getPeoplbrainClient(), SERVICE_NAME, "like", BlogPost.class);
            addRequiredFields("sessionId");
        }

        public Like setId(Long id) {
            // Uses setParameter, not addCreateParameter or addFindParameter as the other builders
            // do.
            return (Like) setParameter("id", id);
        }

        @Override
        public Like setIp(String ip) {
            return (Like) super.setIp(ip);
        }

        public Like setSlug(String slug) {
            return (Like) setParameter("slug", slug);
        }

        @Override
        public Like setUserSession(User user) {
            return (Like) super.setUserSession(user);
        }
    }

    /**
     * Update of an existing post: id and sessionId are both declared required.
     */
    public class Set extends PeoplbrainSetRequest<BlogPost> {
        public Set(BlogPost model) {
            super(getPeoplbrainClient(), SERVICE_NAME, BlogPost.class, model);
            addRequiredFields("sessionId", "id");
        }
    }

    /**
     * Action request "share". Only sessionId is required; the target blog, the post and the text
     * are optional parameters.
     */
    public class Share extends PeoplbrainCollectionRequest<BlogPost> {
        public Share() {
            super(getPeoplbrainClient(), SERVICE_NAME, "share", BlogPost.class);
            addRequiredFields("sessionId");
        }

        public Share setBlogId(Long blogId) {
            return (Share) setParameter("blogId", blogId);
        }

        /**
         * String overload of the Long setter above. Both write the same "blogId" key, so a caller
         * uses one or the other.
         */
        public Share setBlogId(String blogId) {
            return (Share) setParameter("blogId", blogId);
        }

        /**
         * Free text sent as a "description" parameter, with no check made here.
         */
        public Share setDescription(String description) {
            return (Share) setParameter("description", description);
        }

        public Share setId(Long id) {
            return (Share) setParameter("id", id);
        }

        @Override
        public Share setIp(String ip) {
            return (Share) super.setIp(ip);
        }

        public Share setName(String name) {
            return (Share) setParameter("name", name);
        }

        @Override
        public Share setUserSession(User user) {
            return (Share) super.setUserSession(user);
        }
    }

    /**
     * Same layout as Like, with action "unlike" and the same id or slug keys.
     */
    public class Unlike extends PeoplbrainCollectionRequest<BlogPost> {
        public Unlike() {
            super(getPeoplbrainClient(), SERVICE_NAME, "unlike", BlogPost.class);
            addRequiredFields("sessionId");
        }

        public Unlike setId(Long id) {
            return (Unlike) setParameter("id", id);
        }

        @Override
        public Unlike setIp(String ip) {
            return (Unlike) super.setIp(ip);
        }

        public Unlike setSlug(String slug) {
            return (Unlike) setParameter("slug", slug);
        }

        @Override
        public Unlike setUserSession(User user) {
            return (Unlike) super.setUserSession(user);
        }
    }
}
