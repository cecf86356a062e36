/*
 * Builds the four standard requests of the "visibility" service: Delete by id, Find, Get, and Set
 * for create or update, all typed to Visibility. Each inner request takes the enclosing service's
 * client and SERVICE_NAME. Only Delete and Set declare sessionId as required; Find and Get add
 * nothing of their own.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.Visibility;

public class VisibilityService extends AbstractPeoplbrainService {
    public static final String SERVICE_NAME = "visibility";

    public VisibilityService(PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }

    /**
     * This is used to delete a Visibility.
     * @param id id of the Visibility
     * @return Delete
     */
    public VisibilityService.Delete delete(Long id) {
        return new VisibilityService.Delete(id);
    }

    public class Delete extends PeoplbrainDeleteRequest<Visibility> {
        public Delete(Long id) {
            // The id travels to the base delete request, while the session id is left to the
            // caller and only declared required.
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    Visibility.class,
                    id
            );
            addRequiredFields("sessionId");
        }
    }

    /**
     * This is used to find the list of Visibility.
     * @return Find
     */
    public VisibilityService.Find find() {
        return new VisibilityService.Find();
    }

    public class Find extends PeoplbrainFindRequest<Visibility> {
        /**
         * No filters are defined here, unlike SubscriptionService.Find.
         */
        public Find() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    Visibility.class
            );
        }
    }

    /**
     * View a Visibility.
     * @return Get
     */
    public VisibilityService.Get get() {
        return new VisibilityService.Get();
    }

    public class Get extends PeoplbrainGetRequest<Visibility> {
        public Get() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    Visibility.class
            );
        }
    }

    /**
     * This is used to create or update a Visibility.
     * @param model Visibility
     * @return Set
     */
    public VisibilityService.Set set(Visibility model) {
        return new VisibilityService.Set(model);
    }

    public class Set extends PeoplbrainSetRequest<Visibility> {
        public Set(Visibility model) {
            // The model is passed whole to the base set request; no model fields are declared
            // required, only the session.
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    Visibility.class,
                    model
            );
            addRequiredFields("sessionId");
        }
    }
}
