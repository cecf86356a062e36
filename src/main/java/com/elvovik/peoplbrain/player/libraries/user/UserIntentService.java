/*
 * Runs user-related server requests described by an incoming Intent and reports each outcome
 * through LocalBroadcastManager. onHandleIntent first broadcasts ACTION_USER_LAUNCHED. It then
 * calls handleIntent, which copies the recognised extras into instance fields, builds a
 * UserService from the shared client session, and dispatches on the EXTRA_ACTION string to one
 * worker method. Each worker builds a UserService request from those fields, executes it, and
 * broadcasts either a result intent or an error intent that carries the caught exception. A field
 * is overwritten only when the current intent carries its extra, so values from an earlier intent
 * stay in place while the same instance lives.
 */
package com.elvovik.peoplbrain.player.libraries.user;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.bean.UserSearch;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.AuthQrCode;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.model.remote.RemoteExpert;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.elvovik.peoplbrain.service.UserService;

import java.util.ArrayList;

public class UserIntentService extends IntentErrorHandlerService {

    /**
     * Request actions are read from the EXTRA_ACTION extra, not from Intent.getAction().
     * ACTION_USER_CHECK_PASSWORD, ACTION_USER_CHANGE_PASSWORD and ACTION_USER_SET_TIMEZONE below
     * serve both as request values and as the action of the matching result broadcast.
     */
    public static final String ACTION_FIND = "action.find";
    /**
     * Used only as the broadcast action in broadcastFind, although it sits among the request
     * constants.
     */
    public static final String ACTION_USER_FIND = "ACTION.USER.FIND";
    public static final String ACTION_GENERATE = "action.generate";
    public static final String ACTION_REMOTE_TOKEN = "action.remote.token";
    public static final String ACTION_REMOTE_CREATE_ROOM = "action.remote.create.room";

    /**
     * Actions of the broadcasts sent back to receivers. The two *_ERROR variants carry failures
     * from changePassword and setTimezone, while every other worker reports failures under
     * ACTION_USER_ERROR.
     */
    public static final String ACTION_USER_GENERATE = "ACTION.USER.GENERATE";
    public static final String ACTION_USER_ERROR = "ACTION.USER.ERROR";
    public static final String ACTION_USER_REMOTE_EXPERT = "ACTION.USER.REMOTE.EXPERT";
    public static final String ACTION_USER_CHECK_PASSWORD = "ACTION.USER.CHECK.PASSWORD";
    public static final String ACTION_USER_CHANGE_PASSWORD = "ACTION.USER.CHANGE.PASSWORD";
    public static final String ACTION_USER_CHANGE_PASSWORD_ERROR = "ACTION.USER.CHANGE.PASSWORD.ERROR";
    public static final String ACTION_USER_REMOTE_CREATE_ROOM = "ACTION.USER.REMOTE.CREATE.ROOM";
    public static final String ACTION_USER_LAUNCHED = "ACTION.USER.LAUNCHED";
    public static final String ACTION_USER_SET_TIMEZONE = "ACTION.USER.SET.TIMEZONE";
    public static final String ACTION_USER_SET_TIMEZONE_ERROR = "ACTION.USER.SET.TIMEZONE.ERROR";

    /**
     * Keys on outgoing broadcasts. EXTRA_USER_OBJECT holds a User, a collection of users or an
     * AuthQrCode, depending on the action. EXTRA_USER_ERRORS holds the exception object itself.
     */
    public static final String EXTRA_USER_OBJECT = "EXTRA.USER.OBJECT";
    public static final String EXTRA_USER_ERRORS = "EXTRA.USER.ERRORS";
    public static final String EXTRA_REMOTE_EXPERT_OBJECT = "EXTRA.REMOTE.EXPERT.OBJECT";

    /**
     * Incoming extra keys; handleIntent copies each one it finds into the matching field before
     * dispatching.
     */
    public static final String EXTRA_TYPE = "extra.user.type";
    public static final String EXTRA_OWNER = "extra.user.owner";
    public static final String EXTRA_USERNAME = "extra.user.username";
    public static final String EXTRA_ROOM_ID = "extra.user.room.id";

    public static final String EXTRA_QUERY = "extra.user.query";
    public static final String EXTRA_SESSION = "extra.user.session";
    public static final String EXTRA_ID = "extra.user.id";
    public static final String EXTRA_PASSWORD = "extra.user.password";
    public static final String EXTRA_PASSWORD2 = "extra.user.password2";
    public static final String EXTRA_LIMIT = "extra.user.limit";

    public static final String SERVICE_NAME = "UserIntentService";
    public static final String EXTRA_ANONYMOUS = "extra.user.isAnonymousMode";
    public static final String EXTRA_ACTION = "extra.user.action";
    public static final String EXTRA_BLACK_LIST = "extra.user.black.list";
    public static final String EXTRA_USERS = "extra.user.users.list";
    public static final String EXTRA_GROUPS = "extra.user.groups.list";
    public static final String EXTRA_LICENCE_REMOTE_ONLY = "extra.licence.remote.only";
    public static final String EXTRA_TIMEZONE_ID = "extra.user.timezone.id";


    /**
     * Returned from onBind. LocalBinder declares no methods, so a bound client gets only a plain
     * Binder and no access to this service.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Page size used by find until an intent carries EXTRA_LIMIT; after that the new value stays
     * for later intents on this instance.
     */
    private int limit = 20;
    private String query;
    private String session;
    private long userId;
    private String password;
    private String password2Field;

    /**
     * When true, remoteToken sends a null user session and takes the username only from
     * EXTRA_USERNAME.
     */
    private boolean anonymousMode;
    private String username;
    /**
     * Null means the extra was never received; the workers then skip the matching request setter
     * instead of passing an empty list.
     */
    private ArrayList<Integer> blackList = null;
    private ArrayList<Integer> users = null;
    private ArrayList<Integer> groups = null;
    /**
     * Boxed so that null can mean "not supplied"; find calls setLicenceRemoteOnly only when it is
     * non-null.
     */
    private Boolean licenceRemoteOnly = null;

    private int timezoneId;
    private String roomId = null;

    /**
     * SERVICE_NAME is passed to the superclass and is also used as the log tag throughout.
     */
    public UserIntentService() {
        super(SERVICE_NAME);
    }

    public UserIntentService(String name) {
        super(name);
    }

    private class LocalBinder extends Binder {

    }

    /**
     * Rebuilt in handleIntent for every intent that has extras, before the switch runs, so each
     * worker reached through the switch finds it set.
     */
    private UserService userService;
    private String type;
    private String owner;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The order matters. Superclass handling runs first, then the launched broadcast, then the
     * work, so listeners see ACTION_USER_LAUNCHED before any result or error for this intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        broadcastLaunched();


        handleIntent(intent);

    }

    /**
     * Requests a remote-expert token. An explicit EXTRA_USERNAME wins. Otherwise, outside
     * anonymous mode, the session user's username is used; in anonymous mode with no username
     * extra, no username is set. Example: anonymousMode true with username "guest" sends a null
     * session and "guest".
     */
    private void remoteToken() {
        try {
            {
                UserService.RemoteExpertToken query = userService.remoteExpertToken();
                {
                    query.setOwner(owner);
                    query.setUserSession(anonymousMode ? null : PeoplbrainUserSession.getInstance().getUser(this));
                    query.setType(type);
                    if (username != null) {
                        query.setUsername(username);
                    } else if (!anonymousMode) {
                        query.setUsername(PeoplbrainUserSession.getInstance().getUser(this).getUsername());
                    }
                    if (roomId != null) {
                        query.setRoomId(roomId);
                    }
                }
                query.setCallbackParameterContext(this);
                RemoteExpert response = query.execute();
                {
                    broadcastRemoteExpert( response);
                }
            }
        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            broadcastError(e);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            broadcastError(e);
        }
    }


    /**
     * Copies extras, then dispatches. If the intent is null or has no extras, no worker runs and
     * nothing besides the earlier launched broadcast is sent.
     */
    private void handleIntent(Intent intent) {

        System.out.println("UserIntentService : starting..." + this);

        if (intent != null && intent.getExtras() != null) {

            if (intent.getExtras().containsKey(EXTRA_QUERY)) {
                query = intent.getExtras().getString(EXTRA_QUERY);
            }

            if (intent.getExtras().containsKey(EXTRA_SESSION)) {
                session = intent.getStringExtra(EXTRA_SESSION);
            }

            if (intent.getExtras().containsKey(EXTRA_ID)) {
                // The default 0 applies only when the key exists but holds no long.
                userId = intent.getLongExtra(EXTRA_ID, 0);
            }

            if (intent.getExtras().containsKey(EXTRA_PASSWORD)) {
                password = intent.getStringExtra(EXTRA_PASSWORD);
            }

            if (intent.getExtras().containsKey(EXTRA_PASSWORD2)) {
                    password2Field = intent.getStringExtra(EXTRA_PASSWORD2);
            }

            if (intent.getExtras().containsKey(EXTRA_TIMEZONE_ID)) {
                timezoneId = intent.getIntExtra(EXTRA_TIMEZONE_ID, 0);
            }

            if (intent.getExtras().containsKey(EXTRA_LIMIT)) {
                // Passing the current limit as the default keeps, for example, 20 when the key is
                // present but its value is not an int.
                limit = intent.getIntExtra(EXTRA_LIMIT, limit);
            }

            if (intent.getExtras().containsKey(EXTRA_TYPE)) {
                this.type = intent.getStringExtra(EXTRA_TYPE);
            }

            if (intent.getExtras().containsKey(EXTRA_OWNER)) {
                this.owner = intent.getStringExtra(EXTRA_OWNER);
            }

            if (intent.getExtras().containsKey(EXTRA_USERNAME)) {
                this.username = intent.getStringExtra(EXTRA_USERNAME);
            }

            if (intent.getExtras().containsKey(EXTRA_ROOM_ID)) {
                this.roomId = intent.getStringExtra(EXTRA_ROOM_ID);
            }

            if (intent.getExtras().containsKey(EXTRA_ANONYMOUS)) {
                this.anonymousMode = intent.getBooleanExtra(EXTRA_ANONYMOUS, false);
            }

            if (intent.getExtras().containsKey(EXTRA_BLACK_LIST)) {
                this.blackList = intent.getIntegerArrayListExtra(EXTRA_BLACK_LIST);
            }

            if (intent.getExtras().containsKey(EXTRA_USERS)) {
                this.users = intent.getIntegerArrayListExtra(EXTRA_USERS);
            }

            if (intent.getExtras().containsKey(EXTRA_GROUPS)) {
                this.groups = intent.getIntegerArrayListExtra(EXTRA_GROUPS);
            }

            if (intent.getExtras().containsKey(EXTRA_LICENCE_REMOTE_ONLY)) {
                this.licenceRemoteOnly = intent.getBooleanExtra(EXTRA_LICENCE_REMOTE_ONLY, false);
            }

            // Created before EXTRA_ACTION is checked, so an intent that has extras but no action
            // still builds a service object.
            userService = new UserService(PeoplbrainClientSession.getInstance().getClient(this));


            if (intent.getExtras().containsKey(EXTRA_ACTION)) {

                String action = intent.getExtras().getString(EXTRA_ACTION);
                if (action != null) {
                    // An action string that matches no case is ignored: no worker runs and nothing
                    // is broadcast.
                    switch (action) {

                        case ACTION_FIND:
                            Log.i(SERVICE_NAME, "ACTION_FIND");
                            find();
                            break;
                        case ACTION_GENERATE:
                            Log.i(SERVICE_NAME, "ACTION_GENERATE");
                            generate();
                            break;
                        case ACTION_USER_CHECK_PASSWORD:
                            Log.i(SERVICE_NAME, "ACTION_USER_CHECK_PASSWORD");
                            checkPassword();
                            break;
                        case ACTION_REMOTE_TOKEN:
                            Log.i(SERVICE_NAME, "ACTION_REMOTE_TOKEN");
                            remoteToken();
                            break;

                        case ACTION_USER_CHANGE_PASSWORD:
                            Log.i(SERVICE_NAME, "ACTION_USER_CHANGE_PASSWORD");
                            changePassword();
                            break;

                        case ACTION_REMOTE_CREATE_ROOM:
                            Log.i(SERVICE_NAME, "ACTION_REMOTE_CREATE_ROOM");
                            remoteCreateRoom();
                            break;

                        case ACTION_USER_SET_TIMEZONE:
                            Log.i(SERVICE_NAME, "ACTION_USER_SET_TIMEZONE");
                            setTimezone();
                            break;

                    }
                }
            }
        }
    }

    private void broadcastFind(PeoplbrainCollection<User> users) {

        Log.i(SERVICE_NAME, "find");
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_FIND);
        // The query is echoed so receivers can tell which search text the results belong to, for
        // example a late result for "ann" arriving after the user typed "anne".
        intent.putExtra(EXTRA_USER_OBJECT, users);
        intent.putExtra(EXTRA_QUERY, query);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastGenerate(AuthQrCode qrCode) {
        Log.i(SERVICE_NAME, "generate");
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_GENERATE);
        intent.putExtra(EXTRA_USER_OBJECT, qrCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastPasswordChecked(User user) {
        Log.i(SERVICE_NAME, "passwordChecked");
        Intent intent = new Intent();
        // Receivers get only the action; no extras are attached to this broadcast.
        intent.setAction(ACTION_USER_CHECK_PASSWORD);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastRemoteExpert(RemoteExpert remoteExpert) {
        Log.i(SERVICE_NAME, "ACTION_USER_REMOTE_EXPERT");
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_REMOTE_EXPERT);
        intent.putExtra(EXTRA_REMOTE_EXPERT_OBJECT, remoteExpert
        );
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Change-password failures use their own action, so listeners for ACTION_USER_ERROR do not
     * receive them.
     */
    private void broadcastChangePasswordError(Exception e) {
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_CHANGE_PASSWORD_ERROR);
        intent.putExtra(EXTRA_USER_ERRORS, e);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Creates a remote room for the logged-in session user. Groups, users and type are added only
     * when supplied. The response is broadcast as ACTION_USER_REMOTE_CREATE_ROOM under
     * EXTRA_REMOTE_EXPERT_OBJECT, the same key that remoteToken uses.
     */
    private void remoteCreateRoom() {
        try {
            UserService.RemoteCreateRoom query = userService.remoteCreateRoom();
            {
                query.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
                if (groups != null) {
                    query.setGroups(groups);
                }
                if (users != null) {
                    query.setUsers(users);
                }
                if (type != null) {
                    query.setType(type);
                }
            }
            query.setCallbackParameterContext(this);
            RemoteExpert response = query.execute();
            {
                broadcastRemoteCreateRoom( response);
            }
        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            broadcastError(e);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            broadcastError(e);
        }
    }

    private void broadcastChangePassword(User user) {
        Log.i(SERVICE_NAME, "passwordChecked");
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_CHANGE_PASSWORD);
        intent.putExtra(EXTRA_USER_OBJECT, user);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastRemoteCreateRoom(RemoteExpert remoteObject) {
        Log.i(SERVICE_NAME, "ACTION_USER_REMOTE_CREATE_ROOM");
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_REMOTE_CREATE_ROOM);
        intent.putExtra(EXTRA_REMOTE_EXPERT_OBJECT, remoteObject);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastTimezoneError(Exception e) {
        Log.i(SERVICE_NAME, "timezoneChangedError");
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_SET_TIMEZONE_ERROR);
        intent.putExtra(EXTRA_USER_ERRORS, e);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Verifies the secondary password for the EXTRA_SESSION id. A simple password takes priority.
     * The whole object from getSecondaryPasswordObject() is sent only when there is no simple
     * password and both its token and password are non-null. If neither case holds, the request
     * runs with only the session id.
     */
    private void checkPassword() {

        try {

            UserService.CheckSecondaryPassword checkPassword = userService.checkSecondaryPassword().setSessionId(session);
            if (getSecondaryPasswordObject() != null) {
                if (getSecondaryPasswordObject().getSimplePassword() != null) {
                    checkPassword.setSecondaryPassword(getSecondaryPasswordObject().getSimplePassword());
                } else if (getSecondaryPasswordObject().getToken() != null && getSecondaryPasswordObject().getPassword() != null) {
                    checkPassword.setSecondaryPasswordObject(getSecondaryPasswordObject());
                }
            }
            User user = checkPassword
                    .setCallbackParameterContext(this)
                    .execute();
            broadcastPasswordChecked(user);

        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            broadcastError(e);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            broadcastError(e);
        }
    }

    private void broadcastTimezoneChanged(User user) {
        Log.i(SERVICE_NAME, "timezoneChanged");
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_SET_TIMEZONE);
        intent.putExtra(EXTRA_USER_OBJECT, user);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastError(Exception e) {
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_ERROR);
        intent.putExtra(EXTRA_USER_ERRORS, e);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends password and password2Field exactly as received. Failures go to
     * ACTION_USER_CHANGE_PASSWORD_ERROR, not to ACTION_USER_ERROR.
     */
    private void changePassword() {

        try {

            User user = userService.changeSecondaryPassword().setSessionId(session)
                    .setPassword(password)
                    .setPassword2(password2Field)
                    .setCallbackParameterContext(this).execute();

            broadcastChangePassword(user);

        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            broadcastChangePasswordError(e);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            broadcastChangePasswordError(e);
        }
    }

    /**
     * The timezone id comes from EXTRA_TIMEZONE_ID, which is 0 if that extra was never received.
     * The session id and the user session both come from the current session user. Failures are
     * broadcast as ACTION_USER_SET_TIMEZONE_ERROR.
     */
    private void setTimezone() {

        try {
            User user = userService.setTimezone().setTimezoneId(timezoneId).setSessionId(PeoplbrainUserSession.getInstance().getUser(this).getSessionId()).setUserSession(PeoplbrainUserSession.getInstance().getUser(this)).setCallbackParameterContext(this).execute();

            broadcastTimezoneChanged(user);

        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            broadcastTimezoneError(e);


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            broadcastTimezoneError(e);
        }
    }

    /**
     * Searches users as the session user, using the current limit and query. The blacklist,
     * licence flag and neighbour search are added only when they are present or enabled.
     */
    private void find() {

        try {

            UserService.Find query = userService.find().setUserSession(PeoplbrainUserSession.getInstance().getUser(this)).setLimit(limit).setQuery(this.query);

            if (blackList != null) {
                query.setBlackList(blackList);
            }

            if (licenceRemoteOnly != null) {
                query.setLicenceRemoteOnly(licenceRemoteOnly);
            }

            // A UserSearch is attached only when the "user_neighbour" preference is true, so
            // setNeighbour always receives true here. When the preference is false, no search
            // object is sent.
            if (PeoplbrainSharedPreferences.getBoolean(getApplicationContext(), "user_neighbour")) {
                UserSearch search = new UserSearch();
                search.setNeighbour(PeoplbrainSharedPreferences.getBoolean(getApplicationContext(), "user_neighbour"));
                query.setSearch(search);
            }

            PeoplbrainCollection<User> user = query
                    .setCallbackParameterContext(this)
                    .execute();

            broadcastFind(user);

        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            broadcastError(e);


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            broadcastError(e);
        }
    }

    /**
     * Generates a QR code for the EXTRA_SESSION id. The AuthQrCode is broadcast under
     * EXTRA_USER_OBJECT with ACTION_USER_GENERATE.
     */
    private void generate() {

        try {

            AuthQrCode qrCode = userService.generateQRCode().setSessionId(session).setCallbackParameterContext(this)
                    .execute();

            broadcastGenerate(qrCode);

        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            broadcastError(e);


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            broadcastError(e);
        }
    }

    /**
     * Sent for every handled intent before any work starts, including intents whose action is then
     * ignored.
     */
    private void broadcastLaunched() {
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_LAUNCHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
