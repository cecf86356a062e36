/*
 * Builds the four requests for the "subscription" service: delete by id, find filtered by user or
 * group, get, and create-or-update from a Subscription model. Every request is an inner class that
 * passes the enclosing service's client and SERVICE_NAME to its base request, and each setter
 * casts the inherited result back to its own type to keep chaining. The Delete and Set
 * constructors declare which fields the request must carry.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.Subscription;
import com.elvovik.peoplbrain.model.User;

public class SubscriptionService extends AbstractPeoplbrainService {
    /**
     * Shared by all four requests, so changing it moves every subscription call to another service
     * name.
     */
    public static final String SERVICE_NAME = "subscription";

    public SubscriptionService(PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }

    /**
     * Delete a Subscription with a primary key.
     * @param subscriptionId id of the Subscription
     * @return Delete
     */
    public SubscriptionService.Delete delete(Long subscriptionId) {
        return new SubscriptionService.Delete(subscriptionId);
    }
    public class Delete extends PeoplbrainDeleteRequest<Subscription> {
        public Delete(Long subscriptionId) {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    Subscription.class,
                    subscriptionId
            );
            // Only sessionId is declared required; the subscription id goes to the base delete
            // request instead.
            addRequiredFields("sessionId");
        }
    }

    /**
     * Find subscriptions.
     * @return Find
     */
    public SubscriptionService.Find find() {
        return new SubscriptionService.Find();
    }
    public class Find extends PeoplbrainFindRequest<Subscription> {

        public Find() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    Subscription.class
            );
        }

        /**
         * @param account User
         * @return Find
         */
        public SubscriptionService.Find setAccount(User account) {
            // The filter key is "user", not "account", so the setter name and the parameter sent
            // differ.
            return (SubscriptionService.Find) super.addFindParameter("user", account);
        }

        /**
         * @param group A Group that the subscriptions belong to.
         * @return Find
         */
        public SubscriptionService.Find setGroup(Group group) {
            return (SubscriptionService.Find) super.addFindParameter("group", group);
        }
    }

    /**
     * View a subscription.
     * @return Get
     */
    public SubscriptionService.Get get() {
        return new SubscriptionService.Get();
    }
    public class Get extends PeoplbrainGetRequest<Subscription> {

        /**
         * Get adds no parameters or required fields of its own.
         */
        public Get() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    Subscription.class
            );
        }

    }

    /**
     * Create or update a subscription.
     * @param subscription Subscription.
     * @return Set
     */
    public SubscriptionService.Set set(Subscription subscription) {
        return new SubscriptionService.Set(subscription);
    }
    public class Set extends PeoplbrainSetRequest<Subscription> {
        public Set(Subscription subscription) {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    Subscription.class,
                    subscription
            );
            // The model is handed to the base set request and these six names are declared
            // required, so a Subscription lacking, for example, startDate or endDate, or a request
            // without a session id, does not meet the declared requirements.
            addRequiredFields(
                    "sessionId",
                    "name",
                    "value",
                    "key",
                    "startDate",
                    "endDate"
            );
        }
    }
}
