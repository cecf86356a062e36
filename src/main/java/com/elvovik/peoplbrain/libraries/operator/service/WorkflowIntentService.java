/*
 * Runs workflow requests in the background and reports them through local broadcasts.
 * onHandleIntent sends a launched broadcast, then handleIntent copies the extras into fields,
 * builds WorkflowService and HowToService from the session client and dispatches on the action
 * extra. A find returns workflow cycles filtered by how-to, front flag, manufacturing order and
 * sort. A set first fetches the how-to and broadcasts it, then saves the workflow carried by the
 * intent and broadcasts the saved cycle. Errors are broadcast with the exception, and bound
 * clients can read the last collection and the last saved cycle through the binder's service
 * instance.
 */
package com.elvovik.peoplbrain.libraries.operator.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Workflow;
import com.elvovik.peoplbrain.model.WorkflowCycle;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;
import com.elvovik.peoplbrain.service.WorkflowService;

/**
 * Intent service that finds or sets workflows and broadcasts the results
 */

public class WorkflowIntentService extends IntentErrorHandlerService {

    public static final String ACTION_WORKFLOW_FIND = "ACTION.WORKFLOW.FIND";
    public static final String ACTION_WORKFLOW_SET = "ACTION.WORKFLOW.SET";
    public static final String ACTION_WORKFLOW_LAUNCHED = "ACTION.WORKFLOW.LAUNCHED";
    public static final String ACTION_WORKFLOW_ERROR = "ACTION.WORKFLOW.ERROR";
    public static final String ACTION_HOWTO_GET = "ACTION.WORKFLOW.HOWTO.GET";

    /**
     * The workflow extra must hold a Serializable Workflow, because handleIntent reads it with
     * getSerializableExtra and casts it.
     */
    public static final String EXTRA_WORKFLOW       = "extra.workflow.workflow";
    public static final String EXTRA_ACTION         = "extra.workflow.action";
    public static final String EXTRA_ID             = "extra.workflow.id";
    public static final String EXTRA_FRONT          = "extra.workflow.front";
    public static final String EXTRA_HOWTO_ID       = "extra.workflow.howto.id";
    public static final String EXTRA_MANUFACTURING_ORDER_ID = "extra.workflow.manufacturing.order.id";
    public static final String EXTRA_SORT           = "extra.workflow.message";
    public static final String EXTRA_LIMIT          = "extra.workflow.limit";
    public static final String EXTRA_COUNT          = "extra.workflow.limit";


    /**
     * Find results and set results share this key; receivers tell them apart by the broadcast
     * action.
     */
    public static final String EXTRA_WORKFLOW_OBJECT = "workflow.service.extra.object";
    public static final String EXTRA_HOWTO_OBJECT = "WorkflowIntentService.EXTRA.HOWTO.OBJECT";
    public static final String EXTRA_WORKFLOW_ERRORS = "EXTRA.WORKFLOW_ERRORS";


    /**
     * Actions
     */
    public static final String ACTION_FIND = "action.find";
    public static final String ACTION_SET = "action.set";



    /**
     * service configuration
     */
    public final static String SERVICE_NAME = "WorkflowService";
    private final IBinder binder = new WorkflowBinder();
    /**
     * Local instance
     */
    private WorkflowService workflowService;
    private HowToService howToService;
    /**
     * properties
     */
    private Long workflowId;
    /**
     * Request fields are assigned only when their extra is present and are never cleared, so
     * values from earlier intents handled by this instance carry over.
     */
    private Boolean front;
    private Long howtoId;
    private Long manufacturingOrderId;

    /**
     * Pagination parameters
     */
    private Integer count = 0;
    private Integer limit;
    private String sort;

    /**
     * The workflow to save. Like the other fields it survives between intents, so a later set
     * without a workflow extra saves this one again.
     */
    private Workflow workflow = null;
    /**
     * result holds the last find collection and is nulled at the start of each intent;
     * resultWorkflow holds the last saved cycle and is not reset there.
     */
    private PeoplbrainCollection<WorkflowCycle> result = null;
    private WorkflowCycle resultWorkflow = null;

    /**
     * Default constructor
     */
    public WorkflowIntentService() {
        super(SERVICE_NAME);
    }


    /**
     * Constructor with name storage
     *
     * @param name
     */
    public WorkflowIntentService(String name) {
        super(name);
    }


    /**
     * Builds a Find request from the stored filters and runs it for the current user. The how-to
     * filter is applied only for a positive id, so an id of 0 or a negative id searches without
     * it.
     */
    private void find() {
        try {

            WorkflowService.Find find = workflowService.find();

            if (howtoId != null && howtoId>0) {
                find.setHowtoId(howtoId);
            }

            if(front!=null){
                find.setFront(front);
            }

            if(manufacturingOrderId!=null){
                find.setManufacturingOrderId(manufacturingOrderId);
            }

            if (sort != null) {
                find.setSort(sort);
            }

            // The form flag is set to true on every find.
            find.setForm(true);

            find.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));

            // On success the collection is broadcast; a PeoplbrainException or any other exception
            // is printed and sent through sendError instead.
            PeoplbrainCollection<WorkflowCycle> result = find.setCallbackParameterContext(this).execute();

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
        // Parses the intent into fields, then dispatches. With no extras, receivers see only the
        // launched broadcast from onHandleIntent.
        System.out.println("WorkflowOrderIntentService : starting..." + this);
        result = null;
        if (intent != null && intent.getExtras() != null) {

            if (intent.getExtras().containsKey(EXTRA_ID)) {
                workflowId = intent.getLongExtra(EXTRA_ID, 0);
            }

            if (intent.getExtras().containsKey(EXTRA_FRONT)) {
                // The default true is used only when the key is present but holds a non-boolean
                // value, because containsKey guards the read.
                front = intent.getBooleanExtra(EXTRA_FRONT, true);
            }


            if (intent.getExtras().containsKey(EXTRA_HOWTO_ID)) {
                howtoId = intent.getLongExtra(EXTRA_HOWTO_ID, 0);
            }


            if (intent.getExtras().containsKey(EXTRA_MANUFACTURING_ORDER_ID)) {
                manufacturingOrderId = intent.getLongExtra(EXTRA_MANUFACTURING_ORDER_ID, 0);
            }


            /**
             * Pagination parameters
             */
            if (intent.getExtras().containsKey(WorkflowIntentService.EXTRA_LIMIT)) {
                limit = intent.getIntExtra(WorkflowIntentService.EXTRA_LIMIT, 0);
            }

            if (intent.getExtras().containsKey(WorkflowIntentService.EXTRA_LIMIT)) {
                count = intent.getIntExtra(WorkflowIntentService.EXTRA_LIMIT, 0);
            }

            if (intent.getExtras().containsKey(WorkflowIntentService.EXTRA_SORT)) {
                sort = intent.getStringExtra(WorkflowIntentService.EXTRA_SORT);
            }

            if (intent.getExtras().containsKey(WorkflowIntentService.EXTRA_WORKFLOW)) {
                workflow = (Workflow) intent.getSerializableExtra(WorkflowIntentService.EXTRA_WORKFLOW);
            }


            /**
             * Peoplbrain service
             */
            workflowService = new WorkflowService(PeoplbrainClientSession.getInstance().getClient(this));
            // Rebuilt per intent before the dispatch, like the workflow service just above; set
            // uses both services, while find uses only the workflow service.
            howToService = new HowToService(PeoplbrainClientSession.getInstance().getClient(this));


            /**
             * Launch action
             */
            if (intent.getExtras().containsKey(EXTRA_ACTION)) {
                // Actions other than find or set, or no action at all, produce no further
                // broadcast.
                String action = intent.getExtras().getString(EXTRA_ACTION);
                if (action != null) {
                    switch (action) {
                        case ACTION_FIND:
                            Log.i(SERVICE_NAME, "ACTION_FIND");
                            find();
                            break;
                        case ACTION_SET:
                            Log.i(SERVICE_NAME, "ACTION_SET");
                            set();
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
    private void sendFindResult(PeoplbrainCollection<WorkflowCycle> result) {
        Log.i(SERVICE_NAME, "sendFindObjects");
        this.result = result;
        Intent publishIntent = new Intent();
        publishIntent.setAction(ACTION_WORKFLOW_FIND);
        publishIntent.putExtra(EXTRA_WORKFLOW_OBJECT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(publishIntent);
    }

    /**
     * Called with null when there was no workflow to save, so receivers of the set action must
     * accept a null cycle. It also stores the cycle for getResultWorkflow.
     */
    private void sendSetResult(WorkflowCycle result) {
        Log.i(SERVICE_NAME, "sendSetObject");
        this.resultWorkflow = result;
        Intent publishIntent = new Intent();
        publishIntent.setAction(ACTION_WORKFLOW_SET);
        publishIntent.putExtra(EXTRA_WORKFLOW_OBJECT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(publishIntent);
    }

    /**
     * Send if an error happens
     *
     * @param exception
     */
    private void sendError(Exception exception) {
        // Shared by every failure path. During a set it can fire twice: once for the how-to fetch
        // and once for the save.
        Intent publishIntent = new Intent();
        publishIntent.setAction(ACTION_WORKFLOW_ERROR);
        publishIntent.putExtra(EXTRA_WORKFLOW_ERRORS, exception);
        LocalBroadcastManager.getInstance(this).sendBroadcast(publishIntent);
    }

    /**
     * Runs two independent steps: the how-to fetch and its broadcast, then the workflow save. A
     * failure in the first is reported but does not stop the second, so one set intent can yield
     * both an error and a set result.
     */
    private void set() {
        try {
            HowToService.Get get = howToService.get();
            get.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
            // Unlike find, only null and 0 skip the id here, so a negative id is still passed;
            // with no id the request runs without one.
            if(this.howtoId!=null && this.howtoId!=0l){
                get.setId(this.howtoId);
            }
            // Runs without a callback context, unlike the other requests in this service.
            PeoplbrainCollection<HowTo> howtoResult = get.execute();
            sendHowtoResult(howtoResult);

        } catch (PeoplbrainRequestException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            sendError(e);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            sendError(e);
        }

        // Without a workflow the save is skipped, but a set result is still broadcast with null as
        // its payload.
        if (workflow != null) {
            try {
                WorkflowService.Set set = workflowService.set(workflow);
                set.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
                resultWorkflow = set.setCallbackParameterContext(this).execute();
                sendSetResult(resultWorkflow);
            } catch (PeoplbrainRequestException e) {
                e.printStackTrace();
                System.err.println("PEOPLBRAIN REQUEST ERROR : " + e.getMessage());
                sendError(e);
            } catch (PeoplbrainException e) {
                e.printStackTrace();
                System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
                sendError(e);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("ERROR : " + e.getMessage());
                sendError(e);
            }
        }else{
            sendSetResult(null);
        }
    }

    /**
     * Broadcasts the how-to collection under its own action, before the save step in set runs.
     */
    private void sendHowtoResult(PeoplbrainCollection<HowTo> result) {
        Log.i(SERVICE_NAME, "sendHowtoObject");
        Intent publishIntent = new Intent();
        publishIntent.setAction(ACTION_HOWTO_GET);
        publishIntent.putExtra(EXTRA_HOWTO_OBJECT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(publishIntent);
    }

    /**
     * Goes out before parsing, so receivers see it for every intent, including ones that lead to
     * nothing else.
     */
    private void sendLaunched() {
        Intent publishIntent = new Intent();
        publishIntent.setAction(ACTION_WORKFLOW_LAUNCHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(publishIntent);
    }


    /**
     * Binding returns WorkflowBinder, through which the client gets this service and can read
     * getResult or getResultWorkflow.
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
        // The base class handles the intent first, then the launched broadcast goes out, then the
        // request runs and its result or error broadcasts follow.
        super.onHandleIntent(intent);
        sendLaunched();
        handleIntent(intent);
    }

    public PeoplbrainCollection<WorkflowCycle> getResult ()  {
        return result;
    }
    public void setResult(PeoplbrainCollection<WorkflowCycle> result) {
        this.result = result;
    }

    public WorkflowCycle getResultWorkflow ()  {
        return resultWorkflow;
    }
    public void setResultWorkflow(WorkflowCycle resultWorkflow) {
        this.resultWorkflow = resultWorkflow;
    }

    public class WorkflowBinder extends Binder {
        public WorkflowIntentService getInstance() {
            return WorkflowIntentService.this;
        }
    }
}
