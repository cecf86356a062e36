/*
 * Fetches server support data for the current user and reports the outcome through local
 * broadcasts. onHandleIntent first broadcasts a launched notice. processIntent then reads the
 * session and action extras, builds a ServerService from the shared client, and calls
 * requestSupport for the support action. requestSupport stores the result in the response field
 * and broadcasts it under ACTION_SERVER_SUPPORT; on failure it broadcasts the caught exception
 * instead. Clients that bind through SyncBinder get this same instance and can read the stored
 * response without waiting for the broadcast.
 */
package com.elvovik.peoplbrain.editor.libraries.server;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.ServerSupport;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.ServerService;

/**
 * Service that requests the server support information and broadcasts the
 * result locally.
 */
public class ServerIntentService extends IntentErrorHandlerService {
    public static final String SERVICE_NAME = "ServerIntentService";

    /**
     * Broadcast action for a successful support result, which receivers filter on. It differs from
     * ACTION_SUPPORT, the request value put in EXTRA_ACTION.
     */
    public static final String ACTION_SERVER_SUPPORT = "ACTION.SERVER.SUPPORT";

    public static final String EXTRA_SESSION = "extra.server.session";
    public static final String EXTRA_ACTION = "extra.server.action";

    public static final String ACTION_SUPPORT = "action.support";

    public static final String EXTRA_RESPONSE = "extra.server.support.response";

    private ServerService serverService;

    /**
     * Set from EXTRA_SESSION only when that key is present; otherwise it keeps its previous value.
     */
    private String sessionId;

    private final IBinder binder = new SyncBinder();

    /**
     * Last successful support result. Only a completed execute assigns it, so a failed request
     * leaves the earlier value in place.
     */
    private ServerSupport response;

    public ServerIntentService() {
        super(SERVICE_NAME);
    }

    public ServerIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // The launched broadcast is sent before any extras are checked, so it also goes out for a
        // null intent or an unknown action.
        sendLaunchedBroadcast();
        processIntent(intent);
    }

    private void requestSupport() {
        try {
            // The current user is attached to the request before it runs. The result is stored
            // before it is broadcast, so getResponse already returns it when a receiver reacts.
            response = serverService.support().setUserSession(PeoplbrainUserSession.getInstance().getUser(this)).execute();
            sendSupportResponse(response);
        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            sendErrorBroadcast(e);
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            sendErrorBroadcast(e);
        }
    }

    private void processIntent(Intent intent) {
        System.out.println("HowtoService : starting..."  + this);
        // Without extras nothing happens beyond the launched broadcast. The ServerService is
        // rebuilt for each handled intent.
        if (intent != null && intent.getExtras() != null){
            if (intent.getExtras().containsKey(ServerIntentService.EXTRA_SESSION)){
                sessionId = intent.getStringExtra(ServerIntentService.EXTRA_SESSION);
            }
            this.serverService = new ServerService(PeoplbrainClientSession.getInstance().getClient(this));
            if(intent.getExtras().containsKey(ServerIntentService.EXTRA_ACTION)) {
                String action = intent.getExtras().getString(ServerIntentService.EXTRA_ACTION);
                if (action != null) {
                    // Only ACTION_SUPPORT is handled; any other action string is silently ignored.
                    switch (action) {
                        case ServerIntentService.ACTION_SUPPORT: {
                            Log.i(ServerIntentService.SERVICE_NAME, "ACTION_SERVER_SUPPORT");
                            requestSupport();
                            break;
                        }
                    }
                }
            }
        }
    }

    private void sendSupportResponse(ServerSupport response) {
        Log.i(ServerIntentService.SERVICE_NAME, "sendSupportResponse");
        Intent intent = new Intent();
        intent.setAction(ACTION_SERVER_SUPPORT);
        // KnowledgeActivity reads this extra back with getSerializable and checks that it is a
        // ServerSupport.
        intent.putExtra(EXTRA_RESPONSE, response);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendErrorBroadcast(Exception e) {
        Intent intent = new Intent();
        // Errors use their own action and extra key, so receivers filtering on
        // ACTION_SERVER_SUPPORT never see them.
        intent.setAction("ACTION.HOWTO.ERROR");
        intent.putExtra("EXTRA.HOWTO", e);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendLaunchedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ACTION.HOWTO.LAUNCHED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns the running service itself, so a bound client in the same process can call
     * getResponse on it.
     */
    public class SyncBinder extends Binder {
        public ServerIntentService getInstance(){
            return ServerIntentService.this;
        }
    }

    public ServerSupport getResponse() {
        return response;
    }

    public void setResponse(ServerSupport response) {
        this.response = response;
    }
}
