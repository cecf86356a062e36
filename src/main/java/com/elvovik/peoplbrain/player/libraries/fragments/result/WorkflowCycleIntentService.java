/*
 * Runs workflow "find" requests on a worker thread and reports the outcome through local
 * broadcasts. Each intent first triggers a "launched" broadcast. handleExtras then copies the
 * optional ids and strings into fields and builds a WorkflowService for the session client. For
 * the find action, executeFind configures a FindResult from those fields, runs it, and broadcasts
 * either the ResultPage or the caught exception. Callers can also bind and reach the service
 * instance through WorkflowBinder.
 */
package com.elvovik.peoplbrain.player.libraries.fragments.result;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Param;
import com.elvovik.peoplbrain.model.ResultPage;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.WorkflowService;

public class WorkflowCycleIntentService extends IntentErrorHandlerService
{
    /**
     * Passed to the superclass as the worker name, and also used as the log tag in sendFindResult.
     */
    public static final String SERVICE_NAME = "WorkflowService";
    public static final String ACTION_FIND = "action.find";
    /**
     * Senders must use these exact key strings in the intent extras; each key is read only if
     * present in the extras bundle.
     */
    public static final String EXTRA_ACTION = "extra.workflow.action";
    public static final String EXTRA_ID = "extra.workflow.id";
    public static final String EXTRA_HOWTO_ID = "extra.workflow.howto.id";
    public static final String EXTRA_PLUGIN = "extra.workflow.front";
    public static final String EXTRA_PAGE = "extra.workflow.manufacturing.order.id";

    /**
     * Actions that receivers register for; the "launched" action string is written inline in
     * sendLaunched instead of being a constant here.
     */
    public static final String ACTION_WORKFLOW_CYCLE_FIND = "ACTION.WORKFLOW.CYCLE.FIND";
    public static final String ACTION_WORKFLOW_CYCLE_ERROR = "ACTION.WORKFLOW.ERROR";

    public static final String EXTRA_WORKFLOW_CYCLE_OBJECT = "workflow.service.extra.object";

    private final IBinder binder = new WorkflowBinder();
    private WorkflowService workflowService;

    /**
     * These fields live on the service instance and are overwritten only when their key is
     * present, so a value from an earlier intent stays in place for a later intent that omits that
     * key.
     */
    private Long workflowId;
    private Long howtoId;
    private String plugin;
    private String page;

    public WorkflowCycleIntentService() {
        super(SERVICE_NAME);
    }

    public WorkflowCycleIntentService(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }


    @Override
    protected void onHandleIntent(Intent intent)
    {
        super.onHandleIntent(intent);
        // The launched broadcast goes out before the extras are read, so receivers get it even
        // when the intent has no extras or carries an action that is not handled.
        sendLaunched();
        handleExtras(intent);
    }

    private void handleExtras(Intent intent)
    {
        System.out.println("WorkflowOrderIntentService : starting..." + this);

        if (intent != null && intent.getExtras() != null)
        {

            if (intent.getExtras().containsKey(EXTRA_ID)) {
                // getLongExtra falls back to 0 when the key holds a non-long value; 0 then fails
                // the greater-than-zero test in executeFind, so no Param is set.
                this.workflowId = intent.getLongExtra(EXTRA_ID, 0);
            }

            if (intent.getExtras().containsKey(EXTRA_HOWTO_ID)) {
                this.howtoId = intent.getLongExtra(EXTRA_HOWTO_ID, 0);
            }

            if (intent.getExtras().containsKey(EXTRA_PLUGIN)) {
                this.plugin = intent.getStringExtra(EXTRA_PLUGIN);
            }

            if (intent.getExtras().containsKey(EXTRA_PAGE)) {
                this.page = intent.getStringExtra(EXTRA_PAGE);
            }


            // A fresh WorkflowService is built for every intent that has extras, before the action
            // is checked; executeFind depends on this assignment having run.
            workflowService = new WorkflowService(PeoplbrainClientSession.getInstance().getClient(this));
            if (intent.getExtras().containsKey(EXTRA_ACTION))
            {
                String action = intent.getExtras().getString(EXTRA_ACTION);
                if (action != null)
                {
                    // Only ACTION_FIND is handled; any other action, or a null one, ends without a
                    // result or error broadcast.
                    switch (action)
                    {
                        case ACTION_FIND :
                            Log.i("WorkflowService", "ACTION_FIND");
                            executeFind();
                            break;
                    }
                }
            }
        }


    }

    private void executeFind()
    {
        try {
            WorkflowService.FindResult result;
            result = workflowService.findResult();
            // Both ids must be non-null and positive before a Param is attached; for example
            // howtoId 5 with workflowId 0 leaves the result without a Param.
            if (this.howtoId != null && this.howtoId > 0 && this.workflowId != null && this.workflowId > 0)
            {
                result.setParam(new Param(this.howtoId, this.workflowId));
            }

            if (this.plugin != null)
            {
                result.setPlugin(this.plugin);
            }

            if (this.page != null)
            {
                result.setPage(this.page);
            }

            // The front flag is always forced to false here, whatever the intent holds.
            result.setFront(false);
            result.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));

            // The callback context is set on the same chain just before execute, so the call runs
            // with this service as its context.
            ResultPage work = result.setCallbackParameterContext(this).execute();
            sendFindResult(work);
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

    private void sendFindResult(ResultPage object)
    {
        Log.i(SERVICE_NAME, "sendFindObjects");
        Intent intent = new Intent();
        intent.setAction(ACTION_WORKFLOW_CYCLE_FIND);
        intent.putExtra(EXTRA_WORKFLOW_CYCLE_OBJECT, object);
        // Diffuse le resultat via une intention locale.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendError(Exception e)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_WORKFLOW_CYCLE_ERROR);
        // The exception travels as a Serializable extra under this inline key, which receivers
        // must match exactly.
        intent.putExtra("EXTRA.WORKFLOW_ERRORS", e);
        // Diffuse l'erreur via une intention locale.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendLaunched()
    {
        Intent intent = new Intent();
        intent.setAction("ACTION.WORKFLOW.CYCLE.LAUNCHED");
        // Signale le demarrage du traitement via une intention locale.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Returns the enclosing service object directly, so a caller can use it only when it is bound
     * from the same process.
     */
    public class WorkflowBinder extends Binder
    {
        public WorkflowCycleIntentService getInstance()
        {
            // Renvoie ce Service, afin que les clients
            // puissent appeler les methodes publiques.
            return WorkflowCycleIntentService.this;
        }
    }
}
