/*
 * IntentService that fetches timezones on its worker thread and reports back through local
 * broadcasts. Only ACTION.FIND.ALL, passed in the "extra.user.action" extra, is handled: it loads
 * every timezone with the current user's session and broadcasts the collection under
 * EXTRA.RESULT.DATAS, or broadcasts ACTION.ERROR when anything throws. An intent without extras,
 * without that key or with another action does nothing.
 */
package com.elvovik.peoplbrain.player.libraries.user;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Timezone;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.service.TimezoneService;

public class TimezoneIntentService extends IntentErrorHandlerService {

    public static final String ACTION_FIND_ALL = "ACTION.FIND.ALL";
    public static final String ACTION_ERROR = "ACTION.ERROR";
    public static final String EXTRA_ACTION = "extra.user.action";
    public static final String EXTRA_RESULT_DATAS = "EXTRA.RESULT.DATAS";

    private TimezoneService timezoneService;

    /**
     * onBind returns this empty binder, so bound clients get no methods; results travel only by
     * broadcast.
     */
    private final IBinder binder = new LocalBinder();

    public TimezoneIntentService() {
        super("TimezoneIntentService");
    }

    public TimezoneIntentService(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Binder for the Service
     */
    private class LocalBinder extends Binder {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The base error-handling service sees the intent first, then the action is dispatched.
        super.onHandleIntent(intent);
        handleAction(intent);
    }

    private void handleAction(Intent intent) {

        System.out.println("TimezoneIntentService : starting..." + this);

        if (intent != null && intent.getExtras() != null) {

            // A new service object per intent picks up the current client for this context.
            timezoneService = new TimezoneService(PeoplbrainClientSession.getInstance().getClient(this));

            if (intent.getExtras().containsKey(EXTRA_ACTION)) {

                String action = intent.getExtras().getString(EXTRA_ACTION);

                if (action != null) {

                    switch (action) {
                        case ACTION_FIND_ALL:
                            Log.i("TimezoneIntentService", "ACTION_FIND");
                            fetchAllTimezones();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    private void fetchAllTimezones() {
        try {

            // Session id and user come from getUser, so with nobody signed in the placeholder's
            // empty session is sent.
            PeoplbrainCollection<Timezone> timezones = timezoneService.findAll()
                    .setSessionId(PeoplbrainUserSession.getInstance().getUser(this).getSessionId())
                    .setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                    .setCallbackParameterContext(this).execute();

            broadcastResult(timezones);

        } catch (PeoplbrainException e) {
            e.printStackTrace();

            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            broadcastError(e);
        } catch (Exception e1) {
            e1.printStackTrace();

            System.out.println("ERROR : " + e1.getMessage());
            broadcastError(e1);
        }
    }

    private void broadcastResult(PeoplbrainCollection<Timezone> datas) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_FIND_ALL);
        // Receivers must register for ACTION.FIND.ALL and read the collection from
        // EXTRA.RESULT.DATAS.
        broadcastIntent.putExtra(EXTRA_RESULT_DATAS, datas);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }


    /**
     * The error broadcast carries only its action; the exception is not attached, so receivers
     * cannot tell failures apart.
     */
    private void broadcastError(Exception e) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
