/*
 * Builds requests for the group service. Get and delete use the shared request classes, find uses
 * a search request typed with GroupSearch, and create, set, connect, disconnect, follow and
 * unfollow are model requests that name their action as a string next to the service name group.
 * Each factory method returns a new inner request that uses this service's client. Setters return
 * the request under its own type, so calls can be chained.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.bean.GroupSearch;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSearchRequest;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.User;

public class GroupService extends AbstractPeoplbrainService {

    public static final String SERVICE_NAME = "group";

    public GroupService(PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }

    /**
     * Connect and disconnect take both ids up front because their constructors list groupId and
     * userId as required.
     */
    public Connect connect(Long groupId, Long userId) {
        return new Connect(groupId, userId);
    }

    public Create create() {
        return new Create();
    }

    public Delete delete(Long id) {
        return new Delete(id);
    }

    public Disconnect disconnect(Long groupId, Long userId) {
        return new Disconnect(groupId, userId);
    }

    public Find find() {
        return new Find();
    }

    /**
     * Follow and unfollow need the acting user's session at creation; the group itself is chosen
     * later with setId or setSlug.
     */
    public Follow follow(User session) {
        return new Follow(session);
    }

    public Get get() {
        return new Get();
    }

    public Set set(Group group) {
        return new Set(group);
    }

    public UnFollow unfollow(User session) {
        return new UnFollow(session);
    }

    public class Create extends PeoplbrainModelRequest<Group> {

        public Create() {
            super(GroupService.this.getPeoplbrainClient(), SERVICE_NAME, "create", Group.class);
        }

        /**
         * Covariant override: the cast holds only while the superclass setter returns this same
         * request, and it keeps a chain started on Create typed as Create. The same pattern recurs
         * in every class here except Delete and Find.
         */
        @Override
        public Create setIp(String ip) {
            return (Create) super.setIp(ip);
        }

        @Override
        public Create setUserSession(User userSession) {
            return (Create) super.setUserSession(userSession);
        }
    }

    public class Delete extends PeoplbrainDeleteRequest<Group> {

        public Delete(Long serviceId) {
            super(GroupService.this.getPeoplbrainClient(), SERVICE_NAME, Group.class, serviceId);
        }
    }

    /**
     * Sends the action disconnect with groupId and userId taken from the constructor; sessionId is
     * required as well but is not set by this constructor.
     */
    public class Disconnect extends PeoplbrainModelRequest<Group> {

        public Disconnect(Long groupId, Long userId) {
            super(GroupService.this.getPeoplbrainClient(), SERVICE_NAME, "disconnect", Group.class);
            setGroupId(groupId);
            setUserId(userId);
            addRequiredFields("sessionId", "groupId", "userId");
        }

        /**
         * Writes under the key groupId, the same string the required-field list names, so the two
         * must stay spelled alike.
         */
        public Disconnect setGroupId(Long groupId) {
            return (Disconnect) set("groupId", groupId);
        }

        @Override
        public Disconnect setIp(String ip) {
            return (Disconnect) super.setIp(ip);
        }

        public Disconnect setUserId(Long userId) {
            return (Disconnect) set("userId", userId);
        }

        @Override
        public Disconnect setUserSession(User userSession) {
            return (Disconnect) super.setUserSession(userSession);
        }
    }

    /**
     * Search request typed with GroupSearch; setUserId adds its filter under user_id, whereas
     * Get.setUserId uses userId as a get parameter, so the two keys are not interchangeable.
     */
    public class Find extends PeoplbrainSearchRequest<Group, GroupSearch> {
        public Find() {
            super(GroupService.this.getPeoplbrainClient(), SERVICE_NAME, Group.class);
        }

        public Find setUserId(Long userId) {
            return (Find) addSearchParameter("user_id", userId);
        }
    }

    public class Follow extends PeoplbrainModelRequest<Group> {

        public Follow(User userSession) {
            super(GroupService.this.getPeoplbrainClient(), SERVICE_NAME, "follow", Group.class);
            // The session is applied before sessionId is marked required, so a Follow built
            // through follow() carries the session from the start.
            setUserSession(userSession);
            addRequiredFields("sessionId");
        }

        /**
         * setId and setSlug are two ways to name the target group; the constructor requires
         * neither.
         */
        public Follow setId(Long id) {
            return (Follow) set("id", id);
        }

        @Override
        public Follow setIp(String ip) {
            return (Follow) super.setIp(ip);
        }

        public Follow setSlug(String slug) {
            return (Follow) set("slug", slug);
        }

        @Override
        public Follow setUserSession(User userSession) {
            return (Follow) super.setUserSession(userSession);
        }
    }

    public class Get extends PeoplbrainGetRequest<Group> {

        public Get() {
            super(GroupService.this.getPeoplbrainClient(), SERVICE_NAME, Group.class);
        }

        /**
         * The admin flag and user id go in through addGetParameter, unlike Connect, which stores
         * its admin flag with set.
         */
        public Get setAdmin(Boolean admin) {
            return (Get) addGetParameter("admin", admin);
        }

        @Override
        public Get setId(Long serviceId) {
            return (Get) super.setId(serviceId);
        }

        /**
         * The array form targets several groups in one request; both setId variants only narrow
         * the base method's return type.
         */
        @Override
        public Get setId(Long[] serviceIds) {
            return (Get) super.setId(serviceIds);
        }

        @Override
        public Get setIp(String ip) {
            return (Get) super.setIp(ip);
        }

        @Override
        public Get setSlug(String source) {
            return (Get) super.setSlug(source);
        }

        public Get setUserId(Long userId) {
            return (Get) addGetParameter("userId", userId);
        }

        @Override
        public Get setUserSession(User userSession) {
            return (Get) super.setUserSession(userSession);
        }
    }

    public class Set extends PeoplbrainModelRequest<Group> {

        public Set(Group group) {
            super(GroupService.this.getPeoplbrainClient(), SERVICE_NAME, "set", Group.class);
            // The constructor routes the group through setModel, which hands it to addParameters;
            // unlike the other model requests, Set lists no required fields.
            setModel(group);
        }

        @Override
        public Set setIp(String ip) {
            return (Set) super.setIp(ip);
        }

        public Set setModel(Group group) {
            return (Set) addParameters(group);
        }

        @Override
        public Set setUserSession(User userSession) {
            return (Set) super.setUserSession(userSession);
        }
    }

    public class UnFollow extends PeoplbrainModelRequest<Group> {

        public UnFollow(User userSession) {
            // Mirrors Follow with the action unfollow: the session is applied first, sessionId is
            // required, and the group is chosen by setId or setSlug.
            super(GroupService.this.getPeoplbrainClient(), SERVICE_NAME, "unfollow", Group.class);
            setUserSession(userSession);
            addRequiredFields("sessionId");
        }

        public UnFollow setId(Long id) {
            return (UnFollow) set("id", id);
        }

        @Override
        public UnFollow setIp(String ip) {
            return (UnFollow) super.setIp(ip);
        }

        public UnFollow setSlug(String slug) {
            return (UnFollow) set("slug", slug);
        }

        @Override
        public UnFollow setUserSession(User userSession) {
            return (UnFollow) super.setUserSession(userSession);
        }
    }

    public class Connect extends PeoplbrainModelRequest<Group> {

        public Connect(Long groupId, Long userId) {
            super(GroupService.this.getPeoplbrainClient(), SERVICE_NAME, "connect", Group.class);
            setGroupId(groupId);
            setUserId(userId);
            // groupId and userId are set from the arguments before being listed as required; admin
            // and create are optional values stored by the setters below.
            addRequiredFields("sessionId", "groupId", "userId");
        }

        public Connect setAdmin(Boolean admin) {
            return (Connect) set("admin", admin);
        }

        /**
         * Stored under the key create with set(), alongside the admin flag; neither is listed as
         * required.
         */
        public Connect setCreate(Boolean create) {
            return (Connect) set("create", create);
        }

        public Connect setGroupId(Long groupId) {
            return (Connect) set("groupId", groupId);
        }

        @Override
        public Connect setIp(String ip) {
            return (Connect) super.setIp(ip);
        }

        public Connect setUserId(Long userId) {
            return (Connect) set("userId", userId);
        }

        @Override
        public Connect setUserSession(User userSession) {
            return (Connect) super.setUserSession(userSession);
        }
    }
}
