/*
 * Shows a confirm-then-progress dialog for one action on one or more objects, and subclasses
 * supply the texts and the work. onCreate reads the object, the single id or the id list from the
 * Intent, lets the subclass fill its texts through configureTexts, and shows either the idle
 * confirmation or the progress view. A positive click goes through onPositiveClicked to startTask,
 * which swaps to the progress view, marks the activity running and starts a PeoplbrainTask with
 * this activity as its callbacks. The running flag is saved across recreation so that the same
 * view comes back.
 */
package com.elvovik.peoplbrain.editor.libraries.actions;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.utils.PeoplbrainTask;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.PeoplbrainObject;

import java.util.ArrayList;

/**
 * Base dialog activity that confirms an action on one or more objects and runs it as a PeoplbrainTask.
 */
abstract public class ActionActivity extends AppCompatActivity implements View.OnClickListener,
        PeoplbrainTask.TaskCallbacks {

    /**
     * Key for the user-facing outcome message that subclasses put into the result Intent they pass
     * to setResult.
     */
    static public final String EXTRA_ACTION_RESULT = "peoplbrain.editor.action.result";
    /**
     * This key holds either one Long id or an ArrayList of ids, and onCreate tells the two apart
     * by the runtime type of the extra.
     */
    static public final String EXTRA_ACTION_OBJECT_ID = "peoplbrain.editor.action.activity.OBJECT_ID";

    /**
     * Filled from the "peoplbrain.editor.action.activity.OBJECT" extra and read only by the check
     * in onCreate that finishes when there is nothing to act on.
     */
    private PeoplbrainObject object = null;
    /**
     * 0 means no single id was given, and onCreate and the subclasses compare against it to choose
     * between the single-id and list paths.
     */
    private Long objectId = 0L;
    /**
     * Starts as an empty list, so it is non-null unless a null list is stored in it.
     */
    private ArrayList<Long> objectIds = new ArrayList<Long>();

    private TextView titleView;
    private TextView messageView;
    private ProgressBar progressBar;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Texts shown while the task runs, whereas the four fields below are shown in the idle
     * confirmation; a null text hides its view.
     */
    private String progressTitle = null;
    private String progressMessage = null;

    private String title = null;
    private String message = null;
    private String positiveButtonText = null;
    private String negativeButtonText = null;

    /**
     * Set by startTask and saved under "state" so that a recreated activity shows the progress
     * view instead of asking again.
     */
    private boolean running = false;

    private void setObject(PeoplbrainObject object) {
        this.object = object;
    }

    private void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    private void setObjectIds(ArrayList<Long> objectIds) {
        this.objectIds = objectIds;
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        positiveButton = (Button) findViewById(R.id.button_positive);
        negativeButton = (Button) findViewById(R.id.button_negative);
    }

    /**
     * Progress view: each text is shown only when set, both buttons are hidden so the action
     * cannot be confirmed twice, and the bar spins indeterminately.
     */
    private void showProgress() {
        if (titleView != null) {
            if (getProgressTitle() != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getProgressTitle());
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (messageView != null) {
            if (getProgressMessage() != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getProgressMessage());
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
        if (positiveButton != null) {
            positiveButton.setVisibility(View.GONE);
        }
        if (negativeButton != null) {
            negativeButton.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
    }

    /**
     * Idle view: each text view and button is visible only when its text is non-null, and a button
     * gets this activity as click listener only when shown, so a null negative text leaves no way
     * to cancel from the dialog.
     */
    private void showIdleState() {
        if (titleView != null) {
            if (getAlertTitle() != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getAlertTitle());
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (messageView != null) {
            if (getMessage() != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getMessage());
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
        if (positiveButton != null) {
            if (getPositiveButtonText() != null) {
                positiveButton.setText(getPositiveButtonText());
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setOnClickListener(this);
            } else {
                positiveButton.setVisibility(View.GONE);
            }
        }
        if (negativeButton != null) {
            if (getNegativeButtonText() != null) {
                negativeButton.setText(getNegativeButtonText());
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(this);
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void finishActivity() {
        finish();
    }

    private String getProgressTitle() {
        return this.progressTitle;
    }

    private String getProgressMessage() {
        return this.progressMessage;
    }

    private String getAlertTitle() {
        return this.title;
    }

    private String getMessage() {
        return this.message;
    }

    private String getPositiveButtonText() {
        return this.positiveButtonText;
    }

    private String getNegativeButtonText() {
        return this.negativeButtonText;
    }

    private PeoplbrainObject getObject() {
        return this.object;
    }

    /**
     * By default confirming starts the task at once, and subclasses override this to put a step in
     * between.
     */
    protected void onPositiveClicked() {
        startTask();
    }

    protected void setProgressTitle(String title) {
        this.progressTitle = title;
    }

    /**
     * The progress view and the running flag are set before the task starts; onAttach hands this
     * activity to the task as the TaskCallbacks receiver for runTask, onPostExecute and
     * onCancelled.
     */
    protected void startTask() {
        showProgress();
        running = true;
        PeoplbrainTask frag = new PeoplbrainTask();
        frag.onAttach(ActionActivity.this);
        frag.start();
    }

    protected void setProgressMessage(String message) {
        this.progressMessage = message;
    }

    protected Long getObjectId() {
        return this.objectId;
    }

    protected void setAlertTitle(String title) {
        this.title = title;
    }

    /**
     * Called from onCreate after the extras are parsed, so getObjectIds is already filled and can
     * size plural messages.
     */
    abstract protected void configureTexts();

    protected ArrayList<Long> getObjectIds() {
        return this.objectIds;
    }

    protected void setMessage(String message) {
        this.message = message;
    }

    protected void setPositiveButtonText(String text) {
        this.positiveButtonText = text;
    }

    protected void setNegativeButtonText(String text) {
        this.negativeButtonText = text;
    }

    /**
     * Turns a failed request into the message that subclasses store under EXTRA_ACTION_RESULT.
     */
    abstract public String generateMessageError(PeoplbrainException exception);

    @Override
    public void onCancelled() {
        finish();
    }

    /**
     * Compares by reference against the bound buttons, and clicks from any other view do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == positiveButton) {
            onPositiveClicked();
        } else if (view == negativeButton) {
            finishActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_alert_and_progress_dialog);
        // An outside tap cannot close the dialog-styled activity.
        setFinishOnTouchOutside(false);
        bindViews();
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("peoplbrain.editor.action.activity.OBJECT")) {
                if (getIntent().getExtras().getSerializable("peoplbrain.editor.action.activity.OBJECT") != null) {
                    setObject((PeoplbrainObject) getIntent().getExtras().getSerializable("peoplbrain.editor.action.activity.OBJECT"));
                }
            }
            // A Long is read as the single id and an ArrayList replaces the id list; any other
            // type leaves both defaults.
            if (getIntent().hasExtra(EXTRA_ACTION_OBJECT_ID)) {
                if (getIntent().getExtras().get(EXTRA_ACTION_OBJECT_ID) instanceof Long) {
                    setObjectId(getIntent().getExtras().getLong(EXTRA_ACTION_OBJECT_ID));
                } else if (getIntent().getExtras().get(EXTRA_ACTION_OBJECT_ID) instanceof
                        ArrayList) {
                    setObjectIds((ArrayList<Long>) getIntent().getExtras().getSerializable
                            (EXTRA_ACTION_OBJECT_ID));
                }
            }
            // With no object, an id of 0 and an empty or null list there is nothing to act on;
            // finish() does not leave this method, so the texts are still configured and the idle
            // view bound.
            if ((getObject() == null && getObjectId() == 0)
                    && (getObjectIds() == null || getObjectIds().size() == 0)) {
                finish();
            }
        }
        configureTexts();
        // Restoring only chooses which view to show; no task is started here.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("state")) {
                running = savedInstanceState.getBoolean("state");
            }
        }
        if (!running) {
            showIdleState();
        } else {
            showProgress();
        }
    }

    @Override
    public void onPostExecute() {
        // Default completion closes the activity, so any result set in runTask is delivered to the
        // caller.
        Log.i("ActionHowToActivity", "DONE !!");
        finish();
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same "state" key.
        outState.putBoolean("state", running);
    }

}
