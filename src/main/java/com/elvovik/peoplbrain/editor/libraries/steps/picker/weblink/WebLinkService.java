package com.elvovik.peoplbrain.editor.libraries.steps.picker.weblink;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.bean.MediaSearch;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.MediaService;

/**
 * Service Weblink
 *
 */
public class WebLinkService extends IntentErrorHandlerService {

    /**
     * Defines usual static intent data for catching results
     */
    public static final String ACTION_RESULT_WEBLINK_FIND = "ACTION.WEBLINK.FIND";
    public static final String ACTION_RESULT_WEBLINK_LAUNCHED = "ACTION.WEBLINK.LAUNCHED";
    public static final String ACTION_RESULT_WEBLINK_ERROR = "ACTION.WEBLINK.ERROR";
    /**
     * Same string as ACTION_RESULT_WEBLINK_FIND, so both match the same filter entry.
     */
    public static final String ACTION_RESULT_WEBLINK_OBJECT = "ACTION.WEBLINK.FIND";

    /**
     * Defines service name
     *
     */
    public static final String SERVICE_NAME ="WeblinkService";

    /**
     * Not only for informations, but this is the key value for event intent data
     */
    public static final String EXTRA_URL = "extra.weblink.url";
    public static final String EXTRA_TYPE = "extra.weblink.type";
    public static final String EXTRA_SESSION = "extra.weblink.session";
    public static final String EXTRA_ACTION_METHOD = "extra.weblink.action";


    /**
     * Action method values
     */
    public static final String ACTION_METHOD_FIND = "action.weblink.method.find";

    /**
     * Service states
     */
    public static final int SERVICE_LAUNCHED = 1;
    /**
     * The status starts at 0, before any request, and matches none of these values.
     */
    public static final int SERVICE_FOUND = 2;
    public static final int SERVICE_ERROR = 3;

    /**
     * Keep a MediaService Type
     */
    private MediaService mediaService;

    /**
     * Binder given to clients
     */
    private final IBinder binder = new WebserviceBinder();

    /**
     * Keep a state of service
     * By default, not launched :
     */
    private volatile Integer status = 0;

    /**
     * The collection of the last find, kept for an activity that binds after its FIND broadcast.
     */
    private PeoplbrainCollection<PageElement> foundResult;

    /**
     * Search request data
     */
    private String sessionId;
    private String url;
    private String type;


    /**
     * Constructor with a worker name
     */
    public WebLinkService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor.
     */
    public WebLinkService() {
        super(SERVICE_NAME);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients get the binder to read the status of the last request. That status lasts only
        // while this service instance lives.
        return binder;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        super.onHandleIntent(workIntent);
        // LAUNCHED is sent before the work, so the activity shows its loader and clears its
        // selection first.
        notifyLaunched();
        handleIntent(workIntent);
    }

    /**
     * url, type and sessionId are fields. An intent lacking one of these extras reuses the value
     * from the previous intent.
     */
    private void handleIntent(Intent workIntent) {

        System.out.println("SaveService : starting..." + this);

        if (workIntent != null) {
            if (workIntent.getExtras() != null) {

                if (workIntent.getExtras().containsKey(EXTRA_URL))
                    url = workIntent.getExtras().getString(EXTRA_URL);
                if (workIntent.getExtras().containsKey(EXTRA_TYPE))
                    type = workIntent.getExtras().getString(EXTRA_TYPE);
                if (workIntent.getExtras().containsKey(EXTRA_SESSION))
                    sessionId=  workIntent.getStringExtra(EXTRA_SESSION);

                // Obtain Peoplbrain client
                mediaService =  new MediaService(PeoplbrainClientSession.getInstance().getClient(this));

                // A MediaService is created even when no action method is given.
                if (workIntent.getExtras().containsKey(EXTRA_ACTION_METHOD)) {
                    String action = workIntent.getExtras().getString(EXTRA_ACTION_METHOD);

                    // A null action returns without any result broadcast and leaves the status at
                    // SERVICE_LAUNCHED.
                    if (action == null) {
                        return;
                    }

                    switch (action) {
                        case ACTION_METHOD_FIND:
                            Log.i(SERVICE_NAME, "ACTION_METHOD_FIND");
                            performFind();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Perform a find on criteria URL for MEDIA
     */
    private void performFind() {
        // Every exception goes to eventError, so each find ends with one FIND or ERROR broadcast.
        try {
            MediaSearch media = new MediaSearch();
            media.setType(type);
            media.setUrl(url);

            eventWeblinkFind(
                    this.mediaService.find()
                            .setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                            .setSearch(media) // set search criteria
                            .setCallbackParameterContext(this)
                            .execute());

        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            eventError(e, ACTION_METHOD_FIND);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            eventError(e, ACTION_METHOD_FIND);
        }
    }

    private void eventWeblinkFind(PeoplbrainCollection<PageElement> tree) {

        // The result and then the status are set before broadcasting, so an activity that binds
        // later still sees SERVICE_FOUND and its result. tree may be null; the activity ignores a
        // null result.
        foundResult = tree;
        setServiceStatus(SERVICE_FOUND);
        Log.i(SERVICE_NAME, "eventWeblinkFind");
        Intent intent = new Intent();
        intent.setAction(ACTION_RESULT_WEBLINK_FIND);
        intent.putExtra(ACTION_RESULT_WEBLINK_FIND, tree);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Launch on throwing an error
     */
    private void eventError(Exception e, String action) {
        setServiceStatus(SERVICE_ERROR);
        Log.i(SERVICE_NAME, "eventError");
        Intent result = new Intent();
        result.setAction(ACTION_RESULT_WEBLINK_ERROR);
        // WebLinkActivity does not read these error extras.
        result.putExtra("EXTRA.RESULT.ERRORS", e);
        result.putExtra("EXTRA.RESULT.ERROR.ACTION", action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /////////////////////////////////////////////////////////////////////////////
    ////////////////////////    BinderHandler for Context  //////////////////////
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Class used for the client Binder, so clients can call public methods.
     */
    public class WebserviceBinder extends Binder {
        public WebLinkService getInstance() {
            // Return this instance of the service so clients can call public methods
            return WebLinkService.this;
        }
    }

    /**
     * Sets the service state
     * @param newStatus the new state
     */
    private void setServiceStatus(Integer newStatus) {
        status = newStatus;
    }

    /**
     * Permits to get informations about service state
     * @return the current state
     */
    public Integer getServiceStatus(){
        return status;
    }

    /**
     * @return the collection of the last find, valid while the state is SERVICE_FOUND
     */
    public PeoplbrainCollection<PageElement> getFoundResult(){
        return foundResult;
    }


    /**
     * Launch on Started
     */
    private void notifyLaunched() {
        setServiceStatus(SERVICE_LAUNCHED);
        Intent sendGlobal = new Intent();
        sendGlobal.setAction(ACTION_RESULT_WEBLINK_LAUNCHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(sendGlobal);
    }
}
