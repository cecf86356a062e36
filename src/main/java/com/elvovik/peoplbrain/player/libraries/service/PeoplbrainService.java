/*
 * Handles session work for one intent at a time: reads an action bitmask and an optional client
 * configuration, runs the selected steps in a fixed order, and reports the results in a local
 * broadcast. The steps are, in order: user restore, server setup, logout, SAML login, credential
 * login, Google login and device token registration. The steps share the client, userSession,
 * server and requestResponse fields. Fields keep their values between intents handled by the same
 * instance, so a client set by one intent stays in use for later intents that carry no
 * configuration. Each step returns one of the SESSION_* codes, or a server error code for the
 * login paths. Receivers read these codes together with the action that actually ran.
 */
package com.elvovik.peoplbrain.player.libraries.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.client.PeoplbrainRequestResponse;
import com.elvovik.peoplbrain.client.oauth2.PeoplbrainOAuth2Client;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.Metadata;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.elvovik.peoplbrain.service.MetadataService;
import com.elvovik.peoplbrain.service.ServerService;

import java.util.HashMap;
import java.util.Map;

/**
 * An {@link IntentErrorHandlerService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PeoplbrainService extends IntentErrorHandlerService {



    /**
     * Codes returned by the session steps and broadcast under SESSION_USER_INFO and
     * SESSION_SERVER_INFO; the SAML and credential logins may return a server error code instead.
     */
    public static final int SESSION_ERROR = 2;
    /**
     * Returned only by restoreUser when an exception is thrown; onHandleIntent then narrows the
     * action to a logout.
     */
    public static final int SESSION_ERROR_CRASH = 3;
    public static final int SESSION_SUCCESS = 1;
    public static final int SESSION_LOGOUT = 0;

    /**
     * Copied unchanged into the result broadcast when the incoming intent carries it.
     */
    public static final String EXTRA_RECONNECT = "com.elvovik.peoplbrain.libraries.service.session.EXTRA.RECONNECT";


    /**
     * Used both as the key of the int action extra and as the broadcast action string; the
     * broadcast also puts the action that ran under this key.
     */
    public static final String SESSION_ACTION = "com.elvovik.peoplbrain.libraries.service.session.ACTION";
    /**
     * Actions are bit flags combined with OR and tested with AND. INIT is 3, which is USER (1)
     * plus SERVER (2), and it is the default when no action extra is given.
     */
    public static final int SERVICE_ACTION_USER = 1;
    public static final int SERVICE_ACTION_SERVER = 2;
    public static final int SERVICE_ACTION_INIT = 3;
    public static final int SERVICE_ACTION_LOGOUT = 4;
    public static final int SERVICE_ACTION_LOGIN = 8;

    /**
     * Each of these is a separate bit, so for example 16 | 32 = 48 runs both the Google login and
     * the device registration.
     */
    public static final int SERVICE_ACTION_GOOGLE_CONNECT = 16;
    public static final int SERVICE_ACTION_USER_RESTORE = 64;
    public static final int SERVICE_ACTION_ANDROID_DEVICE = 32;


    /**
     * Holds a serializable PeoplbrainConfiguration from which the client is obtained.
     */
    public static final String SESSION_CLIENT = "com.elvovik.peoplbrain.libraries.service.session.CLIENT";
    public static final String SESSION_SAML_RESPONSE = "com.elvovik.peoplbrain.libraries.service.session.SAML.RESPONSE";
    public static final String SESSION_CONNECTION_TYPE = "com.elvovik.peoplbrain.libraries.service.session.CONNECTION.TYPE";

    public static final String SESSION_SERVER_INFO = "com.elvovik.peoplbrain.libraries.service.session.SERVER";

    public static final String SESSION_SERVER_ERROR_INFO = "com.elvovik.peoplbrain.libraries.service.session.SERVER.ERROR.INFO";
    public static final String SESSION_SERVER_DATA = "com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA";

    public static final String SESSION_USER_INFO = "com.elvovik.peoplbrain.libraries.service.session.USER";
    public static final String SESSION_USER_DATA = "com.elvovik.peoplbrain.libraries.service.session.USER.DATA";
    public static final String SESSION_USER_USERNAME = "com.elvovik.peoplbrain.libraries.service.session.USER.USERNAME";
    /**
     * Besides the password, this key also carries the Google token. Its presence decides whether
     * the credential and Google login steps run.
     */
    public static final String SESSION_USER_PASSWORD = "com.elvovik.peoplbrain.libraries.service.session.USER.PASSWORD";
    /**
     * Device token passed to connectGcm under SERVICE_ACTION_ANDROID_DEVICE.
     */
    public static final String SESSION_USER_ANDROID_TOKEN = "com.elvovik.peoplbrain.libraries.service.session.ANDROID_TOKEN";

    /**
     * Stays null until an intent supplies SESSION_CLIENT; every session step returns SESSION_ERROR
     * while it is null.
     */
    private PeoplbrainClient client = null;
    private Server server = null;
    private PeoplbrainUserSession userSession = null;
    /**
     * Set when server setup fails with a request exception, and cleared after it is broadcast so a
     * later intent does not report a stale error.
     */
    private PeoplbrainRequestResponse requestResponse = null;
    /**
     * Limits the BAD_REQUEST retry in initServerSession to one nested attempt.
     */
    private boolean retryingServerSession = false;



    public PeoplbrainService() {
        super("PeoplbrainService");
    }



    /**
     * @return 0 : déconnecté, 2 : erreur
     */
    private int performLogout(){
        // Success is reported as SESSION_LOGOUT (0), not SESSION_SUCCESS. Exceptions from loading
        // or logging out the stored user become SESSION_ERROR.
        int status = PeoplbrainService.SESSION_LOGOUT;
        Log.i("PeoplbrainService","Logout");
        if(client != null){
            try{
                userSession = PeoplbrainUserSession.getInstance();
                userSession.loadCurrentUser(this);
                userSession.logout(this);
                status = PeoplbrainService.SESSION_LOGOUT;
            }catch(Exception e){
                System.err.println("PEOPLBRAINSERVICE: USER CRASHED : " + e.getMessage());
                status = PeoplbrainService.SESSION_ERROR;
            }
        }else{
            status = PeoplbrainService.SESSION_ERROR;
        }

        return status;
    }

    /**
     * @param token jeton google
     * @return 1: réussi, 2: erreur
     */

    private int loginGoogle(String token){
        // The token arrives through the SESSION_USER_PASSWORD extra. A false result from the
        // session and any exception both give SESSION_ERROR.
        int status = PeoplbrainService.SESSION_LOGOUT;
        if(client != null){


            try{
                userSession = PeoplbrainUserSession.getInstance();


                // Connexion

                boolean connect = userSession.connectGoogle(token,this.getApplicationContext());
                if(connect){
                    status = PeoplbrainService.SESSION_SUCCESS;
                }else{
                    status = PeoplbrainService.SESSION_ERROR;
                }
            }catch(Exception e){
                System.err.println("PEOPLBRAINSERVICE: USER CRASHED : " + e.getMessage());
                status = PeoplbrainService.SESSION_ERROR;
            }

        }else{
            status = PeoplbrainService.SESSION_ERROR;
        }

        return status;
    }

    /**
     *
     * @param samlResponse réponse SAML
     * @param connectType type de connexion
     * @return 1: réussi, 2: erreur, ou le code d'erreur de la requête
     */
    private int loginSaml(String samlResponse,String connectType){
        int status = PeoplbrainService.SESSION_LOGOUT;
        if(client != null){

            try{

                userSession = PeoplbrainUserSession.getInstance();
                // Connexion
                boolean connect = userSession.connectSaml(samlResponse,connectType,getApplicationContext());
                if(connect){
                    status = PeoplbrainService.SESSION_SUCCESS;
                }else{
                    status = PeoplbrainService.SESSION_ERROR;
                }
            }catch(Exception e){
                System.err.println("PEOPLBRAINSERVICE: USER CRASHED LOGIN SAML : " + e.getMessage());
                // If the exception is a request exception with an error attached, its code
                // replaces SESSION_ERROR. That raw code is what the broadcast reports.
                status = PeoplbrainService.SESSION_ERROR;
                if(e instanceof PeoplbrainRequestException){
                    PeoplbrainRequestException ex = (PeoplbrainRequestException)e;
                    if(ex.getPeoplbrainError() != null){
                        status = ex.getPeoplbrainError().getCode();
                    }
                }
            }
        }else{
            status = PeoplbrainService.SESSION_ERROR;
        }

        return status;
    }

    /**
     *
     * @param username nom d'utilisateur
     * @param password mot de passe
     * @param connectType type de connexion ("qrcode" ou autre)
     * @return 1: réussi, 2: erreur, ou le code d'erreur de la requête
     */
    private int loginWithCredentials(String username , String password,String connectType){
        int status = PeoplbrainService.SESSION_LOGOUT;
        if(client != null){
            try{

                userSession = PeoplbrainUserSession.getInstance();
                // Connexion
                boolean connect ;
                // A null connectType throws here; the exception is caught below and gives
                // SESSION_ERROR.
                if(connectType.equals("qrcode")) {
                    connect = userSession.connectQRCode(password, username, connectType, getApplicationContext());
                }else{
                    // The session methods take the password before the username.
                    connect = userSession.connect(password,username,connectType,getApplicationContext());
                }
                if(connect){
                    status = PeoplbrainService.SESSION_SUCCESS;
                }else{
                    status = PeoplbrainService.SESSION_ERROR;
                }
            }catch(Exception e){
                System.err.println("PEOPLBRAINSERVICE: USER CRASHED LOGIN : " + e.getMessage());
                status = PeoplbrainService.SESSION_ERROR;
                if(e instanceof PeoplbrainRequestException){
                    PeoplbrainRequestException ex = (PeoplbrainRequestException)e;
                    if(ex.getPeoplbrainError() != null){
                        status = ex.getPeoplbrainError().getCode();
                    }
                }
            }
        }else{
            status = PeoplbrainService.SESSION_ERROR;
        }

        return status;
    }

    /**
     * When online, the session is refreshed from the API, with forceRefresh passed through. When
     * offline, only the locally stored user is reloaded. Either way, success requires a user whose
     * id is non-null and greater than 0.
     */
    private int restoreUser(boolean forceRefresh){
        int status;
        if(client != null){
            try{
                userSession = PeoplbrainUserSession.getInstance();
                if(UtilsOffline.isOnline(this.getApplicationContext())) {
                    userSession.handleUserSession(forceRefresh, this.getApplicationContext());

                    User u = (userSession.getUser(this.getApplicationContext()));

                    if (u != null && u.getId() != null && u.getId() > 0) {
                        status = PeoplbrainService.SESSION_SUCCESS;
                        System.out.println("PEOPLBRAINSERVICE: USER HAS BEEN RESTORED FROM API");
                    } else {
                        System.out.println("PEOPLBRAINSERVICE: USER IS DEAD");
                        status = PeoplbrainService.SESSION_ERROR;
                    }
                }else{
                    userSession.loadCurrentUser(this);
                    User cached = userSession.getUser(this.getApplicationContext());
                    if (cached != null && cached.getId() != null && cached.getId()>0) {
                        System.out.println("PEOPLBRAINSERVICE: USER RESTORED FROM LOCAL CACHE");
                        status = PeoplbrainService.SESSION_SUCCESS;
                    } else {
                        System.out.println("PEOPLBRAINSERVICE: USER CANNOT BE RELOADED");
                        status = PeoplbrainService.SESSION_ERROR;
                    }
                }
            }catch(Exception e){
                System.err.println("PEOPLBRAINSERVICE: USER CRASHED : " + e.getMessage());
                e.printStackTrace();
                // This code, 3, differs from plain SESSION_ERROR so that onHandleIntent can tell a
                // crash apart from a missing user.
                status = PeoplbrainService.SESSION_ERROR_CRASH;
            }
        }else{
            status = PeoplbrainService.SESSION_ERROR;
        }
        return status;
    }

    /**
     * Writes every entry as a string into the private "config" preferences. Keys already stored
     * but absent from the map keep their old values.
     */
    private void saveServerConfig(HashMap<String,String> config){
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(
                "config", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            for (Map.Entry<String, String> entry : config.entrySet()) {
                prefsEdit.putString(entry.getKey(), entry.getValue());
            }
            // apply writes in the background, so the values are visible in memory at once but are
            // not yet on disk when this returns.
            prefsEdit.apply();
        }
    }
    /**
     * @return 1: succès, 2 : erreur
     */
    private int initServerSession(){
        // When online, the server is fetched, its config is saved and metadata is optionally
        // synced. When offline, the last cached server is used. Returns SESSION_SUCCESS or
        // SESSION_ERROR. A BAD_REQUEST may replace the result with that of one retried call.
        int status = PeoplbrainService.SESSION_LOGOUT;
        if(client != null) {
            if (UtilsOffline.isOnline(this.getApplicationContext() )) {
                try {
                    ServerService service = new ServerService(client);
                    server = service.setup().setCallbackParameterContext(this).execute();
                    if ((server != null) && (server.getConfig() != null)) {
                        saveServerConfig(server.getConfig());
                    }
                    // Stored under the same key that is read back when offline, so an offline
                    // start reuses the last server fetched online. Storing it also opens the
                    // offline database the metadata sync writes to.
                    SyncOffline.getInstance().set(this.getApplicationContext(), server, "peoplbrain_server", -1);
                    // Runs after the server is stored, so the offline database is open before
                    // metadata is written.
                    if (PeoplbrainSharedPreferences.getBoolean(this.getApplicationContext(), "metadata_sync")) {
                        syncMetadata();
                    }
                    System.out.println("PEOPLBRAINSERVICE: Server Session init");
                    status = PeoplbrainService.SESSION_SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = PeoplbrainService.SESSION_ERROR;
                    if (e instanceof PeoplbrainRequestException) {
                        PeoplbrainRequestException ex = (PeoplbrainRequestException) e;

                        // Kept so onHandleIntent can put it in the broadcast under
                        // SESSION_SERVER_ERROR_INFO.
                        requestResponse = ex.getRequestResponse();
                        System.out.println("PEOPLBRAINSERVICE: Server ERROR " + e.getMessage());
                        // On BAD_REQUEST the OAuth2 access token is dropped and the whole init
                        // runs again, once. The status of that second run replaces SESSION_ERROR.
                        if (PeoplbrainError.BAD_REQUEST.equals(ex.getPeoplbrainError()) && !retryingServerSession) {
                            System.out.println("PEOPLBRAINSERVICE: Server ERROR PeoplbrainError.BAD_REQUEST");
                            // on supprime le token d'accès et on relance la session
                            if (client instanceof PeoplbrainOAuth2Client) {
                                System.out.println("PEOPLBRAINSERVICE: Server ERROR Instance of PeoplbrainOAuth2Client");
                                ((PeoplbrainOAuth2Client) client).setAccessToken(null);
                            }
                            retryingServerSession = true;
                            try {
                                // The flag is reset in finally, so the next intent can retry once
                                // again, while a nested BAD_REQUEST inside this retry does not
                                // recurse further.
                                status = initServerSession();
                            } finally {
                                retryingServerSession = false;
                            }
                        }
                    }
                }
            }else{
                // Reads the server saved under the same key by the online path. A device that has
                // never been online gets null here, and so SESSION_ERROR.
                server = (Server)SyncOffline.getInstance().getAnonymousCacheObject(this.getApplicationContext(), "peoplbrain_server");
                if(server != null) {
                    status = PeoplbrainService.SESSION_SUCCESS;
                    System.out.println("PEOPLBRAINSERVICE: Server Session restored");
                }else{
                    System.out.println("PEOPLBRAINSERVICE: Server Session restored ERROR");
                    status = PeoplbrainService.SESSION_ERROR;
                }
            }
        }
        else{
            status = PeoplbrainService.SESSION_ERROR;
        }

        return status;
    }
    /**
     * Registers the given device token with the current user session. A false result and any
     * exception both give SESSION_ERROR.
     */
    private int connectGcm(String googlePlayServicesToken){
        int status = PeoplbrainService.SESSION_LOGOUT;
        if(client != null){
            try{
                userSession = PeoplbrainUserSession.getInstance();

                // Connexion à gcm

                boolean connect = userSession.connectGCM(this,googlePlayServicesToken);
                if(connect){
                    status = PeoplbrainService.SESSION_SUCCESS;
                }else{
                    status = PeoplbrainService.SESSION_ERROR;
                }
            }catch(Exception e){
                System.err.println("PEOPLBRAINSERVICE: USER CRASHED : " + e.getMessage());
                status = PeoplbrainService.SESSION_ERROR;
            }
        }else{
            status = PeoplbrainService.SESSION_ERROR;
        }

        return status;
    }
    /**
     * Rebuilds the local metadata tables with one query per type listed in the picomto_metadata
     * resource, each sorted by name. It uses the client held by PeoplbrainClientSession rather
     * than the client field.
     */
    private void syncMetadata(){
        PeoplbrainUserSession session = (userSession != null) ? userSession : PeoplbrainUserSession.getInstance();
        // Tables are cleared before any fetch. If a query throws, the loop ends and types after
        // the failing one stay empty until the next sync.
        SyncOffline.getInstance().clearMetadatasTables();
        MetadataService mds = new MetadataService(PeoplbrainClientSession.getInstance().getClient(this));
        try {
            for (String m : this.getResources().getStringArray(R.array.picomto_metadata)) {
                PeoplbrainCollection<Metadata> c = null;
                c = mds.find()
                        .setUserSession(session.getUser(this.getApplicationContext()))
                        .setType(m)
                        .setSort("name ASC")
                        .setCallbackParameterContext(this).execute();
                if (c != null && c.getNbResults() > 0) {
                    for (Metadata metadata : c.getResult()) {
                        // The id is turned into an Integer by way of its string form.
                        SyncOffline.getInstance().createMetadata(Integer.valueOf(metadata.getId() + ""), metadata.getType(), metadata.getLocalId(), metadata.getValues());
                    }
                }
            }
        }catch(Exception e){
            Log.e("Metadata","ERROR");
            e.printStackTrace();
        }
    }




    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // With no action extra the service runs INIT, restoring the user and setting up the
        // server.
        int action = PeoplbrainService.SERVICE_ACTION_INIT;
        if(intent != null && intent.hasExtra(PeoplbrainService.SESSION_ACTION)){
            action = intent.getIntExtra(PeoplbrainService.SESSION_ACTION,PeoplbrainService.SERVICE_ACTION_INIT);
        }

        if(intent != null && intent.hasExtra(PeoplbrainService.SESSION_CLIENT)){
            client = PeoplbrainClientSession.getInstance().getClient(this.getApplicationContext(), (PeoplbrainConfiguration) intent.getSerializableExtra(PeoplbrainService.SESSION_CLIENT));
        }

        // Both statuses start at 0 (SESSION_LOGOUT) and keep that value when no matching step
        // runs. Each later user step overwrites userStatus, so the last one run is reported.
        int userStatus = 0;
        int serverStatus = 0;

        if((action & PeoplbrainService.SERVICE_ACTION_USER) != 0) {
            userStatus = restoreUser(true);
            // en cas de plantage, seule la déconnexion est effectuée
            if(userStatus == PeoplbrainService.SESSION_ERROR_CRASH){
                // This replaces the whole mask, dropping the SERVER bit and any login bits. The
                // broadcast then reports action 4. For example, INIT (3) with a crash runs only
                // the logout.
                action = PeoplbrainService.SERVICE_ACTION_LOGOUT;
            }
        }

        if((action & PeoplbrainService.SERVICE_ACTION_USER_RESTORE) != 0) {
            userStatus = restoreUser(false);
        }

        if((action & PeoplbrainService.SERVICE_ACTION_SERVER) != 0){
           serverStatus = initServerSession();
        }

        if((action & PeoplbrainService.SERVICE_ACTION_LOGOUT) != 0){
            userStatus = performLogout();
        }

        // SAML login needs both the LOGIN bit and a SAML response extra. Its connection type
        // defaults to "saml".
        if((action & (PeoplbrainService.SERVICE_ACTION_LOGIN )) != 0 && intent != null && intent.hasExtra(PeoplbrainService.SESSION_SAML_RESPONSE)){
            userStatus = loginSaml(intent.getStringExtra(PeoplbrainService.SESSION_SAML_RESPONSE),(intent.hasExtra(PeoplbrainService.SESSION_CONNECTION_TYPE)?intent.getStringExtra(PeoplbrainService.SESSION_CONNECTION_TYPE):"saml"));
        }

        // If an intent also carries a SAML response, both logins run and the credential result
        // overwrites the SAML status.
        if((action & (PeoplbrainService.SERVICE_ACTION_LOGIN )) != 0 && intent != null && intent.hasExtra(PeoplbrainService.SESSION_USER_PASSWORD)){
            userStatus = loginWithCredentials(intent.getStringExtra(PeoplbrainService.SESSION_USER_USERNAME),intent.getStringExtra(PeoplbrainService.SESSION_USER_PASSWORD),(intent.hasExtra(PeoplbrainService.SESSION_CONNECTION_TYPE)?intent.getStringExtra(PeoplbrainService.SESSION_CONNECTION_TYPE):"password"));
        }

        if((action & (PeoplbrainService.SERVICE_ACTION_GOOGLE_CONNECT )) != 0 && intent != null && intent.hasExtra(PeoplbrainService.SESSION_USER_PASSWORD)){
            userStatus = loginGoogle(intent.getStringExtra(PeoplbrainService.SESSION_USER_PASSWORD));
        }

        // The device registration result also lands in userStatus. It is broadcast only if the
        // mask contains another user bit too, since ANDROID_DEVICE is not tested in the check
        // below.
        if((action & (PeoplbrainService.SERVICE_ACTION_ANDROID_DEVICE )) != 0 && intent != null && intent.hasExtra(PeoplbrainService.SESSION_USER_ANDROID_TOKEN)){
            userStatus = connectGcm(intent.getStringExtra(PeoplbrainService.SESSION_USER_ANDROID_TOKEN));
        }


        // Sent through LocalBroadcastManager, so only receivers in this app registered for
        // SESSION_ACTION get it.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PeoplbrainService.SESSION_ACTION);
        broadcastIntent.putExtra(PeoplbrainService.SESSION_ACTION,action);
        if(intent != null && intent.hasExtra(EXTRA_RECONNECT)){
            broadcastIntent.putExtra(EXTRA_RECONNECT, intent.getBooleanExtra(EXTRA_RECONNECT, false));
        }

        // User status and session are added only for USER, LOGOUT, USER_RESTORE, LOGIN or
        // GOOGLE_CONNECT.
        if(((action & PeoplbrainService.SERVICE_ACTION_USER) != 0) || ((action & PeoplbrainService.SERVICE_ACTION_LOGOUT) !=0) || ((action & PeoplbrainService.SERVICE_ACTION_USER_RESTORE) !=0) || ((action & PeoplbrainService.SERVICE_ACTION_LOGIN) !=0) || ((action & PeoplbrainService.SERVICE_ACTION_GOOGLE_CONNECT) !=0)){ // user à restorer
            broadcastIntent.putExtra(PeoplbrainService.SESSION_USER_INFO,userStatus);
            broadcastIntent.putExtra(PeoplbrainService.SESSION_USER_DATA,userSession);
        }

        if((action & PeoplbrainService.SERVICE_ACTION_SERVER) != 0){
            broadcastIntent.putExtra(PeoplbrainService.SESSION_SERVER_INFO,serverStatus);
            broadcastIntent.putExtra(PeoplbrainService.SESSION_SERVER_ERROR_INFO,requestResponse);
            // Cleared right after being added so the error is reported once. The server value
            // itself is kept for later intents.
            requestResponse = null;
            broadcastIntent.putExtra(PeoplbrainService.SESSION_SERVER_DATA,server);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

}
