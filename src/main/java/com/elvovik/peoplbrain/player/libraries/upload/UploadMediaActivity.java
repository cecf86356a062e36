/*
 * Shows a progress dialog that cannot be dismissed by tapping outside it while SyncService uploads
 * one task, then returns the task id to the caller. onCreate restores the task and user ids from
 * the launch intent or the saved state, registers UploadReceiver on the local broadcast bus, and
 * binds to SyncService. On connection, the activity finishes immediately if the service already
 * lists the task as uploaded, and otherwise starts the service with both ids. Broadcasts then
 * update the bar and message. An uploaded-task broadcast for this id finishes with RESULT_OK, and
 * a finish broadcast naming SyncService closes the activity without a result.
 */
package com.elvovik.peoplbrain.player.libraries.upload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.offline.service.SyncService;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.R;

/**
 * Show a progress dialog of a upload
 */
public class UploadMediaActivity extends Activity {

    private TextView messageView;

    private ProgressBar progressBar;

    /**
     * Created in onCreate, registered before binding, and unregistered in onDestroy.
     */
    private UploadReceiver receiver;

    /**
     * Task whose completion ends the dialog. It stays 0 if neither the intent nor the saved state
     * carries it.
     */
    private long taskId;
    private long userId;

    /**
     * Service instance from the binder, used only to check whether taskId was already uploaded.
     */
    private SyncService syncService;
    private ServiceConnection serviceConnection;

    public static final int RESULT_CODE_UPLOAD_ACTIVITY = 6834;

    /**
     * Keys of the launch extras, reused as keys in the saved-state Bundle.
     */
    public static final String EXTRA_TASK_ID = "upload.activity.extra.task.id";
    public static final String EXTRA_USER_ID = "upload.activity.extra.user.id";
    public static final String EXTRA_SESSION = "upload.activity.extra.session";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_progress_dialog);
        // Prevents a tap outside the dialog from closing it, so it only closes through the
        // receiver or the connection check.
        setFinishOnTouchOutside(false);

        initViews();

        this.receiver = new UploadReceiver();

        // The intent is read only on first launch and the Bundle only after recreation. Each id is
        // assigned only when its key exists.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                if (getIntent().hasExtra(EXTRA_TASK_ID)) {
                    this.taskId = getIntent().getLongExtra(EXTRA_TASK_ID, 0l);
                }

                if (getIntent().hasExtra(EXTRA_USER_ID)) {
                    this.userId = getIntent().getLongExtra(EXTRA_USER_ID, 0l);
                }

            }
        } else {
            if (savedInstanceState.containsKey(EXTRA_TASK_ID)) {
                this.taskId = savedInstanceState.getLong(EXTRA_TASK_ID);
            }

            if (savedInstanceState.containsKey(EXTRA_USER_ID)) {
                this.userId = savedInstanceState.getLong(EXTRA_USER_ID);
            }

        }

        // Binding alone does not start an upload. The connection callback decides whether one is
        // needed.
        this.serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {

                SyncService.SyncBinder binder = (SyncService.SyncBinder) service;
                syncService = binder.getInstance();
                // A non-null containUploadedTask entry with a matching id means the task is
                // already uploaded, so the result is returned at once. If the service has no
                // uploaded map or no entry, the else branch starts the upload with the service's
                // own extra keys.
                if (syncService != null && syncService.getUploadedMaps() != null &&
                        syncService.containUploadedTask(taskId) != null) {
                    if (syncService.containUploadedTask(taskId).getId() == taskId) {
                        //Upload already finished
                        finishWithResult();
                    }
                } else {
                    // Start the upload
                    Intent intent = new Intent(getApplicationContext(), SyncService.class);
                    intent.putExtra("EXTRA.ELEMENT.TASK.ID", taskId);
                    intent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", userId);
                    startService(intent);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

        // Registered before bindService, so the receiver is ready before onServiceConnected can
        // start the upload.
        registerUploadReceiver();

        //Bind the observer to the SyncService
        Intent intent = new Intent(this, SyncService.class);
        intent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", this.userId);
        // BIND_AUTO_CREATE creates SyncService if needed, so the connection callback runs even
        // with no upload in progress.
        bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterUploadReceiver();
        // Releases the receiver registration and the binding made in onCreate.
        unbindService(this.serviceConnection);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the ids under the keys onCreate restores from.
        outState.putLong(EXTRA_TASK_ID, this.taskId);
        outState.putLong(EXTRA_USER_ID, this.userId);

    }

    private void unregisterUploadReceiver() {
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        }
    }

    /**
     * Maps the four registered local broadcast actions to view updates or to finishing the
     * activity.
     */
    public class UploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null) {

                if (intent.getAction().equals("ACTION.CURRENT.ELEMENT")) {
                    // Every current-element broadcast shows a generic in-progress state, whichever
                    // task it names.
                    if (progressBar != null) {
                        progressBar.setIndeterminate(true);
                    }

                    if (messageView != null) {
                        messageView.setText(getString(R.string.peoplbrain_player_upload_activity_in_progress));
                    }
                } else if (intent.getAction().equals("ACTION.DROP.PROGRESS")) {
                    // The long progress extra is narrowed to int before updateProgress compares it
                    // with 100.
                    int progress = (int) intent.getLongExtra("com.elvovik.peoplbrain.offline.upload.progress", 0);
                    updateProgress(progress);
                } else if (intent.getAction().equals("com.elvovik.peoplbrain.offline.service.uploaded")) {
                    // Finishes only when the payload is a non-null PeoplbrainTask whose id equals
                    // taskId.
                    if (intent.hasExtra("com.elvovik.peoplbrain.offline.service.uploaded.task")) {
                        if (intent.getParcelableExtra("com.elvovik.peoplbrain.offline.service.uploaded.task") != null) {
                            Parcelable parcel = intent.getParcelableExtra("com.elvovik.peoplbrain.offline.service.uploaded.task");
                            if (parcel instanceof PeoplbrainTask) {
                                PeoplbrainTask task = (PeoplbrainTask) parcel;
                                if (task.getId() == taskId) {
                                    finishWithResult();
                                }
                            }
                        }
                    }
                } else if (intent.getAction().equals("ACTION.FINISH.SERVICE")) {
                    if (intent.hasExtra("EXTRA.FINISH.CLASS")) {
                        // Only a finish broadcast naming SyncService closes the activity. No
                        // result is set, so the caller receives RESULT_CANCELED.
                        if (intent.getSerializableExtra("EXTRA.FINISH.CLASS").equals(SyncService.class)) {
                            finishUpload();
                        }
                    }
                }
            }
        }
    }

    /**
     * A value of 60 sets the bar to 60 in determinate mode. A value of 100 or more makes the bar
     * indeterminate and shows the verification text.
     */
    private void updateProgress(int progress) {
        if (progress >= 100) {
            if (progressBar != null) {
                progressBar.setIndeterminate(true);
            }

            if (messageView != null) {
                messageView.setText(getString(R.string.peoplbrain_player_upload_activity_verification));
            }
        } else {
            if (progressBar != null) {
                progressBar.setProgress(progress);
                progressBar.setIndeterminate(false);
            }
        }
    }

    /**
     * Fills the title and the starting message. Each view is null-checked in case the layout lacks
     * that id.
     */
    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title);

        if (titleView != null) {
            titleView.setText(getString(R.string.peoplbrain_player_upload_activity_title));
        }

        messageView = (TextView) findViewById(R.id.message);

        if (messageView != null) {
            messageView.setText(getString(R.string.peoplbrain_player_upload_activity_starting));
        }

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    /**
     * Returns only the task id under a literal key, then finishes with RESULT_OK.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("upload.activity.result.task.id", this.taskId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void registerUploadReceiver() {

        if (this.receiver != null) {
            //Register the observer on upload actions
            IntentFilter uploadFilter = new IntentFilter();
            // These are the only actions that reach onReceive.
            uploadFilter.addAction("ACTION.CURRENT.ELEMENT");
            uploadFilter.addAction("ACTION.FINISH.SERVICE");
            uploadFilter.addAction("ACTION.DROP.PROGRESS");
            uploadFilter.addAction("com.elvovik.peoplbrain.offline.service.uploaded");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, uploadFilter);
        }
    }

    /**
     * Ends the activity without setting a result.
     */
    private void finishUpload() {
        this.finish();
    }
}
