/*
 * Runs share operations (find, set, delete) for one object off the main thread, one intent at a
 * time. Each intent first broadcasts a launch event. Its extras are then copied into fields, a
 * PermissionService is built from the session client, and the method extra picks one operation.
 * Outcomes go out as local broadcasts carrying the result collection, a delete flag or the
 * exception plus the failed method name. serviceStatus records the last event: 1 launched, 2 find,
 * 4 set, 5 delete, 3 error. Bound clients can read it, along with the last error, through
 * ShareBinder.
 */
package com.elvovik.peoplbrain.editor.libraries.share;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Permission;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.PermissionService;

/**
 * Share (permission) manipulation via the PermissionService
 */
public class ShareService extends IntentErrorHandlerService {

    // Types
    public static final String EXTRA_PERMISSION_TYPE = "extra.share.permission.type";
    // Objects
    public static final String EXTRA_PERMISSION_OBJECT = "extra.share.permission.object";
    /**
     * Read with getStringExtra and stored in sessionId.
     */
    public static final String EXTRA_SESSION = "extra.share.session";
    public static final String ACTION_RESULT_SHARE_ERROR = "ACTION.SHARE.ERROR";
    public static final String SERVICE_NAME = "ShareService";
    // Results
    public static final String ACTION_RESULT_SHARE_FIND = "ACTION.SHARE.FIND";
    public static final String ACTION_RESULT_SHARE_SET = "ACTION.SHARE.SET";
    public static final String ACTION_RESULT_SHARE_DELETE = "ACTION.SHARE.DELETE";
    public static final String ACTION_RESULT_SHARE_OBJECT = "ACTION.SHARE.OBJECT";
    /**
     * The three method values choose the operation in dispatchIntent. Any other value does nothing
     * after the launch broadcast.
     */
    public static final String ACTION_METHOD_FIND = "action.share.method.find";
    public static final String ACTION_METHOD_SET = "action.share.method.set";
    public static final String ACTION_METHOD_DELETE = "action.share.method.delete";
    public static final String EXTRA_RESULT_ERRORS = "EXTRA.RESULT.ERRORS";
    public static final String EXTRA_RESULT_ERROR_ACTION = "EXTRA.RESULT.ERROR.ACTION";
    /**
     * Only the launched, error and set codes are named. The find and delete branches set 2 and 5
     * as literals.
     */
    public static final int SERVICE_LAUNCHED = 1;
    public static final int SERVICE_ERROR = 3;
    public static final int SERVICE_SET = 4;
    public static final String EXTRA_ACTION_METHOD = "extra.share.action";
    public static final String EXTRA_HOWTO_ID = "extra.share.howto.id";
    private final IBinder binder = new ShareBinder();
    /**
     * Keeps the last failure for bound clients. Nothing here resets it, so it outlives later
     * successful runs.
     */
    private Exception error = null;
    /**
     * These fields persist across intents. An extra missing from one intent leaves the value from
     * an earlier intent in place.
     */
    private long howtoId;
    private PermissionService permissionService;
    private Permission permission;
    private String permissionType;
    private String sessionId;
    private Integer serviceStatus = 0;
    /**
     * Default share service
     * <p>
     * (Reflexive)
     */
    public ShareService() {
        // IntentService-style workers need a no-argument constructor so the platform can create
        // them from the manifest.
        super(SERVICE_NAME);
    }

    /**
     * Action intent service
     */
    public ShareService(String name) {
        super(name);
    }

    /**
     * dispatch Intent by action
     */
    protected void onHandleIntent(Intent intent) {
        // The superclass handles the intent first. The launch broadcast then always precedes any
        // result or error broadcast for this intent.
        super.onHandleIntent(intent);
        broadcastLaunched();
        this.dispatchIntent(intent);
    }

    /**
     * Returns the local service binder
     */
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Intent dispatching logic
     */
    private void dispatchIntent(Intent intent) {
        System.out.println("SaveService : starting..." + this);


        // An intent without extras produces only the launch broadcast, and status stays 1.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey(EXTRA_HOWTO_ID))
                this.howtoId = intent.getExtras().getLong(EXTRA_HOWTO_ID);
            if (intent.getExtras().containsKey(EXTRA_PERMISSION_TYPE))

                this.permissionType = intent.getExtras().getString(EXTRA_PERMISSION_TYPE);
            if (intent.getExtras().containsKey(EXTRA_PERMISSION_OBJECT))
                this.permission = (Permission) intent.getExtras().getSerializable(EXTRA_PERMISSION_OBJECT);
            if (intent.getExtras().containsKey(EXTRA_SESSION)) // Cached session
                this.sessionId = intent.getStringExtra(EXTRA_SESSION);

            // Getting connected
            permissionService = new PermissionService(PeoplbrainClientSession.getInstance().getClient(this)); // On indique à notre service les données dont il a besoin

            // With no method extra, the fields are updated and the service is rebuilt, but no
            // operation runs.
            if (intent.getExtras().containsKey(EXTRA_ACTION_METHOD)) {
                String METHOD = intent.getExtras().getString(EXTRA_ACTION_METHOD);
                if (METHOD != null) {
                    switch (METHOD) {
                        case ACTION_METHOD_FIND:
                            Log.i(SERVICE_NAME, "ACTION_METHOD_FIND");
                            this.findShare();
                            break;
                        case ACTION_METHOD_SET:
                            Log.i(SERVICE_NAME, "ACTION_METHOD_SET");
                            this.setShare();
                            break;
                        case ACTION_METHOD_DELETE:
                            Log.i(SERVICE_NAME, "ACTION_METHOD_DELETE");
                            this.deleteShare();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void findShare() {
        try {
            // Finds permissions by howtoId for the current user. That is either this intent's id
            // or one kept from an earlier intent, defaulting to 0.
            broadcastShareFind(permissionService
                    .find(howtoId)
                    .setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                    .setCallbackParameterContext(this).execute());
        } catch (PeoplbrainException pe) {
            // gestion des erreur retourner par peoplbrain
            pe.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + pe.getMessage());
            // PeoplbrainException must be caught before Exception. Both paths broadcast the same
            // error action, and the method name lets receivers tell which operation failed.
            broadcastError(pe, ACTION_METHOD_FIND);
        } catch (Exception e) {
            // autre type d'exception
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            broadcastError(e, ACTION_METHOD_FIND);
        }
    }

    private void setShare() {
        try {
            PermissionService.Set set = permissionService.set(permission);
            set.setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                    .setCallbackParameterContext(this);
            // Reason and secondary password come from the superclass and are attached only when
            // present.
            if (getReason() != null) {
                set.setFdaReason(getReason());
            }
            if (getSecondaryPasswordObject() != null) {
                set.setFdaSecondaryPassword(getSecondaryPasswordObject());
            }
            // The set call's returned collection is what receivers get as
            // ACTION_RESULT_SHARE_OBJECT.
            broadcastShareSet(set.execute());
        } catch (PeoplbrainException pe) {
            // gestion des erreur retourner par peoplbrain
            pe.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + pe.getMessage());
            broadcastError(pe, ACTION_METHOD_SET);
        } catch (Exception e) {
            // autre type d'exception
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            broadcastError(e, ACTION_METHOD_SET);
        }
    }

    private void deleteShare() {
        try {
            // Needs a permission from this or an earlier intent. If there is none, the resulting
            // exception goes to the generic catch and is broadcast as a delete error.
            PermissionService.Delete delete = permissionService.delete(permission.getId(), howtoId, permissionType);
            delete.setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                    .setCallbackParameterContext(this);
            if (getReason() != null) {
                delete.setFdaReason(getReason());
            }
            if (getSecondaryPasswordObject() != null) {
                delete.setFdaSecondaryPassword(getSecondaryPasswordObject());
            }
            delete.execute();
            // Sent only after execute returns, so a failed delete produces only the error
            // broadcast.
            broadcastShareDelete();
        } catch (PeoplbrainException pe) {
            // gestion des erreur retourner par peoplbrain
            pe.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + pe.getMessage());
            broadcastError(pe, ACTION_METHOD_DELETE);
        } catch (Exception e) {
            // autre type d'exception
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            broadcastError(e, ACTION_METHOD_DELETE);
        }
    }

    /**
     * Broadcast : Find action results
     */
    private void broadcastShareFind(PeoplbrainCollection<Permission> shares) { // send back the aciton results
        setServiceStatus(2);
        Log.i(SERVICE_NAME, "eventShareFind");
        Intent intent = new Intent();
        intent.setAction(ACTION_RESULT_SHARE_FIND);
        intent.putExtra(ACTION_RESULT_SHARE_OBJECT, shares);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Broadcast : Set action results
     */
    private void broadcastShareSet(PeoplbrainCollection<Permission> shares) { // send back the aciton results
        setServiceStatus(ShareService.SERVICE_SET);
        Log.i(SERVICE_NAME, "eventShareSet");
        Intent intent = new Intent();
        intent.setAction(ACTION_RESULT_SHARE_SET);
        intent.putExtra(ACTION_RESULT_SHARE_OBJECT, shares);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Broadcast : Delete action results
     */
    private void broadcastShareDelete() { // send back the aciton results
        setServiceStatus(5);
        Log.i(SERVICE_NAME, "eventShareDelete");
        Intent intent = new Intent();
        intent.setAction(ACTION_RESULT_SHARE_DELETE);
        // Unlike find and set, the delete result extra is just the boolean true, not a collection.
        intent.putExtra(ACTION_RESULT_SHARE_OBJECT, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Broadcast : Error action results
     */
    private void broadcastError(Exception e, String action) { // send back the aciton results
        setServiceStatus(ShareService.SERVICE_ERROR);
        Log.i(SERVICE_NAME, "eventError");
        // Stored before the broadcast, so a receiver that queries the bound service sees the same
        // exception as the extra.
        this.error = e;
        Intent intent = new Intent();
        intent.setAction(ACTION_RESULT_SHARE_ERROR);
        // Exception is Serializable, so the exception itself travels in the intent extra.
        intent.putExtra(EXTRA_RESULT_ERRORS, e);
        intent.putExtra(EXTRA_RESULT_ERROR_ACTION, action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Broadcast : Start action results
     */
    private void broadcastLaunched() {
        setServiceStatus(ShareService.SERVICE_LAUNCHED);
        Intent broadcastIntent = new Intent();
        // The launch action is a literal string, not one of the public constants, so receivers
        // must register that exact string.
        broadcastIntent.setAction("ACTION.SHARE.LAUNCHED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    public Exception getError() {
        return error;
    }

    public Integer getServiceStatus() {
        return serviceStatus;
    }

    private void setServiceStatus(Integer serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    /**
     * Service binder
     */
    public class ShareBinder extends Binder {
        /**
         * Returns the running service itself, so a bound activity can poll getServiceStatus and
         * getError directly.
         */
        public ShareService getInstance() {
            return ShareService.this;
        }
    }
}
