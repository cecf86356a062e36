/*
 * Runs manufacturing-order lookups in the background and reports them through local broadcasts.
 * Each intent first triggers a launched broadcast. handleIntent then copies the intent's extras
 * into instance fields, builds a fresh ManufacturingOrderService from the session client and
 * dispatches on the action extra to find or get. Both requests attach the current user, and the
 * outcome is broadcast either as a result carrying the collection or as an error carrying the
 * exception. The last collection is also kept in a field that a bound client can read through the
 * binder's service instance.
 */
package com.elvovik.peoplbrain.libraries.operator.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.ManufacturingOrder;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.service.ManufacturingOrderService;

import java.util.ArrayList;

/**
 * Intent service that finds or gets manufacturing orders and broadcasts the results
 */

public class ManufacturingOrderIntentService extends IntentErrorHandlerService {

    public static final String ACTION_MANUFACTURING_FIND = "ACTION.MANUFACTURING.FIND";
    public static final String ACTION_MANUFACTURING_GET = "ACTION.MANUFACTURING.GET";
    public static final String ACTION_MANUFACTURING_CREATE = "ACTION.MANUFACTURING.CREATE";
    public static final String ACTION_MANUFACTURING_LAUNCHED = "ACTION.MANUFACTURING.LAUNCHED";
    public static final String ACTION_MANUFACTURING_ERROR = "ACTION.MANUFACTURING.ERROR";



    public static final String EXTRA_TYPE       = "extra.manufacturing.type";
    public static final String EXTRA_ACTION     = "extra.manufacturing.action";
    public static final String EXTRA_ID         = "extra.manufacturing.id";
    public static final String EXTRA_SLUG       = "extra.manufacturing.slug";
    public static final String EXTRA_SORT       = "extra.manufacturing.message";
    public static final String EXTRA_LIMIT      = "extra.manufacturing.limit";
    public static final String EXTRA_COUNT      = "extra.manufacturing.limit";
    public static final String EXTRA_QUERY      = "extra.manufacturing.query";
    public static final String EXTRA_MANUFACTURING_ORDER_STATUS ="extra.manufacturing.order.status";
    public static final String EXTRA_MANUFACTURING_ORDER_STATUS_ARRAY ="extra.manufacturing.order.status.array";


    public static final String EXTRA_MANUFACTURING_OBJECT = "manufacturing.service.extra.object";
    public static final String EXTRA_MANUFACTURING_TYPE = "manufacturing.service.extra.type";
    public static final String EXTRA_MANUFACTURING_ERRORS = "EXTRA.MANUFACTURING_ERRORS";


    /**
     * Actions
     */
    public static final String ACTION_FIND = "action.find";
    public static final String ACTION_CREATE = "action.create";
    public static final String ACTION_GET = "action.get";



    /**
     * service configuration
     */
    public final static String SERVICE_NAME = "ManufacturingService";
    private final IBinder binder = new ManufacturingOrderBinder();
    /**
     * Local instance
     */
    private ManufacturingOrderService manufacturingOrderService;



    /**
     * properties
     */
    private String query;
    /**
     * Filter and pagination fields are written only when the matching extra is present and are
     * never cleared, so a value from an earlier intent handled by this instance stays in effect
     * for later ones.
     */
    private Integer type = null;
    private Long manufacturingOrderId;
    private String orderStatus= null;

    private ArrayList<String> orderStatusArray= null;

    /**
     * Pagination parameters
     */
    private Integer count = 0;
    private Integer limit;
    private String slug;
    private Integer sort;

    /**
     * Holds the latest collection from find or get. handleIntent nulls it at the start of every
     * intent, so after a failed request getResult returns null rather than an older result.
     */
    private PeoplbrainCollection<ManufacturingOrder> result = null;

    /**
     * Default constructor
     */
    public ManufacturingOrderIntentService() {
        super(SERVICE_NAME);
    }


    /**
     * Constructor with name storage
     *
     * @param name
     */
    public ManufacturingOrderIntentService(String name) {
        super(name);
    }


    /**
     * Builds a Find request from the stored filters, skipping any that are null, runs it for the
     * current user and broadcasts the collection. A PeoplbrainException or any other exception is
     * printed and sent through sendError instead, so no find result is broadcast.
     */
    private void find() {
        try {

            ManufacturingOrderService.Find find = manufacturingOrderService.find();

            if (orderStatus != null) {
                find.setManufacturingOrderStatus(orderStatus);
            }

            if (type != null) {
                find.setType(type);
            }

            // The list is converted to an array and passed after the single status, so when an
            // intent set both extras, this call is the later of the two on the same request.
            if (orderStatusArray != null) {
                String[] array = GlobalUtils.toStringArray(orderStatusArray);
                find.setManufacturingOrderStatus(array);
            }

            find.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));

            // Passes 0 on every call, whatever limit the intent carried.
            find.setLimit(0);

            PeoplbrainCollection<ManufacturingOrder> result = find.setCallbackParameterContext(this).execute();
            sendFindResult(result);

        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            sendError(e);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            sendError(e);
        }
    }

    /**
     * Retrieve parameter and handle intent their
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        // Parses the intent into fields, builds the order service, then dispatches. An intent with
        // no extras does nothing here beyond the launched broadcast already sent by
        // onHandleIntent.
        System.out.println("ManufacturingOrderIntentService : starting..." + this);
        result = null;
        if (intent != null && intent.getExtras() != null) {

            if (intent.getExtras().containsKey(EXTRA_ID)) {
                // containsKey guards the read, so the default 0 is returned only when the key
                // holds a value of another type.
                manufacturingOrderId = intent.getLongExtra(EXTRA_ID, 0);
            }

            if (intent.getExtras().containsKey(EXTRA_QUERY)) {
                query = intent.getStringExtra(EXTRA_QUERY);
            }


            if (intent.getExtras().containsKey(EXTRA_SLUG)) {
                slug = intent.getStringExtra(EXTRA_SLUG);
            }

            if (intent.getExtras().containsKey(EXTRA_TYPE)) {
                type = intent.getIntExtra(EXTRA_TYPE, 0);
            }

            if (intent.getExtras().containsKey(EXTRA_MANUFACTURING_ORDER_STATUS)) {
                orderStatus = intent.getStringExtra(EXTRA_MANUFACTURING_ORDER_STATUS);
            }

            if (intent.getExtras().containsKey(EXTRA_MANUFACTURING_ORDER_STATUS_ARRAY)) {
                orderStatusArray = intent.getStringArrayListExtra(EXTRA_MANUFACTURING_ORDER_STATUS_ARRAY);
            }

            /**
             * Pagination parameters
             */
            if (intent.getExtras().containsKey(ManufacturingOrderIntentService.EXTRA_LIMIT)) {
                limit = intent.getIntExtra(ManufacturingOrderIntentService.EXTRA_LIMIT, 0);
            }

            if (intent.getExtras().containsKey(ManufacturingOrderIntentService.EXTRA_LIMIT)) {
                count = intent.getIntExtra(ManufacturingOrderIntentService.EXTRA_LIMIT, 0);
            }

            if (intent.getExtras().containsKey(ManufacturingOrderIntentService.EXTRA_SORT)) {
                sort = intent.getIntExtra(ManufacturingOrderIntentService.EXTRA_SORT, 0);
            }


            /**
             * Peoplbrain service
             */
            manufacturingOrderService = new ManufacturingOrderService(PeoplbrainClientSession.getInstance().getClient(this));

            /**
             * Launch action
             */
            if (intent.getExtras().containsKey(EXTRA_ACTION)) {
                // The order service is created just above, before this dispatch, because find and
                // get both call it. Any action other than find or get, or a missing action, falls
                // through the switch with no result or error broadcast.
                String action = intent.getExtras().getString(EXTRA_ACTION);
                if (action != null) {
                    switch (action) {
                        case ACTION_FIND:
                            Log.i(SERVICE_NAME, "ACTION_FIND");
                            find();
                            break;
                        case ACTION_GET:
                            Log.i(SERVICE_NAME, "ACTION_GET");
                            get();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Send find order back to activity
     *
     * @param result
     */
    private void sendFindResult(PeoplbrainCollection<ManufacturingOrder> result) {
        // Also stores the collection for getResult and adds the type filter, so receivers can see
        // which type the lookup used; that type may still be a leftover from an earlier intent.
        this.result = result;
        Log.i(SERVICE_NAME, "sendFindObjects");
        Intent publishIntent = new Intent();
        publishIntent.setAction(ACTION_MANUFACTURING_FIND);
        publishIntent.putExtra(EXTRA_MANUFACTURING_OBJECT, result);
        publishIntent.putExtra(EXTRA_MANUFACTURING_TYPE, type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(publishIntent);
    }

    /**
     * Send if an error happens
     *
     * @param exception
     */
    private void sendError(Exception exception) {
        // Receivers get the exception itself under the errors key; this path serves failures of
        // both find and get.
        Intent publishIntent = new Intent();
        publishIntent.setAction(ACTION_MANUFACTURING_ERROR);
        publishIntent.putExtra(EXTRA_MANUFACTURING_ERRORS, exception);
        LocalBroadcastManager.getInstance(this).sendBroadcast(publishIntent);
    }

    /**
     * Fetches orders by the stored id, which is whatever the last intent with an id extra set, and
     * broadcasts them under the get action. Failures take the same error path as find.
     */
    private void get() {
        try {
            ManufacturingOrderService.Get get = manufacturingOrderService.get();

            get.setId(manufacturingOrderId);

            get.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));

            PeoplbrainCollection<ManufacturingOrder> result = get.setCallbackParameterContext(this).execute();
            sendGetResult(result);

        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            sendError(e);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            sendError(e);
        }
    }

    private void sendGetResult(PeoplbrainCollection<ManufacturingOrder> result) {
        this.result = result;
        Log.i(SERVICE_NAME, "sendGetObjects");
        Intent publishIntent = new Intent();
        publishIntent.setAction(ACTION_MANUFACTURING_GET);
        publishIntent.putExtra(EXTRA_MANUFACTURING_OBJECT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(publishIntent);
    }

    /**
     * Sent before any parsing, so receivers learn that an intent was taken even when it leads to
     * no result.
     */
    private void sendLaunched() {
        Intent publishIntent = new Intent();
        publishIntent.setAction(ACTION_MANUFACTURING_LAUNCHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(publishIntent);
    }


    /**
     * Binding hands back ManufacturingOrderBinder, whose getInstance gives the client this service
     * so it can call getResult.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Service method
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Order matters: the base class handles the intent first, then the launched broadcast goes
        // out, then the request runs and its result or error follows.
        super.onHandleIntent(intent);
        sendLaunched();
        handleIntent(intent);
    }

    public PeoplbrainCollection<ManufacturingOrder> getResult ()  {
        return result;
    }
    public void setResult(PeoplbrainCollection<ManufacturingOrder> result) {
        this.result = result;
    }

    /**
     * Binder whose only job is to return the enclosing service instance.
     */
    public class ManufacturingOrderBinder extends Binder {
        public ManufacturingOrderIntentService getInstance() {
            return ManufacturingOrderIntentService.this;
        }
    }
}
