/*
 * Background worker that generates a token pad for the signed-in user and reports the outcome
 * through in-app broadcasts. An intent whose EXTRA_ACTION equals ACTION_TOKEN_PAD_GENERATE
 * triggers the work. The service then builds a TokenPadService for the current client session and
 * runs its generate request with the user's session id. A success is broadcast under
 * ACTION_TOKEN_PAD_GENERATE with the pad in EXTRA_TOKEN_PAD_OBJECT. A failure is broadcast under
 * ACTION_TOKEN_PAD_ERROR with the exception in EXTRA_TOKEN_PAD_ERRORS.
 */
package com.elvovik.peoplbrain.player.libraries.widget;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.TokenPad;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.TokenPadService;

public class TokenPadIntentService extends IntentErrorHandlerService {

    /**
     * Key of the extra that names the requested action; its value is compared with the ACTION
     * constants below.
     */
    public static final String EXTRA_ACTION = "EXTRA.TOKEN.PAD.ACTION";
    public static final String EXTRA_TOKEN_PAD_OBJECT = "EXTRA.TOKEN.PAD.OBJECT";
    public static final String EXTRA_TOKEN_PAD_ERRORS = "EXTRA.TOKEN.PAD.ERRORS";
    public static final String ACTION_TOKEN_PAD_ERROR = "ACTION.TOKEN.PAD.ERROR";
    public static final String ACTION_TOKEN_PAD_GENERATE = "ACTION.TOKEN.PAD.GENERATE";

    private TokenPadService tokenPadService = null;
    /**
     * The binder class declares no methods, so a bound client gets no calls into this service
     * through it.
     */
    private final IBinder binder = new TokenPageIntentServiceBinder();

    public TokenPadIntentService() {
        super("TokenPageIntentService");
    }

    public TokenPadIntentService(String name) {
        super(name);
    }

    /** IBINDER
     *******************************************************************************************
     */

    private class TokenPageIntentServiceBinder extends Binder  {
    }


   /** PRIVATE
     ******************************************************************************************
     */

    private void generateTokenPad() {

        try {
            TokenPad finalTokenPad = null;
            // The request carries both the user's session id and the user session object, and uses
            // this service as its callback context.
            finalTokenPad = tokenPadService.generate()
                    .setSessionId(PeoplbrainUserSession.getInstance().getUser(this).getSessionId())
                    .setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                    .setCallbackParameterContext(this)
                    .execute();
            broadcastTokenPad(finalTokenPad);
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

    private void handleIntent(Intent intent) {

        System.out.println("TokenPageIntentService : starting..." + this);

        if (intent != null && intent.getExtras() != null) {
            // A new TokenPadService is created for each intent that has extras, before the action
            // is even checked.
            tokenPadService = new TokenPadService(PeoplbrainClientSession.getInstance().getClient(this));
            if (intent.getExtras().containsKey(EXTRA_ACTION)) {
                String action = intent.getExtras().getString(EXTRA_ACTION);
                if (action != null) {
                    // Only the generate action is recognised; any other value, or a missing
                    // action, ends the work without sending a broadcast.
                    switch (action) {
                        case ACTION_TOKEN_PAD_GENERATE:
                            Log.i("TokenPageIntentService", "ACTION.TOKEN.PAD.GENERATE");
                            generateTokenPad();

                            break;
                    }
                }
            }
        }

    }


    private void broadcastTokenPad(TokenPad tokenPad) {
        Log.i("TokenPageIntentService", "ACTION.TOKEN.PAD.GENERATE");
        Intent intent = new Intent();
        intent.setAction(ACTION_TOKEN_PAD_GENERATE);
        // The pad is put into the intent as an extra, so TokenPad must be a type an intent can
        // carry.
        intent.putExtra(EXTRA_TOKEN_PAD_OBJECT, tokenPad);
        // LocalBroadcastManager delivers only to receivers registered with it inside this app
        // process, matched on the action string.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastError(Exception e) {
        Intent intent = new Intent();
        intent.setAction(ACTION_TOKEN_PAD_ERROR);
        // The exception itself travels as the extra; Throwable is Serializable, so the intent can
        // carry it.
        intent.putExtra(EXTRA_TOKEN_PAD_ERRORS, e);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** BIND SERVICE
     ********************************************************************************************
     */

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** OVERRIDE
     ********************************************************************************************
     */

    @Override
    protected void onHandleIntent(Intent intent) {
        // The superclass handling runs before this service's own action dispatch.
        super.onHandleIntent(intent);
        handleIntent(intent);
    }
}
