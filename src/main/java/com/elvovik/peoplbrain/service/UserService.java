/*
 * Builds every request the "user" service accepts: account lifecycle (create, active, set,
 * delete), sign-in and sign-out (connect, renew, disconnect), lookups (get, find), secondary
 * passwords, follow and unfollow, timezone, QR-code and remote expert rooms and tokens. Each
 * request is a non-static inner class that passes the enclosing service's client, SERVICE_NAME and
 * a method name to its base request, then declares in its constructor the fields it needs. Setters
 * delegate to the inherited set or to base-class helpers and cast the result back to their own
 * type, so callers chain them on the object the factory method returns. A static helper hashes
 * passwords.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.bean.UserSearch;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSearchRequest;
import com.elvovik.peoplbrain.model.AuthQrCode;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.model.remote.RemoteExpert;
import com.elvovik.peoplbrain.util.AlgoUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * The User service is used to manage the accounts of your applications users.
 * Most calls identify the user by a session ID.
 */
public class UserService extends AbstractPeoplbrainService {

    /**
     * Every request in this class sends this as its service name; the method name given to each
     * base constructor selects the operation.
     */
    public static final String SERVICE_NAME = "user";

    public UserService(PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }

    //
    //          P U B L I C    M E T H O D S
    //

    public static String encryptPassword(String value) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Encodes the string as UTF-8 and passes the bytes to AlgoUtils.sha1ToString, returning
        // its result; a null value throws NullPointerException at getBytes.
        // UnsupportedEncodingException is declared because getBytes with a charset name requires
        // it, although UTF-8 is always available in Java.
        return AlgoUtils.sha1ToString(value.getBytes("UTF-8"));
    }

    /**
     * Verify a User's email address.
     * @param id User id
     * @param validationToken User.validationToken
     * @return Active
     */
    public UserService.Active active(Long id, String validationToken) {
        return new UserService.Active(id, validationToken);
    }
    public class Active extends PeoplbrainModelRequest<User> {
        public Active(Long id, String validationToken) {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "active",
                    User.class
            );
            // The constructor arguments go through the same setters callers use, so both keys are
            // populated from the start and are also declared required.
            setId(id);
            setValidationToken(validationToken);
            addRequiredFields(
                    "id",
                    "validationToken"
            );
        }
        public UserService.Active setId(Long id) {
            return (UserService.Active) set("id", id);
        }
        @Override
        public UserService.Active setIp(String ip) {
            // Overridden only to narrow the return type to Active; the behaviour is the base
            // class's.
            return (UserService.Active) super.setIp(ip);
        }
        @Override
        public UserService.Active setUserSession(User userSession) {
            return (UserService.Active) super.setUserSession(userSession);
        }
        public UserService.Active setValidationToken(String validationToken) {
            return (UserService.Active) set("validationToken", validationToken);
        }
    }

    /**
     * Change the secondary password for a User.
     * @return ChangeSecondaryPassword
     */
    public UserService.ChangeSecondaryPassword changeSecondaryPassword() {
        return new UserService.ChangeSecondaryPassword();
    }
    public class ChangeSecondaryPassword extends PeoplbrainModelRequest<User> {
        public ChangeSecondaryPassword() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "changeSecondaryPassword",
                    User.class
            );
            // Only the session is declared required; password and password2 are optional here.
            addRequiredFields("sessionId");
        }
        /**
         * password and password2 are sent under those names, and this class does not compare them.
         */
        public UserService.ChangeSecondaryPassword setPassword(String password) {
            return (UserService.ChangeSecondaryPassword) super.set("password", password);
        }
        public UserService.ChangeSecondaryPassword setPassword2(String password2) {
            return (UserService.ChangeSecondaryPassword) super.set("password2", password2);
        }
        public UserService.ChangeSecondaryPassword setSessionId(String sessionId) {
            // The session is passed as a plain string here, whereas Active, Create, Get, Follow,
            // UnFollow and Set also override setUserSession to take a User.
            return (UserService.ChangeSecondaryPassword) super.set("sessionId", sessionId);
        }
    }

    /**
     * Check the secondary password of a User.
     * @return CheckSecondaryPassword
     */
    public UserService.CheckSecondaryPassword checkSecondaryPassword() {
        return new UserService.CheckSecondaryPassword();
    }
    public class CheckSecondaryPassword extends PeoplbrainModelRequest<User> {
        public CheckSecondaryPassword() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "checkSecondaryPassword",
                    User.class
            );
            // As with ChangeSecondaryPassword, only the session id is declared required.
            addRequiredFields("sessionId");
        }
        public UserService.CheckSecondaryPassword setId(Long id) {
            // The user id is optional as far as this class declares.
            return (UserService.CheckSecondaryPassword) super.set("id", id);
        }
        public UserService.CheckSecondaryPassword setSecondaryPassword(String secondaryPassword) {
            // Both this and setSecondaryPasswordObject write the key "secondary-password",
            // hyphenated unlike the other keys; the Object overload accepts a non-string value for
            // the same parameter.
            return (UserService.CheckSecondaryPassword) super.set("secondary-password", secondaryPassword);
        }
        public UserService.CheckSecondaryPassword setSecondaryPasswordObject(Object secondaryPassword) {
            return (UserService.CheckSecondaryPassword) super.set("secondary-password", secondaryPassword);
        }
        public UserService.CheckSecondaryPassword setSessionId(String sessionId) {
            return (UserService.CheckSecondaryPassword) super.set("sessionId", sessionId);
        }
    }

    /**
     * This is used to authenticate a user.
     * @param type connection type
     * @return Connect
     */
    public UserService.Connect connect(String type) {
        return new UserService.Connect(type);
    }
    public class Connect extends PeoplbrainModelRequest<User> {
        public Connect(String type) {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "connect",
                    User.class
            );
            // type is the only required field and is filled from the constructor argument, such as
            // the "password" string that ConnectionType.NORMAL carries.
            addRequiredFields("type");
            setType(type);
        }

        /**
         * @param accessType Type of access the client app plans to make
         * @return Connect
         */
        public UserService.Connect setAccessType(String accessType) {
            // Sent as "access_type"; the keys of Connect are snake case or lower case, as in
            // "samlresponse", so the setter names do not match the names sent.
            return (UserService.Connect) set("access_type", accessType);
        }
        /**
         * encryptPassword is not called here; username and password are sent as given, so any
         * hashing is up to the caller.
         */
        public UserService.Connect setPassword(String password) {
            return (UserService.Connect) set("password", password);
        }
        public UserService.Connect setQRCodeToken(String value) {
            return (UserService.Connect) set("qrcode_token", value);
        }
        public UserService.Connect setSamlResponse(String samlResponse) {
            return (UserService.Connect) set("samlresponse", samlResponse);
        }
        public UserService.Connect setType(String type) {
            return (UserService.Connect) set("type", type);
        }
        /**
         * Takes an Object, so any value the base set accepts can be sent as "user_agent".
         */
        public UserService.Connect setUserAgent(Object userAgent) {
            return (UserService.Connect) set("user_agent", userAgent);
        }
        public UserService.Connect setUsername(String username) {
            return (UserService.Connect) set("username", username);
        }
    }

    /**
     * This is used to create a new User.
     * @param model User
     * @return Create
     */
    public UserService.Create create(User model) {
        return new UserService.Create(model);
    }
    public class Create extends PeoplbrainModelRequest<User> {
        public Create(User model) {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "create",
                    User.class
            );
            // The model's fields are merged in through addParameters before the required names are
            // declared, so a User lacking username, emailAddress or password does not meet the
            // requirements.
            setModel(model);
            addRequiredFields("username", "emailAddress", "password");
        }
        public UserService.Create setActive(Boolean active) {
            // Sends the activation flag as "active" alongside the model's own parameters.
            return (UserService.Create) set("active", active);
        }
        @Override
        public UserService.Create setIp(String ip) {
            return (UserService.Create) super.setIp(ip);
        }
        public UserService.Create setModel(User model) {
            // Returns the result of addParameters cast to Create, so model-based setup chains with
            // the other setters.
            return (UserService.Create) addParameters(model);
        }
        @Override
        public UserService.Create setUserSession(User userSession) {
            return (UserService.Create) super.setUserSession(userSession);
        }
    }

    /**
     * Delete a User.
     * @param id User id
     * @return Delete
     */
    public UserService.Delete delete(Long id) {
        return new UserService.Delete(id);
    }
    public class Delete extends PeoplbrainDeleteRequest<User> {
        public Delete(Long id) {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    User.class,
                    id
            );
            // As with the other delete requests, the id goes to the base class and only sessionId
            // is declared required.
            addRequiredFields("sessionId");
        }
    }

    /**
     * This is used to log out a user.
     * @param user User
     * @return Disconnect
     */
    public UserService.Disconnect disconnect(User user) {
        return new UserService.Disconnect(user);
    }
    /**
     * Disconnect is the only request here built on PeoplbrainCollectionRequest instead of a model,
     * search or delete request.
     */
    public class Disconnect extends PeoplbrainCollectionRequest<User> {
        public Disconnect(User user) {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "disconnect",
                    User.class
            );
            addRequiredFields("sessionId");
            // The required field is declared first, then the session of the User given to
            // disconnect is applied.
            setUserSession(user);
        }
    }

    /**
     * Search through a list of users.
     * @return Find
     */
    public UserService.Find find() {
        return new UserService.Find();
    }
    /**
     * The second type parameter is UserSearch; blacklist and licence_remote_only go through
     * addSearchParameter, while limit and query use the base class's own setters.
     */
    public class Find extends PeoplbrainSearchRequest<User, UserSearch> {
        public Find() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    User.class
            );
        }

        public UserService.Find setBlackList(ArrayList<Integer> blacklist) {
            // The list of Integer values is sent unchanged under "blacklist".
            return (UserService.Find) super.addSearchParameter("blacklist", blacklist);
        }
        public UserService.Find setLicenceRemoteOnly(boolean licence_remote_only) {
            // The primitive boolean is boxed when passed, so once this setter is called the filter
            // carries true or false, never null.
            return (UserService.Find) super.addSearchParameter("licence_remote_only", licence_remote_only);
        }
        /**
         * setLimit, setQuery and setUserSession are overridden only to narrow the return type to
         * Find so they chain with the filters above.
         */
        @Override
        public UserService.Find setLimit(Integer limit) {
            return (UserService.Find) super.setLimit(limit);
        }
        @Override
        public UserService.Find setQuery(String query) {
            return (UserService.Find) super.setQuery(query);
        }
        @Override
        public UserService.Find setUserSession(User userSession) {
            return (UserService.Find) super.setUserSession(userSession);
        }
    }

    /**
     * View an account associated with a User.
     * @return Get
     */
    public UserService.Get get() {
        return new UserService.Get();
    }
    public class Get extends PeoplbrainModelRequest<User> {
        /**
         * No field is declared required, so a Get can be built with id, username, both or neither;
         * which one takes effect is not decided in this class.
         */
        public Get() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "get",
                    User.class
            );
        }
        public UserService.Get setId(Long id) {
            return (UserService.Get) set("id", id);
        }
        @Override
        public UserService.Get setIp(String ip) {
            return (UserService.Get) super.setIp(ip);
        }
        @Override
        public UserService.Get setUserSession(User userSession) {
            return (UserService.Get) super.setUserSession(userSession);
        }
        public UserService.Get setUsername(String username) {
            return (UserService.Get) set("username", username);
        }
    }

    /**
     * Generate an authentication QR code.
     * @return Qrcode
     */
    public UserService.Qrcode generateQRCode() {
        return new UserService.Qrcode();
    }
    public class Qrcode extends PeoplbrainModelRequest<AuthQrCode> {
        /**
         * Returns an AuthQrCode instead of a User; the factory method is named generateQRCode
         * while the method name sent is "qrcode".
         */
        public Qrcode() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "qrcode",
                    AuthQrCode.class
            );
            addRequiredFields("sessionId");
        }
        public UserService.Qrcode setSessionId(String sessionId) {
            // The session id is the only required field and is supplied as a plain string.
            return (UserService.Qrcode) super.set("sessionId", sessionId);
        }
    }

    /**
     * Follow a User.
     * @return Follow
     */
    public UserService.Follow follow(User user) {
        return new UserService.Follow(user);
    }
    public class Follow extends PeoplbrainModelRequest<User> {
        public Follow(User user) {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "follow",
                    User.class
            );
            // The given user's session is applied first, then sessionId is declared required; the
            // target is named separately with setId or setUsername.
            setUserSession(user);
            addRequiredFields("sessionId");
        }
        public UserService.Follow setId(Long id) {
            return (UserService.Follow) set("id", id);
        }
        @Override
        public UserService.Follow setIp(String ip) {
            return (UserService.Follow) super.setIp(ip);
        }
        @Override
        public UserService.Follow setUserSession(User userSession) {
            return (UserService.Follow) super.setUserSession(userSession);
        }
        public UserService.Follow setUsername(String username) {
            return (UserService.Follow) set("username", username);
        }
    }

    /**
     * UnFollow a User.
     * @return UnFollow
     */
    public UserService.UnFollow unfollow(User user) {
        return new UserService.UnFollow(user);
    }
    public class UnFollow extends PeoplbrainModelRequest<User> {
        public UnFollow(User user) {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "unfollow",
                    User.class
            );
            // Mirrors Follow step for step, differing only in the "unfollow" method name.
            setUserSession(user);
            addRequiredFields("sessionId");
        }
        public UserService.UnFollow setId(Long id) {
            return (UserService.UnFollow) set("id", id);
        }
        @Override
        public UserService.UnFollow setIp(String ip) {
            return (UserService.UnFollow) super.setIp(ip);
        }
        @Override
        public UserService.UnFollow setUserSession(User userSession) {
            return (UserService.UnFollow) super.setUserSession(userSession);
        }
        public UserService.UnFollow setUsername(String username) {
            return (UserService.UnFollow) set("username", username);
        }
    }

    /**
     * This is used to create or update a User.
     * @param model User
     * @return Set
     */
    public UserService.Set set(User model) {
        return new UserService.Set(model);
    }
    public class Set extends PeoplbrainModelRequest<User> {
        public Set(User model) {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "set",
                    User.class
            );
            // Unlike Create, no required fields are declared, so an update carries only what the
            // model and later setters add.
            setModel(model);
        }
        /**
         * Overridden so that set called on this request returns Set, letting arbitrary extra
         * parameters be chained with the typed setters.
         */
        @Override
        public Set set(String name, Object value) {
            return (Set) super.set(name, value);
        }
        @Override
        public Set setIp(String ip) {
            return (Set) super.setIp(ip);
        }
        public Set setModel(User model) {
            // Same approach as Create.setModel: the model goes through addParameters and the
            // result is cast back to Set.
            return (Set) addParameters(model);
        }
        @Override
        public Set setUserSession(User userSession) {
            return (Set) super.setUserSession(userSession);
        }
    }

    /**
     * Set the timezone for a User.
     * @return SetTimezone
     */
    public UserService.SetTimezone setTimezone() {
        return new UserService.SetTimezone();
    }
    public class SetTimezone extends PeoplbrainModelRequest<User> {
        public SetTimezone() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "setTimezone",
                    User.class
            );
            // Both the session and "timezone_id" are declared required.
            addRequiredFields("sessionId", "timezone_id");
        }
        public UserService.SetTimezone setSessionId(String sessionId) {
            return (UserService.SetTimezone) super.set("sessionId", sessionId);
        }
        public UserService.SetTimezone setTimezoneId(Integer timezoneId) {
            // The timezone key is snake case while the session key is camel case, matching the
            // names required in the constructor.
            return (UserService.SetTimezone) super.set("timezone_id", timezoneId);
        }
    }

    /**
     * This is used when a User needs to create a remote expert room.
     * @return RemoteCreateRoom
     */
    public UserService.RemoteCreateRoom remoteCreateRoom() {
        return new UserService.RemoteCreateRoom();
    }
    public class RemoteCreateRoom extends PeoplbrainModelRequest<RemoteExpert> {
        public RemoteCreateRoom() {
            // No fields are declared required, and the method sent is "remoteExpertCreateRoom",
            // not the class name.
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "remoteExpertCreateRoom",
                    RemoteExpert.class
            );
        }

        /**
         * @param groups ArrayList<Integer>
         * @return RemoteCreateRoom
         */
        public UserService.RemoteCreateRoom setGroups(ArrayList<Integer> groups) {
            // groups and users are both sent as lists of Integer values, under "groups" and
            // "users".
            return (UserService.RemoteCreateRoom) set("groups", groups);
        }

        /**
         * @param type room type
         * @return RemoteCreateRoom
         */
        public UserService.RemoteCreateRoom setType(String type) {
            // The room type is sent under "type" without any check on its value in this class.
            return (UserService.RemoteCreateRoom) set("type", type);
        }

        /**
         * @param users ArrayList<Integer>
         * @return RemoteCreateRoom
         */
        public UserService.RemoteCreateRoom setUsers(ArrayList<Integer> users) {
            return (UserService.RemoteCreateRoom) set("users", users);
        }
    }

    /**
     * Request a remote expert token.
     * @return RemoteExpertToken
     */
    public RemoteExpertToken remoteExpertToken() {
        return new RemoteExpertToken();
    }
    public class RemoteExpertToken extends PeoplbrainModelRequest<RemoteExpert> {
        public RemoteExpertToken() {
            // Uses the "remoteExpertToken" method and returns a RemoteExpert, the same result type
            // as RemoteCreateRoom; no fields are declared required.
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "remoteExpertToken",
                    RemoteExpert.class
            );
        }
        public RemoteExpertToken setOwner(String owner) {
            return (RemoteExpertToken) super.set("owner", owner);
        }
        public RemoteExpertToken setRoomId(String roomId) {
            // The room id is sent under the key "id", not "roomId".
            return (RemoteExpertToken) super.set("id", roomId);
        }
        public RemoteExpertToken setSessionId(String sessionId) {
            // Every setter here, including this one, sends a plain string; no session is taken
            // from a User object.
            return (RemoteExpertToken) super.set("sessionId", sessionId);
        }
        public RemoteExpertToken setType(String type) {
            return (RemoteExpertToken) super.set("type", type);
        }
        public RemoteExpertToken setUsername(String username) {
            return (RemoteExpertToken) super.set("username", username);
        }
    }

    /**
     * Renew a User's connection.
     * @return Renew
     */
    public UserService.Renew renew() {
        return new UserService.Renew();
    }
    public class Renew extends PeoplbrainModelRequest<User> {
        public Renew() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "renew",
                    User.class
            );
            // Only refresh_token is declared required, so renewal does not declare a session id.
            addRequiredFields("refresh_token");
        }

        public UserService.Renew setRefreshToken(String refreshToken) {
            // The token is sent under the same snake-case name that the constructor declares
            // required.
            return (UserService.Renew) super.set("refresh_token", refreshToken);
        }
    }

    /**
     * Pairs each connection kind with the string sent for it; getValue returns that string, so
     * NORMAL gives "password" and FACEBOOK gives "facebook".
     */
    public enum ConnectionType {
        NORMAL("password"),
        FACEBOOK("facebook");

        /**
         * Package-private and final, set once by the constructor.
         */
        final String value;

        ConnectionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
