/*
 * Background worker that marks a notification read or hidden on the server and reports each step
 * through in-process local broadcasts. For each intent, onHandleIntent first broadcasts LAUNCHED,
 * echoing the requested action. handleAction then reads the id and action extras, builds a
 * NotificationService and dispatches to markRead or hideNotification. On success they broadcast
 * READ or HIDE, and on failure ERROR carrying the exception. notificationId lives in a field, so
 * an intent without an id reuses the last id this instance received.
 */
package com.elvovik.peoplbrain.libraries.notification;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.NotificationService;

public class NotificationIntentService extends IntentErrorHandlerService {
    /**
     * Passed to the parent as the worker's name and also used as the log tag.
     */
    public static final String SERVICE_NAME = "NotifIntentService";

    /**
     * actions
     */
    public static final String ACTION_READ = "action.read";
    /**
     * ACTION_READ and ACTION_HIDE travel as the value of EXTRA_ACTION, not as the Intent's own
     * action.
     */
    public static final String ACTION_HIDE = "action.hide";

    /**
     * Extras
     */
    public static final String EXTRA_ACTION = "extra.notification.action";
    /**
     * Read with getLongExtra, so senders must store a long.
     */
    public static final String EXTRA_NOTIFICATION_ID = "extra.notification.id";

    /**
     * key pour le notification service et le broadcast
     */
    public static final String EXTRA_NOTIFICATION_OBJECT = "NotificationIntentService.Extra.object";
    /**
     * These broadcast actions are sent through LocalBroadcastManager, so only receivers in this
     * app's process get them.
     */
    public static final String ACTION_NOTIFICATION_ERROR = "ACTION.NOTIFICATION.ERROR";
    /**
     * Holds the thrown exception itself, passed as a Serializable extra.
     */
    public static final String EXTRA_NOTIFICATION_ERRORS = "EXTRA.NOTIFICATION";
    public static final String ACTION_NOTIFICATION_READ = "ACTION.NOTIFICATION.READ";
    public static final String ACTION_NOTIFICATION_LAUNCHED = "ACTION.NOTIFICATION.LAUNCHED";
    public static final String ACTION_NOTIFICATION_HIDE = "ACTION.NOTIFICATION.HIDE";

    /**
     * services lookup
     */
    private NotificationService notificationService;

    /**
     * Binder
     */
    private final IBinder binder = new LocalBinder();
    /**
     * id de la notification à marquer lus
     */
    private long notificationId = -1;

    //region construteurs
    public NotificationIntentService() {
        // Default constructor the platform uses when the service is started by class.
        super(SERVICE_NAME);
    }

    public NotificationIntentService(String name) {
        super(name);
    }
    //endregion
    //region override Service

    @Override
    public IBinder onBind(Intent intent) {
        // The binder exposes no methods, so a bound client gets nothing to call.
        return binder;
    }
    //endregion
    //region onHandleIntent

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // Sent before the work starts and even for a null intent or one without an action, so
        // listeners always learn that a request was picked up.
        broadcastLaunched(intent);
        handleAction(intent);
    }
    //endregion

    /**
     * Reads the notification id and the action from the intent, then runs the action
     *
     * @param intent
     */
    private void handleAction(Intent intent) {
        System.out.println("NotifIntentService : starting..." + this);
        // A null intent or missing extras means nothing runs, and no READ, HIDE or ERROR broadcast
        // follows LAUNCHED.
        if (intent != null && intent.getExtras() != null) {
            /**
             * récuperer id
             */
            if(intent.getExtras().containsKey(EXTRA_NOTIFICATION_ID)) {
                // Only overwritten when the key is present; otherwise the previous value,
                // initially -1, is kept.
                this.notificationId = intent.getLongExtra(EXTRA_NOTIFICATION_ID, -1);
            }


            // Rebuilt for each intent from the current client session, so the read and hide calls
            // below always have a service.
            this.notificationService = new NotificationService(PeoplbrainClientSession.getInstance().getClient(this));

            if (intent.getExtras().containsKey(EXTRA_ACTION)) {
                String action = intent.getExtras().getString(EXTRA_ACTION);
                if (action == null) {
                    // A null action ends handling with no result broadcast, which leaves any
                    // waiting screen open.
                    return;
                }
                switch (action) {
                    case ACTION_READ:
                        Log.i(SERVICE_NAME,"ACTION_READ");
                        markRead();
                        break;

                    case ACTION_HIDE:
                        Log.i(SERVICE_NAME,"ACTION_HIDE");
                        hideNotification();
                        break;

                    // Unknown actions are ignored with no result broadcast.
                    default:
                }
            }
        }
    }

    //region read notification

    /**
     * marquer comme lu
     */
    private void markRead() {
        try {
            // The request runs synchronously on the worker thread, so the READ broadcast is sent
            // only if execute returns without throwing.
            notificationService.read(notificationId, PeoplbrainUserSession.getInstance().getUser(getApplicationContext())).setCallbackParameterContext(this).execute();
            broadcastReadDone();
        } catch (PeoplbrainException p) {
            p.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + p.getMessage());
            // Both catch branches report the failure the same way, through the ERROR broadcast.
            broadcastError(p);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("ERROR : " + ex.getMessage());
            broadcastError(ex);
        }
    }

    /**
     * hide notification
     *
     */
    private void hideNotification() {
        try {
            notificationService.hide(notificationId, PeoplbrainUserSession.getInstance().getUser(getApplicationContext())).setCallbackParameterContext(this).execute();
            broadcastHideDone();
        } catch (PeoplbrainRequestException p) {
            p.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + p.getMessage());
            broadcastError(p);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("ERROR : " + ex.getMessage());
            broadcastError(ex);
        }
    }

    //endregion
    //region broadcast manager

    /**
     * broadcast manager
     *
     * @param error
     */
    private void broadcastError(Exception error) {
        Intent intent = new Intent();
        intent.setAction(NotificationIntentService.ACTION_NOTIFICATION_ERROR);
        intent.putExtra(NotificationIntentService.EXTRA_NOTIFICATION_ERRORS, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastLaunched(Intent intent) {
        Intent in = new Intent();
        in.setAction(NotificationIntentService.ACTION_NOTIFICATION_LAUNCHED);
        // Copying the requested action lets receivers tell which kind of work started.
        if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey(NotificationIntentService.EXTRA_ACTION)) {
            in.putExtra(NotificationIntentService.EXTRA_ACTION, intent.getExtras().getString(NotificationIntentService.EXTRA_ACTION));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    private void broadcastReadDone() {
        Log.i(NotificationIntentService.SERVICE_NAME,"sendReadActionFinished");
        Intent intent = new Intent();
        intent.setAction(NotificationIntentService.ACTION_NOTIFICATION_READ);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastHideDone() {
        Log.i(NotificationIntentService.SERVICE_NAME,"sendHideActionFinished");
        Intent intent = new Intent();
        intent.setAction(NotificationIntentService.ACTION_NOTIFICATION_HIDE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    //endregion

    //region innerClasses

    /**
     * classe interne Binder
     */
    private class LocalBinder extends Binder {
    }
    //endregion
}
