/*
 * Exposes full create, delete, find, get and update builders for the "category" service, each
 * yielding Category. The three write builders declare sessionId as required, and Set also requires
 * id. None of them adds a category-specific setter.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainCreateRequest;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.Category;

public class CategoryService extends AbstractPeoplbrainService {
    public static final String SERVICE_NAME = "category";

    public CategoryService(PeoplbrainClient client) {
        super(client);
    }

    public Create create() {
        return new Create();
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

    public Set set(Category model) {
        return new Set(model);
    }

    /**
     * Takes no arguments and offers no setters of its own, so everything beyond sessionId comes
     * from PeoplbrainCreateRequest.
     */
    public class Create extends PeoplbrainCreateRequest<Category> {
        public Create() {
            super(getPeoplbrainClient(), SERVICE_NAME, Category.class, null);
            addRequiredFields("sessionId");
        }
    }

    /**
     * The category to delete is given by id in the constructor, with sessionId also required.
     */
    public class Delete extends PeoplbrainDeleteRequest<Category> {
        public Delete(Long id) {
            super(getPeoplbrainClient(), SERVICE_NAME, Category.class, id);
            addRequiredFields("sessionId");
        }
    }

    /**
     * No required fields and no extra filters, unlike CommentService.Find.
     */
    public class Find extends PeoplbrainFindRequest<Category> {
        public Find() {
            super(getPeoplbrainClient(), SERVICE_NAME, Category.class);
        }
    }

    public class Get extends PeoplbrainGetRequest<Category> {
        public Get() {
            super(getPeoplbrainClient(), SERVICE_NAME, Category.class);
        }
    }

    /**
     * Requires id and sessionId, listed in the opposite order from BlogService.Set.
     */
    public class Set extends PeoplbrainSetRequest<Category> {
        public Set(Category model) {
            super(getPeoplbrainClient(), SERVICE_NAME, Category.class, model);
            addRequiredFields("id", "sessionId");
        }
    }
}
