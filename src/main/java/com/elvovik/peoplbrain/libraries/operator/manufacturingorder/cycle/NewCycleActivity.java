/*
 * Shows a dialog-style waiting screen that prepares a manufacturing-order cycle and then hands it
 * to the player activity. onCreate reads the inputs from the launching intent and, on first
 * creation, asks WorkflowIntentService to set up the workflow, building a new collect session when
 * no cycle was supplied. Results come back as local broadcasts to WorkflowServiceReceiver: a
 * fetched how-to is stored, a set cycle launches the player and closes this screen, and an error
 * closes it with RESULT_CANCELED and a message. The receiver is registered at the end of onCreate
 * and unregistered in onDestroy, and only the how-to is carried across recreation in the saved
 * state.
 */
package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.libraries.operator.player.OperatorPlayerActivity;
import com.elvovik.peoplbrain.libraries.operator.service.WorkflowIntentService;
import com.elvovik.peoplbrain.model.Collect;
import com.elvovik.peoplbrain.model.CollectSession;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.ManufacturingOrder;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.Workflow;
import com.elvovik.peoplbrain.model.WorkflowCycle;
import com.elvovik.peoplbrain.model.WorkflowData;
import com.elvovik.peoplbrain.player.R;

import java.security.SecureRandom;
import java.util.Calendar;

public class NewCycleActivity extends Activity {

    /**
     * Key of the error message that finishWithError puts in the result intent.
     */
    public static final String EXTRA_RESULT_ERROR_CAUSE = "extra.result.error.cause";

    /**
     * Intent keys a caller uses to pass the inputs that onCreate reads; a missing or null cycle
     * makes startWorkflowService build a new session.
     */
    public static final String EXTRA_CYCLE_WORKFLOW_CYCLE =
            "new.cycle.activity.extra.workflow.cycle";

    public static final String EXTRA_CYCLE_HOWTO_ID = "new.cycle.activity.extra.howto.id";

    public static final String EXTRA_CYCLE_LANG = "new.cycle.activity.extra.lang";

    public static final String EXTRA_CYCLE_DIAPO_ID = "new.cycle.activity.extra.diapo.id";

    public static final String EXTRA_CYCLE_MANUFACTURING_ORDER =
            "new.cycle.activity.extra.manufacturing.order";

    public static final String EXTRA_CYCLE_SERVER =
            "new.cycle.activity.extra.server";

    public static final int REQUEST_CODE_NEW_CYCLE_ACTIVITY = 3695;

    /**
     * Bundle key that keeps the how-to across activity recreation.
     */
    private static final String STATE_HOWTO = "new.cycle.activity.state.howto";

    private HowTo howTo;

    private WorkflowCycle workflowCycle;
    private ManufacturingOrder manufacturingOrder;

    /**
     * Created in onCreate before registerReceiver, which does nothing while this is null.
     */
    private WorkflowServiceReceiver receiver;

    /**
     * Caches the device token, so once it is set getOrCreateToken returns it without reading
     * preferences.
     */
    private String token;

    private Server server;

    private Long howtoId;
    private Long diapoId;
    private String lang;

    private void setHowTo(HowTo howTo) {
        this.howTo = howTo;
    }

    private void setManufacturingOrder(ManufacturingOrder manufacturingOrder) {
        this.manufacturingOrder = manufacturingOrder;
    }

    private void setServer(Server server) {
        this.server = server;
    }

    private void setWorkflowCycle(WorkflowCycle workflowCycle) {
        this.workflowCycle = workflowCycle;
    }

    private void setHowtoId(Long howtoId) {
        this.howtoId = howtoId;
    }

    private void setDiapoId(Long diapoId) {
        this.diapoId = diapoId;
    }

    private void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Handles the service's replies; they arrive through LocalBroadcastManager, so only broadcasts
     * sent inside this app process reach it.
     */
    @SuppressLint("Instantiatable")
    public class WorkflowServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // A how-to reply stores the first element of the returned collection, and a null or
            // empty collection keeps the current how-to. When no cycle was supplied, the message
            // then switches from the loading text to the new-cycle text.
            if (intent.getAction().equals("ACTION.WORKFLOW.HOWTO.GET") &&
                    intent.getExtras() != null && intent.getExtras().containsKey(
                    "WorkflowIntentService.EXTRA.HOWTO.OBJECT")) {
                PeoplbrainCollection howToCollection =
                        (PeoplbrainCollection) intent.getExtras().getSerializable(
                                "WorkflowIntentService.EXTRA.HOWTO.OBJECT");

                if (howToCollection != null && howToCollection.getResult() != null &&
                        howToCollection.getResult().size() > 0) {
                    setHowTo((HowTo) howToCollection.getResult().get(0));
                }
                if (workflowCycle == null) {
                    showNewCycleMessage();
                }
            }


            // When the service reports the cycle as set, a non-null cycle replaces the current
            // one; the player is launched even if the extra is missing, using whatever cycle is
            // already held.
            if (intent.getAction().equals("ACTION.WORKFLOW.SET")) {
                if (intent.hasExtra("workflow.service.extra.object")) {
                    WorkflowCycle workflowCycle = (WorkflowCycle) intent.getSerializableExtra(
                            "workflow.service.extra.object");

                    if (workflowCycle != null) {
                        setWorkflowCycle(workflowCycle);
                    }
                }
                launchPlayerAndFinish();
            } else if (intent.getAction().equals("ACTION.WORKFLOW.ERROR")) {
                // An error extra that is not an Exception is ignored and the screen stays open.
                if (intent.hasExtra("EXTRA.WORKFLOW_ERRORS")) {
                    if (intent.getSerializableExtra("EXTRA.WORKFLOW_ERRORS")
                            instanceof PeoplbrainRequestException) {
                        PeoplbrainRequestException exception =
                                (PeoplbrainRequestException) intent.getSerializableExtra(
                                        "EXTRA.WORKFLOW_ERRORS");

                        // Only a request exception carrying the BAD_REQUEST code closes the
                        // screen; any other code or a missing error object is ignored.
                        if (exception == null || exception.getPeoplbrainError() == null ||
                                exception.getPeoplbrainError().getCode() !=
                                        PeoplbrainError.BAD_REQUEST.getCode()) {
                            return;
                        }
                        finishWithError(exception.getPeoplbrainError().getMessage());
                    } else if (intent.getSerializableExtra("EXTRA.WORKFLOW_ERRORS")
                            instanceof Exception) {
                        // Any other exception closes the screen with its message, which may be
                        // null.
                        Exception exception =
                                (Exception) intent.getSerializableExtra(
                                        "EXTRA.WORKFLOW_ERRORS");

                        if (exception == null) {
                            return;
                        }
                        finishWithError(exception.getMessage());
                    }
                }
            }
        }
    }

    /**
     * The caller reads the message under EXTRA_RESULT_ERROR_CAUSE in its activity result, with the
     * result code RESULT_CANCELED.
     */
    private void finishWithError(String errorMessage) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_ERROR_CAUSE, errorMessage);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void launchPlayerAndFinish() {
        launchPlayer();
        finish();
    }

    /**
     * Shows the version-check message and makes the progress bar indeterminate; each view is
     * null-checked, so a layout lacking one of them still works.
     */
    private void showLoading() {

        TextView title = findViewById(R.id.title);
        TextView message = findViewById(R.id.message);
        ProgressBar progressBar = findViewById(R.id.progressbar);

        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(
                    com.elvovik.peoplbrain.libraries.R.string.app_name));
        }
        if (message != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(getString(
                    com.elvovik.peoplbrain.libraries.R.string.picomto_verification_last_version_howto));
        }
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
        }
    }

    /**
     * Replaces the loading message with the new-cycle message and leaves the progress bar as it
     * was.
     */
    private void showNewCycleMessage() {

        TextView title = findViewById(R.id.title);
        TextView message = findViewById(R.id.message);

        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(
                    com.elvovik.peoplbrain.libraries.R.string.app_name));
        }
        if (message != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(getString(
                    com.elvovik.peoplbrain.libraries.R.string.picomto_new_cycle_message));
        }
    }

    /**
     * Subclasses can override this to open a different player activity, which receives the same
     * extras.
     */
    protected Class getPlayerClass() {
        return OperatorPlayerActivity.class;
    }

    /**
     * The player receives the cycle, how-to, manufacturing order and server; this screen then
     * reports RESULT_OK and finishes, so the player takes its place.
     */
    private void launchPlayer() {
        Intent intent = new Intent(this, getPlayerClass());
        intent.putExtra("EXTRA_OPERATOR_WORKFLOW_CYCLE_OBJECT", workflowCycle);
        intent.putExtra("EXTRA_OPERATOR_HOWTO_OBJECT", getHowTo());
        intent.putExtra("EXTRA_OPERATOR_MANUFACTURING_ORDER_OBJECT", getManufacturingOrder());
        intent.putExtra("EXTRA_OPERATOR_SERVER", getServer());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 3693);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The action and how-to id are always sent; the workflow extra is added only when no cycle was
     * supplied, so that the service creates one from the session built below.
     */
    private void startWorkflowService() {
        Intent intent = new Intent(this, WorkflowIntentService.class);

        intent.putExtra("extra.workflow.action", "action.set");

        intent.putExtra("extra.workflow.howto.id", howtoId);

        if (getWorkflowCycle() == null) {
            // Needs both the manufacturing order and its revision id to be set from the intent,
            // since both are dereferenced here. The session pairs the persistent device token with
            // a fresh per-cycle token.
            CollectSession session = new CollectSession();

            session.setToken(getOrCreateToken());
            session.setCycleToken(generateToken());
            session.setHowtoId(getHowtoId());
            session.setDiapoId(getDiapoId());
            session.setLang(getLang());
            session.setManufacturingOrderId(getManufacturingOrder().getId());
            session.setManufacturingOrderRevisionId(
                    getManufacturingOrder().getRevisionId().toString());

            Collect collect = new Collect();
            collect.setSession(session);
            // Stamps the collect with the current time in milliseconds.
            collect.setTime(Calendar.getInstance().getTimeInMillis());

            WorkflowData data = new WorkflowData();
            data.addCollect(collect);

            Workflow workflow = new Workflow();
            workflow.setData(data);

            intent.putExtra("extra.workflow.workflow", workflow);
        }

        startService(intent);
    }

    /**
     * Returns the in-memory token first, then the stored one, and otherwise generates, stores and
     * returns a new token; it returns null only when no preferences object is available.
     */
    private String getOrCreateToken() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.token != null) {
            return token;
        }

        if (preferences != null) {
            String tokenPreferences = preferences.getString(
                    "SHARED_PREFERENCES.GET_TOKEN",
                    null);

            if (tokenPreferences == null || tokenPreferences.isEmpty()) {
                this.token = generateToken();
                // apply writes in the background, but the field already holds the new value, so
                // this instance does not wait for the write to finish.
                preferences.edit()
                        .putString("SHARED_PREFERENCES.GET_TOKEN",
                                this.token)
                        .apply();
            } else {
                this.token = preferences.getString(
                        "SHARED_PREFERENCES.GET_TOKEN", null);
            }

            return token;
        } else {
            return null;
        }
    }

    /**
     * Joins the current time in milliseconds with the characters of a random double's string form
     * from index 5 onward. For example, a random value of 0.123456789 gives the string
     * "0.123456789", whose substring from index 5 is "56789", so the token ends in ".56789".
     */
    private String generateToken() {
        String token = Calendar.getInstance().getTimeInMillis() + ".";
        Double rand = new SecureRandom().nextDouble();
        String randString = String.valueOf(rand).substring(5);
        token = token + randString;
        return token;
    }

    /**
     * Listens for the four service actions through the app-local broadcast manager.
     */
    private void registerReceiver() {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION.WORKFLOW.LAUNCHED");
            filter.addAction("ACTION.WORKFLOW.SET");
            filter.addAction("ACTION.WORKFLOW.ERROR");
            filter.addAction("ACTION.WORKFLOW.HOWTO.GET");

            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    /**
     * Stops broadcasts to the receiver, which as an inner class holds this activity, once the
     * activity is destroyed.
     */
    private void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    private Long getHowtoId() {
        return howtoId;
    }

    private Long getDiapoId() {
        return diapoId;
    }

    private String getLang() {
        return lang;
    }

    private WorkflowCycle getWorkflowCycle() {
        return workflowCycle;
    }

    private HowTo getHowTo() {
        return howTo;
    }

    private Server getServer() {
        return server;
    }

    private ManufacturingOrder getManufacturingOrder() {
        return manufacturingOrder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the progress dialog layout, whose title, message and progress bar the show methods
        // fill.
        setContentView(com.elvovik.peoplbrain.libraries.R.layout.peoplbrain_progress_dialog);

        // Touching outside the dialog window does not finish the activity while the service is
        // working.
        setFinishOnTouchOutside(false);

        // The loading text stays until a how-to broadcast replaces it.
        showLoading();

        receiver = new WorkflowServiceReceiver();

        // Extras are read on every creation, but the service is started only on first creation,
        // so a recreated activity does not start a second session.
        if (savedInstanceState != null) {
            // Restores the how-to fetched before recreation; the other fields are read again from
            // the intent below.
            setHowTo((HowTo) savedInstanceState.getSerializable(STATE_HOWTO));
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra(EXTRA_CYCLE_HOWTO_ID)) {
                // The 0 default is never used, because hasExtra is checked first.
                setHowtoId(getIntent().getLongExtra(EXTRA_CYCLE_HOWTO_ID, 0));
            }
            if (getIntent().hasExtra(EXTRA_CYCLE_DIAPO_ID)) {
                setDiapoId(getIntent().getLongExtra(EXTRA_CYCLE_DIAPO_ID, 0));
            }

            if (getIntent().hasExtra(EXTRA_CYCLE_LANG)) {
                setLang(getIntent().getStringExtra(EXTRA_CYCLE_LANG));
            }

            if (getIntent().hasExtra(EXTRA_CYCLE_MANUFACTURING_ORDER)) {
                setManufacturingOrder((ManufacturingOrder) getIntent().getSerializableExtra(
                        EXTRA_CYCLE_MANUFACTURING_ORDER));
            }
            if (getIntent().hasExtra(EXTRA_CYCLE_SERVER)) {
                setServer((Server) getIntent().getSerializableExtra(EXTRA_CYCLE_SERVER));
            }
            // The cycle extra is used only when it is present and non-null, otherwise null, which
            // later selects the new-session branch of startWorkflowService and the new-cycle
            // message.
            setWorkflowCycle((getIntent().hasExtra(EXTRA_CYCLE_WORKFLOW_CYCLE) &&
                    getIntent().getSerializableExtra(EXTRA_CYCLE_WORKFLOW_CYCLE) != null)
                    ? (WorkflowCycle) getIntent().getSerializableExtra(
                    EXTRA_CYCLE_WORKFLOW_CYCLE) : null);
            if (savedInstanceState == null) {
                startWorkflowService();
            }
        }
        // Registers even when the intent had no extras, in which case no service was started.
        registerReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the how-to is saved here, matching what onCreate restores from the bundle.
        outState.putSerializable(STATE_HOWTO, getHowTo());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }
}
