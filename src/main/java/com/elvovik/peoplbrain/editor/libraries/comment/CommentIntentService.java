/*
 * Runs comment lookups and comment creation off the main thread for the intents sent to it, and
 * reports back through in-process local broadcasts. Each intent goes to onHandleIntent, which
 * sends a launched broadcast and then calls processIntent. processIntent copies the extras into
 * instance fields, builds a CommentService from the shared client session and dispatches on the
 * EXTRA_ACTION value to findComments or createComment. Those methods read the fields, execute the
 * request for the current user and broadcast either the returned collection or the caught
 * exception. The fields are shared across intents, and a client that binds gets a binder exposing
 * this instance so it can read the last created comments.
 */
package com.elvovik.peoplbrain.editor.libraries.comment;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.CommentService;

public class CommentIntentService extends IntentErrorHandlerService {

    /**
     * Identifier for log messages.
     */
    public final static String SERVICE_NAME = "CommentService";
    /**
     * ACTION_COMMENT_* are the actions of the broadcasts this service sends, not requests: a
     * caller chooses the operation by putting ACTION_FIND or ACTION_CREATE under EXTRA_ACTION.
     */
    public static final String ACTION_COMMENT_FIND = "ACTION.COMMENT.FIND";
    public static final String ACTION_COMMENT_CREATE = "ACTION.COMMENT.CREATE";
    public static final String ACTION_COMMENT_LAUNCHED = "ACTION.COMMENT.LAUNCHED";
    public static final String ACTION_COMMENT_ERROR = "ACTION.COMMENT.ERROR";
    /**
     * EXTRA_COMMENT_OBJECT carries the result collection on both the find and the create
     * broadcast, so receivers tell the two apart by the broadcast action.
     */
    public static final String EXTRA_COMMENT_OBJECT = "CommentService.Extra.object";
    public static final String EXTRA_COMMENT_INTENT = "CommentService.Extra.INTENT";
    public static final String EXTRA_COMMENT_ERRORS = "EXTRA.COMMENT_ERRORS";
    /**
     * Extra keys read by processIntent; each value is copied into its field only when its key is
     * present in the intent.
     */
    public static final String EXTRA_HOWTO_ID = "extra.comment.source";
    public static final String EXTRA_SESSION = "extra.comment.session";
    public static final String EXTRA_ACTION = "extra.comment.action";
    public static final String EXTRA_PUBLICATION_STATUS = "extra.comment.publication.status";
    public static final String EXTRA_MESSAGE = "extra.comment.message";
    public static final String EXTRA_EMBED_ID = "extra.comment.embed.id";
    public static final String EXTRA_PAGE_REF = "extra.comment.page.ref";
    public static final String EXTRA_PARENT_ID = "extra.comment.parent.id";
    public static final String EXTRA_DIAPO_ID = "extra.comment.diapo.id";

    /**
     * Page size passed on every find; it stays 0 until an intent carries the "extra.comment.limit"
     * key, which has no constant.
     */
    private int limit = 0;
    private String session;
    private String publicationStatus;
    /**
     * The nullable wrapper fields mean "not given"; createComment forwards each one only when it
     * is non-null.
     */
    private Long howToId;
    private final IBinder binder = new CommentBinder();
    private CommentService commentService;
    /**
     * Values of EXTRA_ACTION that select findComments or createComment; any other value, or a
     * missing or null action, makes the intent do nothing beyond the launched broadcast.
     */
    public static final String ACTION_FIND = "action.find";
    public static final String ACTION_CREATE = "action.create";

    private String message;
    private Long embedId;
    private String pageRef;
    private Long parentId;
    private Long diapoId;
    public static final String EXTRA_MANUFACTURING_ORDER_ID = "extra.comment.manufacturing.order.id";
    public static final String EXTRA_MANUFACTURING_ORDER_REVISION_ID = "extra.comment.manufacturing.order.revision.id";
    /**
     * The primitive id fields use 0 as "not given": createComment forwards each only when it is
     * non-zero, so an explicit 0 extra has the same effect as leaving it out.
     */
    private long manufacturingOrderId = 0;

    /**
     * Replaces the collection that getCommentsCreated returns; processIntent resets it to null at
     * the start of the next intent.
     */
    public void setCommentsCreated(PeoplbrainCollection<Comment> commentsCreated) {
        this.commentsCreated = commentsCreated;
    }

    private long manufacturingOrderRevisionId = 0;
    public static final String EXTRA_MANUFACTURING_ORDER_CYCLE_GROUP_ID = "extra.comment.manufacturing.order.cycle.group.id";
    public static final String EXTRA_WORKFLOW_SESSION_ID = "extra.comment.workflow.session.id";
    public static final String EXTRA_WORKFLOW_SESSION_CYCLE_ID = "extra.comment.workflow.session.cycle.id";
    private long workflowSessionId = 0;
    private long workflowSessionCycleId = 0;
    private long manufacturingOrderCycleGroupId = 0;
    public static final String EXTRA_STATUS = "extra.comment.status";
    /**
     * Null means not given; createComment sets the status only when it is non-null.
     */
    private String status = null;
    public static final String EXTRA_ANOMALY = "extra.comment.anomaly";
    /**
     * Three states: null adds no anomaly condition to find or create, while true or false is
     * forwarded as given.
     */
    private Boolean anomaly = null;
    /**
     * Result of the last successful create for the intent being handled, read by bound clients
     * through getCommentsCreated.
     */
    private PeoplbrainCollection<Comment> commentsCreated = null;

    /**
     * No-argument constructor the platform uses to instantiate the service; passes SERVICE_NAME to
     * the superclass.
     */
    public CommentIntentService() {
        super(SERVICE_NAME);
    }

    public CommentIntentService(String name) {
        super(name);
    }

    /**
     * self binded service.
     */
    public class CommentBinder extends Binder {
        /**
         * Returns the enclosing service, so a bound client reaches getCommentsCreated and
         * setCommentsCreated on the same instance that handles the intents.
         */
        public CommentIntentService getInstance() {
            return CommentIntentService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the single binder created with the service.
        return binder;

    }

    /**
     * The launched broadcast goes out before any extra is read, so receivers learn that an intent
     * has started even when it then carries no action or fails.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        // notify receivers that the service is launched
        sendLaunched(intent);

        // process the intent
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        System.out.println("CommentService : starting..." + this);
        // Clearing here keeps getCommentsCreated returning null for this intent unless its create
        // succeeds, so a find or a failed create never exposes an earlier intent's result.
        commentsCreated = null;
        // With no intent or no extras, nothing is read and no operation runs.
        if (intent != null && intent.getExtras() != null) {

            // Fields are overwritten only for keys that are present, so a key left out keeps the
            // value set by an earlier intent handled by this instance rather than returning to a
            // default.
            if(intent.getExtras().containsKey(EXTRA_HOWTO_ID)){
                howToId = intent.getLongExtra(EXTRA_HOWTO_ID, 0);
            }

            if(intent.getExtras().containsKey(EXTRA_SESSION)){
                session = intent.getStringExtra(EXTRA_SESSION);
            }

            if(intent.getExtras().containsKey(EXTRA_PUBLICATION_STATUS)){
                publicationStatus = intent.getStringExtra(EXTRA_PUBLICATION_STATUS);
            }

            if (intent.getExtras().containsKey("extra.comment.limit")) {
                limit = intent.getIntExtra("extra.comment.limit", 0);
            }
            if (intent.getExtras().containsKey(EXTRA_MESSAGE)) {
                message = intent.getStringExtra(EXTRA_MESSAGE);
            }
            if (intent.getExtras().containsKey(EXTRA_EMBED_ID)) {
                // The 0 default of getLongExtra only applies when the stored value is not a long,
                // because the key is already known to be present.
                embedId = intent.getLongExtra(EXTRA_EMBED_ID, 0);
            }
            if (intent.getExtras().containsKey(EXTRA_PAGE_REF)) {
                pageRef = intent.getStringExtra(EXTRA_PAGE_REF);
            }
            if (intent.getExtras().containsKey(EXTRA_PARENT_ID)) {
                parentId = intent.getLongExtra(EXTRA_PARENT_ID, 0);
            }
            if (intent.getExtras().containsKey(EXTRA_DIAPO_ID)) {
                diapoId = intent.getLongExtra(EXTRA_DIAPO_ID, 0);
            }
            if (intent.getExtras().containsKey(EXTRA_MANUFACTURING_ORDER_ID)) {
                manufacturingOrderId = intent.getLongExtra(EXTRA_MANUFACTURING_ORDER_ID, 0);
            }
            if (intent.getExtras().containsKey(EXTRA_MANUFACTURING_ORDER_REVISION_ID)) {
                manufacturingOrderRevisionId = intent.getLongExtra(EXTRA_MANUFACTURING_ORDER_REVISION_ID, 0);
            }

            if (intent.getExtras().containsKey(EXTRA_MANUFACTURING_ORDER_CYCLE_GROUP_ID)) {
                manufacturingOrderCycleGroupId = intent.getLongExtra(EXTRA_MANUFACTURING_ORDER_CYCLE_GROUP_ID, 0);
            }

            if (intent.getExtras().containsKey(EXTRA_WORKFLOW_SESSION_ID)) {
                workflowSessionId = intent.getLongExtra(EXTRA_WORKFLOW_SESSION_ID, 0);
            }

            if (intent.getExtras().containsKey(EXTRA_WORKFLOW_SESSION_CYCLE_ID)) {
                workflowSessionCycleId = intent.getLongExtra(EXTRA_WORKFLOW_SESSION_CYCLE_ID, 0);
            }

            if (intent.getExtras().containsKey(EXTRA_STATUS)) {
                status = intent.getStringExtra(EXTRA_STATUS);
            }

            if (intent.getExtras().containsKey(EXTRA_ANOMALY)) {
                // Presence of the key is what turns anomaly from null into a value; the false
                // default only applies when the stored value is not a boolean.
                anomaly = intent.getBooleanExtra(EXTRA_ANOMALY, false);
            }


            // A new CommentService is built for each intent that has extras, from the client held
            // by the shared PeoplbrainClientSession; it must exist before the dispatch below
            // because both operations use it.
            commentService = new CommentService(PeoplbrainClientSession.getInstance().getClient(this));

            // Do a specific operation depending of the action.
            if (intent.getExtras().containsKey(EXTRA_ACTION)) {

                String action = intent.getExtras().getString(EXTRA_ACTION);

                if(action != null){
                    switch(action){
                        case ACTION_FIND:
                        Log.i(SERVICE_NAME,"ACTION_FIND");
                            findComments();
                            break;
                        case ACTION_CREATE:
                            Log.i(SERVICE_NAME,"ACTION_CREATE");
                            createComment();
                            break;
                        default:
                            break;

                    }
                }
            }
        }
    }

    /**
     * Builds a create request from howToId and message, adds each optional field that is set,
     * attaches the current user session and this service as callback context, runs it on the
     * worker thread and broadcasts the collection it returns. A PeoplbrainException and any other
     * Exception both end in an ACTION_COMMENT_ERROR broadcast, so callers have one error path and
     * nothing is rethrown.
     */
    private void createComment() {
        try {
            CommentService.Create execute = commentService.create(howToId, message);
            if (embedId != null) {
                execute.setEmbedId(embedId);
            }
            if (pageRef != null) {
                execute.setPageRef(pageRef);
            }
            if (parentId != null) {
                execute.setParentId(parentId);
            }
            if (diapoId != null) {
                execute.setDiapoId(diapoId);
            }
            if (manufacturingOrderId != 0) {
                execute.setManufacturingOrderId(manufacturingOrderId);
            }
            if (manufacturingOrderRevisionId != 0) {
                execute.setManufacturingOrderRevisionId(manufacturingOrderRevisionId);
            }
            if (manufacturingOrderCycleGroupId != 0) {
                execute.setManufacturingOrderCycleGroupId(manufacturingOrderCycleGroupId);
            }
            if (workflowSessionId != 0) {
                execute.setWorkflowSessionId(workflowSessionId);
            }
            if (workflowSessionCycleId != 0) {
                execute.setWorkflowSessionCycleId(workflowSessionCycleId);
            }

            if (status != null) {
                execute.setStatus(status);
            }

            if (anomaly != null) {
                execute.setAnomaly(anomaly);
            }

            PeoplbrainCollection<Comment> objects = execute
                    .setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                    .setCallbackParameterContext(CommentIntentService.this).execute();

            sendCommentCreated(objects);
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
     * Send comment(s) received
     * @param commentsCreated
     */
    private void sendCommentCreated(PeoplbrainCollection<Comment> commentsCreated) {
        // The collection is stored before broadcasting, so a bound client that reacts to the
        // broadcast can read it back through getCommentsCreated.
        Log.i(SERVICE_NAME, "sendCommentCreated");
        this.commentsCreated = commentsCreated;
        Intent msgIntent = new Intent();
        msgIntent.setAction(ACTION_COMMENT_CREATE);
        msgIntent.putExtra(EXTRA_COMMENT_OBJECT, commentsCreated);
        LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);
    }

    /**
     * Send an error event.
     * @param e an exception.
     */
    private void sendError(Exception e){
        Intent msgIntent = new Intent();
        msgIntent.setAction(ACTION_COMMENT_ERROR);
        // The exception itself travels as a serializable extra under EXTRA_COMMENT_ERRORS.
        msgIntent.putExtra(EXTRA_COMMENT_ERRORS, e);
        LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);
    }

    private void findComments(){
        try {
            // A find always filters by howToId for the current user and always passes limit;
            // publication status and anomaly are added only when they were given.
            CommentService.Find find = commentService.find().setHowtoId(howToId).setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
            if(publicationStatus != null) { find.setPublicationStatus(publicationStatus); }

            if(anomaly != null) {
                find.setAnomaly(anomaly);
            }
            PeoplbrainCollection<Comment> objects = find.setLimit(limit).setCallbackParameterContext(CommentIntentService.this).execute();
            sendFindObjects(objects);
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
     * Broadcast that the service started handling the given intent.
     *
     * @param intent
     */
    private void sendLaunched(Intent intent) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(ACTION_COMMENT_LAUNCHED);
        // The original request intent is attached so receivers can tell which request has started.
        msgIntent.putExtra(EXTRA_COMMENT_INTENT, intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);
    }

    /**
     * Broadcast the comments found.
     * @param objects
     */
    private void sendFindObjects(PeoplbrainCollection<Comment> objects){
        Log.i(SERVICE_NAME,"sendFindObjects");
        Intent msgIntent = new Intent();
        msgIntent.setAction(ACTION_COMMENT_FIND);
        msgIntent.putExtra(EXTRA_COMMENT_OBJECT, objects);
        LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);
    }

    /**
     * Returns null until a create in the current intent succeeds or setCommentsCreated is called.
     */
    public PeoplbrainCollection<Comment> getCommentsCreated() {
        return commentsCreated;
    }
}
