/*
 * Exposes the "comment" service with a create builder and a find builder. Comments are attached to
 * a howto, and can also be tied to slides, embeds, manufacturing orders and workflow sessions.
 * Every parameter key is snake_case, so keys differ from the camelCase ones used by
 * BlogPostCommentService.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.bean.PeoplbrainPageable;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainCreateRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.User;

public class CommentService extends AbstractPeoplbrainService {
    public static final String SERVICE_NAME = "comment";

    public CommentService(PeoplbrainClient client) {
        super(client);
    }

    public Create create(Long howtoId, String text) {
        return new Create(howtoId, text);
    }

    public Find find() {
        return new Find();
    }

    public class Create extends PeoplbrainCreateRequest<Comment> {
        /**
         * howto_id and text are stored before the required list is declared. The required list
         * names the same snake_case keys that setHowtoId and setText write.
         */
        public Create(Long howtoId, String text) {
            super(getPeoplbrainClient(), SERVICE_NAME, Comment.class, null);
            setHowtoId(howtoId);
            setText(text);
            // sessionId is required but is not set here, so the caller must supply it through the
            // base request.
            addRequiredFields("sessionId", "howto_id", "text");
        }

        /**
         * Optional Boolean flag sent as "anomaly". Find can filter on the same key.
         */
        public Create setAnomaly(Boolean anomaly) {
            return (Create) addCreateParameter("anomaly", anomaly);
        }

        /**
         * Optional link stored under "diapo_id". Find filters on the same key.
         */
        public Create setDiapoId(Long diapoId) {
            return (Create) addCreateParameter("diapo_id", diapoId);
        }

        public Create setEmbedId(Long embedId) {
            return (Create) addCreateParameter("embed_id", embedId);
        }

        public Create setHowtoId(Long howtoId) {
            return (Create) addCreateParameter("howto_id", howtoId);
        }

        @Override
        public Create setIp(String ip) {
            return (Create) super.setIp(ip);
        }

        /**
         * This and the next two setters add optional manufacturing order links. Each writes its
         * own snake_case key, and none is required.
         */
        public Create setManufacturingOrderCycleGroupId(Long manufacturingOrderCycleGroupId) {
            return (Create) addCreateParameter("manufacturing_order_cycle_group_id", manufacturingOrderCycleGroupId);
        }

        public Create setManufacturingOrderId(Long manufacturingOrderId) {
            return (Create) addCreateParameter("manufacturing_order_id", manufacturingOrderId);
        }

        public Create setManufacturingOrderRevisionId(Long manufacturingOrderRevisionId) {
            return (Create) addCreateParameter("manufacturing_order_revision_id", manufacturingOrderRevisionId);
        }

        /**
         * Free-form string stored under "page_ref", not checked here.
         */
        public Create setPageRef(String pageRef) {
            return (Create) addCreateParameter("page_ref", pageRef);
        }

        public Create setParentId(Long parentId) {
            return (Create) addCreateParameter("parent_id", parentId);
        }

        /**
         * The status is a plain string with no allowed values enforced in this class.
         */
        public Create setStatus(String status) {
            return (Create) addCreateParameter("status", status);
        }

        public Create setText(String text) {
            return (Create) addCreateParameter("text", text);
        }

        @Override
        public Create setUserSession(User user) {
            return (Create) super.setUserSession(user);
        }

        /**
         * The workflow session cycle and workflow session each have a separate optional key.
         */
        public Create setWorkflowSessionCycleId(Long workflowSessionCycleId) {
            return (Create) addCreateParameter("workflow_session_cycle_id", workflowSessionCycleId);
        }

        public Create setWorkflowSessionId(Long workflowSessionId) {
            return (Create) addCreateParameter("workflow_session_id", workflowSessionId);
        }
    }

    /**
     * Has no required fields, unlike BlogPostCommentService.Find, which requires postId. An empty
     * find sends only the base request's parameters.
     */
    public class Find extends PeoplbrainFindRequest<Comment> {
        public Find() {
            super(getPeoplbrainClient(), SERVICE_NAME, Comment.class);
        }

        /**
         * Filter setters write through addFindParameter, using the same snake_case keys as Create:
         * "anomaly", "diapo_id" and "howto_id".
         */
        public Find setAnomaly(Boolean anomaly) {
            return (Find) addFindParameter("anomaly", anomaly);
        }

        /**
         * Overrides only cast the base result so chained calls keep returning Find.
         */
        @Override
        public Find setCount(Boolean count) {
            return (Find) super.setCount(count);
        }

        public Find setDiapoId(Long diapoId) {
            return (Find) addFindParameter("diapo_id", diapoId);
        }

        public Find setHowtoId(Long howtoId) {
            return (Find) addFindParameter("howto_id", howtoId);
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

        /**
         * Filter key "publication_status". Create has no matching setter.
         */
        public Find setPublicationStatus(String publicationStatus) {
            return (Find) addFindParameter("publication_status", publicationStatus);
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
}
