/*
 * Collects an operator's free-text comment, optionally tied to a how-to, slide, page,
 * manufacturing order and workflow session, and hands it to CommentIntentService for creation.
 * onCreate reads these ids from the launching intent and wires the buttons. It then binds to the
 * service and registers a local broadcast receiver. The send button starts the service and
 * switches the screen to a sending state. The outcome arrives either from the bound service's
 * stored collection when the connection opens, or from a create/error broadcast; success returns
 * RESULT_OK and finishes. A DISCARDED or CANCELED status removes the cancel and back exits.
 */
package com.elvovik.peoplbrain.libraries.operator.comments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentIntentService;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.CollectNavigationAction;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;

public class OperatorCommentActivity extends AppCompatActivity {

    private static final String TAG = "OperatorCommentActivity";

    public static final int REQUEST_OPERATOR_COMMENT = 3694;

    /**
     * Ids default to 0 and strings to null, which sendComment reads as "not provided": only
     * non-zero ids and non-null strings are forwarded, so an extra passed explicitly as 0 behaves
     * as if it were absent.
     */
    private long howToId = 0;
    private long diapoId = 0;
    private String pageRef = null;
    private long manufacturingOrderId = 0;
    private long manufacturingOrderRevisionId = 0;
    private long workflowSessionId = 0;
    private long workflowSessionCycleId = 0;
    private long manufacturingOrderCycleGroupId = 0;
    /**
     * A non-null status marks the comment as an anomaly: sendComment adds the status and an
     * anomaly flag, and the result intent carries EXTRA_ANOMALY true. The DISCARDED and CANCELED
     * values also block leaving without sending.
     */
    private String status = null;

    private ServiceConnection serviceConnection;
    private CommentReceiver receiver;
    private EditText commentEditText;

    private Button sendButton;
    private Button cancelButton;

    private LinearLayout progressBarContainer;

    /**
     * Set and cleared only by the ServiceConnection callbacks, whereas bound is set as soon as
     * binding is requested.
     */
    private boolean connected = false;

    private boolean bound = false;

    /**
     * Keys read from the launching intent; EXTRA_ANOMALY is instead written into the result intent
     * by handleCommentResult.
     */
    public static final String EXTRA_STATUS = "extra_status";
    public static final String EXTRA_WORKFLOW_SESSION_ID_KEY = "extra_workflow_session_id";
    public static final String EXTRA_MANUFACTURING_ORDER_REVISION_ID_KEY = "extra_manufacturing_order_revision_id";
    public static final String EXTRA_MANUFACTURING_ORDER_ID_KEY = "extra_manufacturing_order_id";
    public static final String EXTRA_HOWTO_ID = "extra_howto_id";
    public static final String EXTRA_DIAPO_ID = "extra_diapo_id";
    public static final String EXTRA_ANOMALY = "extra_anomaly";
    public static final String EXTRA_WORKFLOW_SESSION_CYCLE_ID_KEY = "extra_workflow_session_cycle_id";
    public static final String EXTRA_MANUFACTURING_ORDER_CYCLE_GROUP_ID_KEY = "extra_manufacturing_order_cycle_group_id";
    public static final String EXTRA_PAGE_REF = "extra_page_ref";

    /**
     * The receiver reacts only to broadcasts carrying exactly these action strings on the
     * LocalBroadcastManager instance.
     */
    final private static String ACTION_COMMENT_CREATE = "ACTION.COMMENT.CREATE";
    final private static String ACTION_COMMENT_ERROR = "ACTION.COMMENT.ERROR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.elvovik.peoplbrain.libraries.R.layout.picomto_operator_comment_activity);
        // Touches outside do not close the screen, so the only exits are the cancel button, back
        // (when allowed) or a successful send.
        setFinishOnTouchOutside(false);
        setTitle(getString(com.elvovik.peoplbrain.libraries.R.string.picomto_comment_title));

        // Each value is read only when its key is present, so missing keys keep the 0/null
        // defaults above.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra(EXTRA_HOWTO_ID)) {
                howToId = getIntent().getLongExtra(EXTRA_HOWTO_ID, 0);
            }

            if (getIntent().hasExtra(EXTRA_DIAPO_ID)) {
                diapoId = getIntent().getLongExtra(EXTRA_DIAPO_ID, 0);
            }

            if (getIntent().hasExtra(EXTRA_PAGE_REF)) {
                pageRef = getIntent().getStringExtra(EXTRA_PAGE_REF);
            }

            if (getIntent().hasExtra(EXTRA_MANUFACTURING_ORDER_ID_KEY)) {
                manufacturingOrderId = getIntent().getLongExtra(EXTRA_MANUFACTURING_ORDER_ID_KEY, 0);
            }
            if (getIntent().hasExtra(EXTRA_MANUFACTURING_ORDER_REVISION_ID_KEY)) {
                manufacturingOrderRevisionId = getIntent().getLongExtra(EXTRA_MANUFACTURING_ORDER_REVISION_ID_KEY, 0);
            }
            if (getIntent().hasExtra(EXTRA_WORKFLOW_SESSION_ID_KEY)) {
                workflowSessionId = getIntent().getLongExtra(EXTRA_WORKFLOW_SESSION_ID_KEY, 0);
            }
            if (getIntent().hasExtra(EXTRA_WORKFLOW_SESSION_CYCLE_ID_KEY)) {
                workflowSessionCycleId = getIntent().getLongExtra(EXTRA_WORKFLOW_SESSION_CYCLE_ID_KEY, 0);
            }
            if (getIntent().hasExtra(EXTRA_MANUFACTURING_ORDER_CYCLE_GROUP_ID_KEY)) {
                manufacturingOrderCycleGroupId = getIntent().getLongExtra(EXTRA_MANUFACTURING_ORDER_CYCLE_GROUP_ID_KEY, 0);
            }
            if (getIntent().hasExtra(EXTRA_STATUS)) {
                status = getIntent().getStringExtra(EXTRA_STATUS);
            }
        }

        // The connection must exist before connectServices runs at the end of onCreate, because
        // binding is skipped when it is null.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                CommentIntentService mService = ((CommentIntentService.CommentBinder) service).getInstance();

                connected = true;

                // If the service already holds a created-comments collection, it is handled on
                // connect, so a result reaches this screen through binding and not only through a
                // broadcast; a successful one finishes the activity at once.
                if (mService != null && mService.getCommentsCreated() != null) {
                    PeoplbrainCollection<Comment> commentsCreated = mService.getCommentsCreated();
                    if (commentsCreated != null) {
                        handleCommentResult(commentsCreated);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                connected = false;
            }
        };

        // DISCARDED selects the discarded message, CANCELED the canceled one, and any other
        // non-null status the generic message; a null status leaves the layout's own text.
        if (status != null) {
            TextView messageTextview = findViewById(R.id.message);

            if (messageTextview != null) {
                messageTextview.setText(status.equals(CollectNavigationAction.ValueType.DISCARDED.getValue()) ? R.string.picomto_comment_message_discarded :
                        status.equals(CollectNavigationAction.ValueType.CANCELED.getValue()) ? R.string.picomto_comment_message_canceled : R.string.picomto_comment_message);
            }
        }

        commentEditText = findViewById(R.id.comment);
        sendButton = findViewById(R.id.button_send);
        cancelButton = findViewById(R.id.button_cancel);

        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Matches onBackPressed: for these two statuses the user can leave only by sending a
            // comment.
            if (status != null && (status.equals(CollectNavigationAction.ValueType.DISCARDED.getValue()) || status.equals(CollectNavigationAction.ValueType.CANCELED.getValue()))) {
                cancelButton.setVisibility(View.GONE);
            }
        }

        progressBarContainer = findViewById(R.id.progress_bar_container);

        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline is checked first, so no service request is made and only an error
                    // snackbar appears.
                    if (!UtilsOffline.isOnline(getApplicationContext())) {
                        if (findViewById(R.id.main_container_comment) != null) {
                            GlobalUtils.displayErrorSnackBar(findViewById(R.id.main_container_comment), getApplicationContext(),
                                    getResources().getString(com.elvovik.peoplbrain.libraries.R.string.picomto_commment_offline), Snackbar.LENGTH_LONG);
                        }
                    } else {
                        // a comment needs at least 3 characters
                        if (commentEditText != null && commentEditText.getText().toString().length() >= 3) {
                            // Length counts the raw text, spaces included: "ab" is rejected, while
                            // three spaces pass and are sent.
                            sendComment();

                        } else {
                            GlobalUtils.displayNeutralSnackBar(findViewById(R.id.main_container_comment), getApplicationContext(),
                                    getResources().getString(com.elvovik.peoplbrain.libraries.R.string.picomto_comment_error_empty_comment), Snackbar.LENGTH_LONG);
                        }
                    }

                }
            });
        }

        // The receiver must be created before connectServices, which registers it only when it is
        // non-null.
        receiver = new CommentReceiver();
        connectServices();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The bound flag is set when bindService is requested, so the unbind runs whether or not
        // a connection was reported or later lost.
        if (bound && serviceConnection != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered; catching it lets the receiver still be unregistered below.
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }

            connected = false;
            bound = false;
        }

        if (receiver != null) {
            unregisterCommentReceiver();
        }
    }

    /**
     * Builds a create request for the service from the message and every context value that was
     * provided, then starts the service and enters the sending state; handleCommentResult or the
     * error broadcast later restores the form or finishes.
     */
    private void sendComment() {
        Intent serviceIntent = new Intent(this, CommentIntentService.class);
        serviceIntent.putExtra("extra.comment.action", "action.create");

        if (this.commentEditText != null) {
            serviceIntent.putExtra("extra.comment.message", this.commentEditText.getText().toString());
        }
        if (this.howToId != 0) {
            serviceIntent.putExtra("extra.comment.source", this.howToId);
        }

        if (this.diapoId != 0) {
            serviceIntent.putExtra("extra.comment.diapo.id", this.diapoId);
        }

        if (this.pageRef != null) {
            serviceIntent.putExtra("extra.comment.page.ref", this.pageRef);
        }

        if (this.manufacturingOrderId != 0) {
            serviceIntent.putExtra("extra.comment.manufacturing.order.id", this.manufacturingOrderId);
        }

        if (this.manufacturingOrderRevisionId != 0) {
            serviceIntent.putExtra("extra.comment.manufacturing.order.revision.id", this.manufacturingOrderRevisionId);
        }

        if (this.manufacturingOrderCycleGroupId != 0) {
            serviceIntent.putExtra("extra.comment.manufacturing.order.cycle.group.id", this.manufacturingOrderCycleGroupId);
        }

        if (this.workflowSessionId != 0) {
            serviceIntent.putExtra("extra.comment.workflow.session.id", this.workflowSessionId);
        }

        if (this.workflowSessionCycleId != 0) {
            serviceIntent.putExtra("extra.comment.workflow.session.cycle.id", this.workflowSessionCycleId);
        }

        // A status always travels with anomaly=true, so the service sees both or neither.
        if (this.status != null) {
            serviceIntent.putExtra("extra.comment.status", this.status);
            serviceIntent.putExtra("extra.comment.anomaly", true);
        }

        startService(serviceIntent);

        // Hides the input and send button and shows the progress container, so the same comment
        // cannot be sent twice while a request is pending.
        setSendingState(true);
    }

    /**
     * Unpacks the serialized collection from a create broadcast; without a non-null payload
     * nothing changes and the screen stays in the sending state.
     */
    private void handleCreatedComments(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.hasExtra("CommentService.Extra.object") &&
                intent.getSerializableExtra("CommentService.Extra.object") != null) {
            PeoplbrainCollection<Comment> commentsCreated = (PeoplbrainCollection<Comment>) intent.getSerializableExtra("CommentService.Extra.object");
            handleCommentResult(commentsCreated);
        }
    }

    /**
     * Shared by the bound-service path and the broadcast path, so both end the same way.
     */
    private void handleCommentResult(PeoplbrainCollection<Comment> commentsCreated) {
        if (commentsCreated != null && commentsCreated.isSuccess()) {
            Log.i(TAG, "Display Result comment Success !");
            Intent mIntent = new Intent();
            // Example: launched with status DISCARDED, a successful send returns RESULT_OK with
            // EXTRA_ANOMALY true; launched without status, the flag is false.
            mIntent.putExtra(EXTRA_ANOMALY, this.status != null);
            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            // A null or unsuccessful collection brings the form back with the text kept, so the
            // user can retry.
            setSendingState(false);
            if (findViewById(R.id.main_container_comment) != null) {
                GlobalUtils
                        .displayNeutralSnackBar(findViewById(R.id.main_container_comment), getApplicationContext(),
                                getResources().getString(com.elvovik.peoplbrain.libraries.R.string.picomto_comment_error_global),
                                Snackbar.LENGTH_LONG);
            }
        }
    }

    /**
     * The progress container is visible exactly when the input and send button are hidden; the
     * cancel button is left as it is, so it stays usable while sending if it was shown.
     */
    void setSendingState(boolean isSending) {

        if (progressBarContainer != null) {
            progressBarContainer.setVisibility(isSending ? View.VISIBLE : View.GONE);
        }

        if (commentEditText != null) {
            commentEditText.setVisibility(isSending ? View.GONE : View.VISIBLE);
        }

        if (sendButton != null) {
            sendButton.setVisibility(isSending ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; bound is set without checking
     * bindService's return value.
     */
    private void connectServices() {
        if (serviceConnection != null) {
            Intent mIntent = new Intent(this, CommentIntentService.class);
            bindService(mIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        }

        if (receiver != null) {
            registerCommentReceiver();
        }
    }

    @SuppressLint("Instantiatable")
    public class CommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_COMMENT_CREATE)) {
                    handleCreatedComments(intent);
                } else if (intent.getAction().equals(ACTION_COMMENT_ERROR)) {
                    setSendingState(false);
                    handleCommentErrors(intent);
                }
            }
        }
    }

    private void registerCommentReceiver() {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_COMMENT_CREATE);
            filter.addAction(ACTION_COMMENT_ERROR);
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    private void unregisterCommentReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Only a PeoplbrainRequestException produces a snackbar: the EMPTY_COMMENT code shows the
     * empty-comment text and any other code the generic error. Other exception types, or a missing
     * extra, show no message.
     */
    private void handleCommentErrors(Intent intent) {
        if (intent.getExtras() != null && intent.hasExtra("EXTRA.COMMENT_ERRORS") &&
                intent.getSerializableExtra("EXTRA.COMMENT_ERRORS") != null &&
                intent.getSerializableExtra("EXTRA.COMMENT_ERRORS") instanceof PeoplbrainException) {

            PeoplbrainException errorResponse = (PeoplbrainException) intent.getSerializableExtra("EXTRA.COMMENT_ERRORS");
            if (errorResponse instanceof PeoplbrainRequestException) {
                if (((PeoplbrainRequestException) errorResponse).getResponse().getErrorCode().intValue() == PeoplbrainError.EMPTY_COMMENT.getCode()) {
                    GlobalUtils.displayNeutralSnackBar(findViewById(R.id.main_container_comment),
                            this,
                            getResources().getString(com.elvovik.peoplbrain.libraries.R.string.picomto_comment_error_empty_comment),
                            Snackbar.LENGTH_LONG);
                } else {
                    GlobalUtils.displayNeutralSnackBar(findViewById(R.id.main_container_comment),
                            this,
                            getResources().getString(com.elvovik.peoplbrain.libraries.R.string.picomto_comment_error_global),
                            Snackbar.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Forces the window's soft input state to hidden, then also hides the keyboard from the
     * focused view's window; when nothing has focus, only the window mode changes. Any exception
     * is printed and swallowed.
     */
    protected void hideKeyboard() {
        try {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void toggleKeyboard() {
        // toggleSoftInput hides the keyboard when it is shown and shows it, forced, when it is
        // hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public EditText getCommentEditText() {
        return commentEditText;
    }

    /**
     * Back is ignored for DISCARDED and CANCELED statuses; any other status or none keeps the
     * default behaviour.
     */
    @Override
    public void onBackPressed() {

        if (status == null || (!status.equals(CollectNavigationAction.ValueType.DISCARDED.getValue()) && !status.equals(CollectNavigationAction.ValueType.CANCELED.getValue()))) {
            super.onBackPressed();
        }
    }

}
