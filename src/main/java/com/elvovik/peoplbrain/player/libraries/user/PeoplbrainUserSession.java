/*
 * Keeps the signed-in user and their subscriptions and groups in one process-wide object, and
 * saves that whole object to the "USER_TAG" shared preferences as Base64 text of Java
 * serialization. Each connect method sends credentials through UserService; when the returned user
 * has a positive id, initSession fetches groups and subscriptions through UserSessionHandler,
 * registers a Firebase push token if Firebase is initialised, then saves. getUser serves the
 * in-memory user, then tries the saved copy, and otherwise hands back a placeholder with id 0, so
 * callers test id > 0 rather than null. As a token listener it re-saves after user token updates
 * and stores app access tokens in a separate preferences file; logout clears the user and offline
 * preferences and the fields.
 */
package com.elvovik.peoplbrain.player.libraries.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.client.PeoplbrainTokenListener;
import com.elvovik.peoplbrain.client.oauth2.AccessToken;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.Notification;
import com.elvovik.peoplbrain.model.Subscription;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.model.UserAgent;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.service.NotificationService;
import com.elvovik.peoplbrain.service.UserService;
import com.elvovik.peoplbrain.session.UserSessionHandler;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable because saveSession writes this whole object, so the user, subscription and group
 * objects it holds must serialize too; if they don't, the write throws, the error is only printed
 * and USER_OBJECT is not updated.
 */
public class PeoplbrainUserSession implements PeoplbrainTokenListener, Serializable {

    public static final String CONNECTION_TYPE_PASSWORD = "password";
    public static final String CONNECTION_TYPE_GOOGLE = "google";
    public static final String CONNECTION_TYPE_QRCODE = "qrcode";
    public static final String CONNECTION_TYPE_LDAP = "ldap";
    public static final String CONNECTION_TYPE_SAML = "saml";
    /**
     * Request codes passed to startActivityForResult by googleConnect and googleAccountSwitch; the
     * calling activity's onActivityResult must compare against these values.
     */
    public static final int RC_SIGN_IN = 3;
    public static final int RC_ACCOUNT_SWITCH = 4;

    /**
     * Eagerly created singleton; the copies deserialized in loadCurrentUser are separate instances
     * used only to pull their fields into this one.
     */
    private static PeoplbrainUserSession instance = new PeoplbrainUserSession();

    private User user = null;
    private PeoplbrainCollection<Subscription> subscriptions = null;
    private PeoplbrainCollection<Group> groups = null;

    private PeoplbrainUserSession() {
    }

    public static PeoplbrainUserSession getInstance() {
        return instance;
    }


    /**
     * Placeholder returned by getUser when nothing is stored: id 0 and empty session and refresh
     * token let callers read fields without null checks, and fail any id > 0 test.
     */
    private User createEmptyUser() {
        User user = new User();
        user.setId(0L);
        user.setSessionId("");
        user.setRefreshToken("");
        user.setExpiresIn(0L);
        return user;
    }


    @Override
    public void userTokenUpdate(Map<String, Object> callbackParameterContext, User user) {
        if(null != callbackParameterContext.get("context")) {
            if(null != user) {
                this.user = user;
            }

            saveSession((Context)callbackParameterContext.get("context"));
        }
    }

    @Override
    public void appTokenUpdate(Map<String, Object> callbackParameterContext, AccessToken accessToken) {
        try {
            Context context = (Context)callbackParameterContext.get("context");
            if(null != context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("peoplbrain_client_session", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(accessToken);
                oos.flush();
                String strObject = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                editor.putString("ACCESS_TOKEN_OBJECT", strObject);
                editor.apply();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Connects the user with the given connection type
     * (password, google, qrcode, ldap, saml).
     */
    public boolean connect(String password, String username, String connectionType, Context context) throws PeoplbrainException {

        boolean result = false;
        User user = new UserService(PeoplbrainClientSession.getInstance().getClient(context))
                .connect(connectionType)
                .setPassword(password)
                .setUserAgent(buildUserAgent(context))
                .setUsername(username)
                .setAccessType("offline")
                .setCallbackParameterContext(context).execute();

        // A user with id 0 or less leaves the session untouched and returns false; failures raised
        // by execute propagate as PeoplbrainException instead.
        if (user.getId() > 0) {
            initSession(user, context);
            result = true;
        }

        return result;
    }

    /**
     * Same flow as connect, but sends a QR code token in place of a password.
     */
    public boolean connectQRCode(String qrCodeToken, String username, String connectionType, Context context) throws PeoplbrainException {

        boolean result = false;
        User user = new UserService(PeoplbrainClientSession.getInstance().getClient(context))
                .connect(connectionType)
                .setQRCodeToken(qrCodeToken)
                .setUserAgent(buildUserAgent(context))
                .setUsername(username)
                .setAccessType("offline")
                .setCallbackParameterContext(context).execute();

        if (user.getId() > 0) {
            initSession(user, context);
            result = true;
        }

        return result;
    }

    /**
     * Same flow as connect with a SAML response and no username.
     */
    public boolean connectSaml(String samlTicket, String connectionType, Context context) throws PeoplbrainException {

        boolean result = false;
        User user = new UserService(PeoplbrainClientSession.getInstance().getClient(context))
                .connect(connectionType)
                .setSamlResponse(samlTicket)
                .setUserAgent(buildUserAgent(context))
                .setAccessType("offline")
                .setCallbackParameterContext(context).execute();

        if (user.getId() > 0) {
            initSession(user, context);
            result = true;
        }

        return result;
    }

    /**
     * The Google server auth code travels in the password field, with the connection type fixed to
     * google.
     */
    public boolean connectGoogle(String authCode, Context context) throws PeoplbrainException {

        boolean result = false;
        User user = new UserService(PeoplbrainClientSession.getInstance().getClient(context))
                .connect(CONNECTION_TYPE_GOOGLE)
                .setPassword(authCode)
                .setUserAgent(buildUserAgent(context))
                .setAccessType("offline")
                .setCallbackParameterContext(context).execute();

        if (user.getId() > 0) {
            initSession(user, context);
            result = true;
        }

        return result;
    }

    @SuppressLint("RestrictedApi")
    public static void googleConnect(FragmentActivity activity, String email) {

        activity.startActivityForResult(GoogleSignIn.getClient(
                activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"),
                                new Scope("https://www.googleapis.com/auth/drive.file"))
                        .setAccountName(email)
                        .requestServerAuthCode(activity.getResources().getString(R.string.google_server_id))
                        .requestEmail()
                        .build())
                .getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Opens the system account chooser limited to the "com.google" account type; any exception is
     * printed and no activity is started.
     */
    public static void googleAccountSwitch(FragmentActivity activity) {

        try {
            Intent googleIntent = AccountPicker.newChooseAccountIntent(null,
                    null, new String[]{"com.google"},
                    false, null, null, null, null);

            googleIntent.putExtra("overrideTheme", 1);
            googleIntent.putExtra("overrideCustomTheme", 0);

            activity.startActivityForResult(googleIntent, RC_ACCOUNT_SWITCH);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingFirebaseInstanceTokenRefresh")
    private void initSession(User user, Context context) throws PeoplbrainException {

        if (user.getId() > 0) {
            subscriptions = new PeoplbrainCollection<>();
            groups = new PeoplbrainCollection<>();

            UserSessionHandler sessionHandler = new UserSessionHandler();
            sessionHandler.setUser(user);

            sessionHandler.updateExternalData(PeoplbrainClientSession.getInstance().getClient(context), context);

            groups = sessionHandler.getGroups();
            subscriptions = sessionHandler.getSubscriptions();
            System.out.println("PEOPLBRAIN- USER IS NOW CONNECTED ");

            this.user = user;

            if (isFirebaseAvailable(context)) {
                // FirebaseInstanceId.getToken() returns null until a token exists; connectGCM then
                // skips registration and returns false.
                connectGCM(context, FirebaseInstanceId.getInstance().getToken());
            }

            saveSession(context);
        }
    }

    /**
     * Registers the push key with the server under the Google notification service for the current
     * user. Returns false without a call when the user, its session id or the key is null, and
     * true once execute returns; request failures propagate.
     */
    public boolean connectGCM(Context context, String gcmKey) throws PeoplbrainException {

        boolean result = false;

        if (user != null && user.getSessionId() != null && gcmKey != null) {
            new NotificationService(PeoplbrainClientSession.getInstance().getClient(context))
                    .register()
                    .setUserSession(user)
                    .setService(Notification.Services.GOOGLE.getValue())
                    .setRegisterId(gcmKey)
                    .setCallbackParameterContext(context).execute();

            result = true;
        }

        return result;
    }

    /**
     * Requires this.user to be non-null, since its id is read for the offline sync below. The user
     * file gets the serialized session and a CREATED_AT timestamp in one apply, after the sync has
     * been scheduled.
     */
    private void saveSession(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("USER_TAG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            oos.flush();
            String strObject = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            editor.putString("USER_OBJECT", strObject);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        // A fresh intent carries the client session cookie to the offline sync, which receives a
        // download action for this user's id.
        Intent intent = new Intent();
        PeoplbrainClientSession.getInstance().insertCookieInIntent(intent);

        SyncOffline.getInstance().set(context, user, user.getId(), OfflineDatabase.ActionType.DOWNLOAD.getValue(), 0L, true, intent);

        // Save time in epoch milliseconds; it is written even when serialization failed and
        // USER_OBJECT was left unchanged.
        editor.putLong("CREATED_AT", Calendar.getInstance().getTimeInMillis());
        editor.apply();

        System.out.println("PEOPLBRAIN- SHARED PREFERENCE UPDATED ");
    }

    /**
     * Fills the Android SDK level, app version code and name, device model and manufacturer (as
     * brand); a null context, missing package manager or unknown package leaves the two version
     * fields unset.
     */
    private UserAgent buildUserAgent(Context context) {

        UserAgent userAgent = new UserAgent();
        userAgent.setVersionAndroid(Build.VERSION.SDK_INT);
        if (null != context) {
            PackageManager packageManager = context.getPackageManager();
            if (null != packageManager) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    userAgent.setVersionCode(packageInfo.versionCode);
                    userAgent.setVersionName(packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        userAgent.setModel(Build.MODEL);
        userAgent.setBrand(Build.MANUFACTURER);

        return userAgent;
    }

    public PeoplbrainCollection<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public PeoplbrainCollection<Group> getGroups() {
        return groups;
    }

    /**
     * Get the local connected user
     *
     * @return the connected user, or an empty user when none is stored
     */
    public User getUser(Context context) {

        // Storage is read only while the field is null, so after the first successful load later
        // calls return the cached user directly.
        if (user != null) {
            return user;
        }

        if (context != null) {
            loadCurrentUser(context);
        }

        // The placeholder is neither stored nor saved, so each later call tries loading again.
        return user == null ? createEmptyUser() : user;
    }

    /**
     * Refreshes the stored user session and saves it when still valid.
     */
    public void handleUserSession(boolean needAuToken, Context context) throws PeoplbrainException {

        UserSessionHandler sessionHandler = new UserSessionHandler();

        // May be the id-0 placeholder with an empty refresh token when nothing is stored.
        User savedUser = getUser(context);

        Map<String, Object> callbackParameterContext = new HashMap<>();
        callbackParameterContext.put("context", context);

        // Missing expiry and token creation time are sent as 0 rather than null.
        int result = sessionHandler.handleSession(
                PeoplbrainClientSession.getInstance().getClient(context),
                savedUser,
                savedUser.getId(),
                savedUser.getRefreshToken(),
                needAuToken,
                savedUser.getExpiresIn() != null ? savedUser.getExpiresIn() : 0L,
                savedUser.getTokenCreatedAt() != null ? savedUser.getTokenCreatedAt().getTime() : 0L,
                callbackParameterContext);

        // Fields are replaced unless the handler returned 1 with no user: result 1 with a user, or
        // any other result, takes over the handler's user, which may be null, and its
        // subscriptions; groups are replaced only when the handler has some.
        if (result != 1 || sessionHandler.getUser() != null) {
            user = sessionHandler.getUser();
            subscriptions = sessionHandler.getSubscriptions();
            if (sessionHandler.getGroups() != null) {
                groups = sessionHandler.getGroups();
            }

            // Once user is non-null, getUser returns that same object, so this checks its own id;
            // a session is saved only for a positive id with a refresh token.
            if (null != user && this.getUser(context).getId() > 0 && user.getRefreshToken() != null) {
                //save user session
                saveSession(context);
            }
        }
    }

    /**
     * Restores user, subscriptions and groups from the saved copy; subscriptions and groups are
     * taken over even when the user is rejected below, and a missing or unreadable entry leaves
     * the fields as they were.
     */
    public void loadCurrentUser(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("USER_TAG", Context.MODE_PRIVATE);
        User user = null;
        String strObject = sharedPreferences.getString("USER_OBJECT", null);
        if (null != strObject) {
            try {
                byte[] objectBytes = Base64.decode(strObject.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bis = new ByteArrayInputStream(objectBytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                PeoplbrainUserSession peoplbrainUserSession = (PeoplbrainUserSession) ois.readObject();
                user = peoplbrainUserSession.getUser(context);
                this.subscriptions = peoplbrainUserSession.getSubscriptions();
                this.groups = peoplbrainUserSession.getGroups();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        // Only a user with a positive id is accepted; null session id, refresh token or expiry are
        // then replaced by the same defaults the placeholder uses.
        if (null != user && null != user.getId() && user.getId() > 0) {
            this.user = user;

            if (null == this.user.getId()) {
                this.user.setId(0L);
            }
            if (null == this.user.getSessionId()) {
                this.user.setSessionId("");
            }
            if (null == this.user.getRefreshToken()) {
                this.user.setRefreshToken("");
            }
            if (null == this.user.getExpiresIn()) {
                this.user.setExpiresIn(0L);
            }
        }
    }


    /**
     * The server disconnect is tried only when a user is held, and its errors are only logged, so
     * the local cleanup always runs. All keys of the user file and of the "offline" file are
     * cleared; the app access token file is left alone. With the fields nulled, the next getUser
     * finds nothing stored and returns the placeholder.
     */
    public void logout(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("USER_TAG", Context.MODE_PRIVATE);
        if (null != user) {
            try {
                new UserService(PeoplbrainClientSession.getInstance().getClient(context))
                        .disconnect(this.user)
                        .setCallbackParameterContext(context).execute();
            } catch (Exception e) {
                System.err.println("PEOPLBRAINSERVICE: USER CRASHED : " + e.getMessage());
            }
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        editor = context.getSharedPreferences("offline", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();

        System.out.println("PeoplbrainUserSession : Log out done !");

        this.user = null;
        this.subscriptions = null;
        this.groups = null;
    }

    /**
     * Replaces and saves only the user object, keeping current subscriptions and groups; a user
     * with id 0 or less is ignored.
     */
    public void updateOnlyUser(User user, Context context) {

        if (user.getId() > 0) {
            this.user = user;
            saveSession(context);
        }
    }

    // Firebase is usable only when its classes are present and an app is initialised
    private static boolean isFirebaseAvailable(Context context) {

        boolean available = true;
        boolean firebaseAvailable = false;

        try {
            Class.forName("com.google.firebase.FirebaseApp");
            firebaseAvailable = true;
        } catch (Exception e) {
            Log.i("PeoplbrainUserSession", "Firebase is not available");
        }

        // Short-circuit keeps FirebaseApp.getApps from running when the class lookup failed, and
        // an app that was never initialised also counts as unavailable.
        if (!firebaseAvailable || FirebaseApp.getApps(context).isEmpty()) {
            available = false;
        }

        return available;
    }
}
