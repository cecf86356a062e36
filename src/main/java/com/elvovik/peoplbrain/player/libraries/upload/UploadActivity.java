/*
 * Shows a progress dialog that cannot be dismissed by tapping outside it while SyncPlayerService
 * uploads one task, then returns that task's id, page element and file to the caller. onCreate
 * reads these values from the launch intent or, after recreation, from the saved state. It then
 * registers UploadReceiver on the local broadcast bus and binds to the service. When the binding
 * completes, the activity either finishes at once because the service already lists the task as
 * uploaded, or starts the service with the task and user ids. After that, broadcasts drive the bar
 * and message, finish with RESULT_OK when this task is reported uploaded, or close without a
 * result when the service reports it has finished.
 */
package com.elvovik.peoplbrain.player.libraries.upload;

import android.annotation.SuppressLint;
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

import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.offline.service.SyncService;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.offline.SyncPlayerService;

import java.io.File;

/**
 * Show a progress dialog of a upload
 */
public class UploadActivity extends Activity {

    /**
     * Status line under the title. It is null if the layout has no R.id.message, so every writer
     * checks it first.
     */
    private TextView messageView;

    /**
     * Shows determinate progress from byte-progress broadcasts. It is switched to indeterminate
     * while another task is current or once progress reaches 100.
     */
    private ProgressBar progressBar;

    /**
     * Created in onCreate, registered on the local broadcast manager before binding, and
     * unregistered in onDestroy.
     */
    private UploadReceiver receiver;

    /**
     * Set true in onServiceConnected and false in onServiceDisconnected.
     */
    private boolean serviceBound = false;
    private ServiceConnection serviceConnection;
    /**
     * Service instance taken from the binder and cast to SyncPlayerService. It is used to check
     * whether taskId is already in its uploaded list.
     */
    private SyncPlayerService syncService;
    /**
     * Task being uploaded. Every broadcast's task is compared against it, so it stays 0 when
     * neither the intent nor the saved state supplies it.
     */
    private long taskId;
    private long userId;
    /**
     * Not used during the upload. It is carried through the saved state and handed back unchanged
     * in the result intent.
     */
    private PageElement pageElement;
    private File uploadedFile;

    public static final int RESULT_CODE_UPLOAD_ACTIVITY = 6834;
    /**
     * Keys of the extras that finishWithResult puts on the RESULT_OK intent.
     */
    public static final String RESULT_FILE = "upload.activity.result.file";
    public static final String RESULT_PAGE_ELEMENT = "upload.activity.result.page.element";

    /**
     * These keys name the launch extras and are also reused as keys in the saved-state Bundle, so
     * both restore paths read the same names.
     */
    public static final String EXTRA_TASK_ID = "upload.activity.extra.task.id";
    public static final String EXTRA_USER_ID = "upload.activity.extra.user.id";
    public static final String EXTRA_PAGE_ELEMENT = "upload.activity.extra.page.element";
    public static final String EXTRA_FILE_UPLOADED = "upload.activity.extra.file.uploaded";
    public static final String EXTRA_HOWTO_ID = "upload.activity.extra.howto.id";
    public static final String EXTRA_SESSION = "upload.activity.extra.session";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_progress_dialog);
        // Keeps the dialog-styled activity open on a tap outside it, so it only closes through the
        // receiver or the service check.
        setFinishOnTouchOutside(false);

        initViews();

        this.receiver = new UploadReceiver();

        // On first launch values come from the intent, and on recreation from the Bundle written
        // in onSaveInstanceState. Each value is assigned only when its key is present, so missing
        // ids stay 0 and missing objects stay null.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                if (getIntent().hasExtra(EXTRA_TASK_ID)) {
                    this.taskId = getIntent().getLongExtra(EXTRA_TASK_ID, 0l);
                }

                if (getIntent().hasExtra(EXTRA_USER_ID)) {
                    this.userId = getIntent().getLongExtra(EXTRA_USER_ID, 0l);
                }

                if (getIntent().hasExtra(EXTRA_PAGE_ELEMENT)) {
                    this.pageElement = (PageElement) getIntent().getSerializableExtra(EXTRA_PAGE_ELEMENT);
                }

                if (getIntent().hasExtra(EXTRA_FILE_UPLOADED)) {
                    this.uploadedFile = (File) getIntent().getSerializableExtra(EXTRA_FILE_UPLOADED);
                }

            }
        } else {
            if (savedInstanceState.containsKey(EXTRA_TASK_ID)) {
                this.taskId = savedInstanceState.getLong(EXTRA_TASK_ID);
            }

            if (savedInstanceState.containsKey(EXTRA_USER_ID)) {
                this.userId = savedInstanceState.getLong(EXTRA_USER_ID);
            }

            if (savedInstanceState.containsKey(EXTRA_PAGE_ELEMENT)) {
                this.pageElement = (PageElement) savedInstanceState.getSerializable(EXTRA_PAGE_ELEMENT);
            }

            if (savedInstanceState.containsKey(EXTRA_FILE_UPLOADED)) {
                this.uploadedFile = (File) savedInstanceState.getSerializable(EXTRA_FILE_UPLOADED);
            }
        }

        // The connection decides whether an upload still has to be started, since binding alone
        // does not start one.
        this.serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {

                SyncService.SyncBinder binder = (SyncService.SyncBinder) service;
                syncService = (SyncPlayerService) binder.getInstance();
                serviceBound = true;

                // A non-null result from containUploadedTask whose id equals taskId means the
                // service already uploaded this task, so the result is returned without a new
                // upload. If there is no uploaded map or no entry for the task, the else branch
                // starts the upload.
                if (syncService != null && syncService.getUploadedMaps() != null &&
                        syncService.containUploadedTask(taskId) != null) {
                    if (syncService.containUploadedTask(taskId).getId() == taskId) {
                        //Upload already finished
                        finishWithResult();
                    }
                } else {
                    // Start the upload
                    Intent intent = new Intent(getApplicationContext(), SyncPlayerService.class);
                    // The service reads the task and user ids under its own key strings, not this
                    // class's EXTRA constants.
                    intent.putExtra("EXTRA.ELEMENT.TASK.ID", taskId);
                    intent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", userId);
                    startService(intent);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                serviceBound = false;
            }
        };

        // The receiver is registered before bindService, so it is in place before
        // onServiceConnected can start the upload and the service begins broadcasting.
        registerUploadReceiver();

        //Bind the observer to the SyncPlayerService
        Intent intent = new Intent(this, SyncPlayerService.class);
        intent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", this.userId);
        // BIND_AUTO_CREATE creates the service if it is not running, so onServiceConnected is
        // reached even when no upload is active yet.
        bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes both registrations made in onCreate, so the receiver and the binding do not
        // outlive the activity.
        unregisterUploadReceiver();
        unbindService(this.serviceConnection);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the same keys that onCreate reads back, so a recreated activity keeps tracking
        // the same task, element and file.
        outState.putLong(EXTRA_TASK_ID, this.taskId);
        outState.putLong(EXTRA_USER_ID, this.userId);

        outState.putSerializable(EXTRA_FILE_UPLOADED, this.uploadedFile);
        outState.putSerializable(EXTRA_PAGE_ELEMENT, this.pageElement);

    }

    private void unregisterUploadReceiver() {
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        }
    }

    /**
     * Turns the four actions registered in registerUploadReceiver into view updates or into
     * finishing the activity. It runs on the main thread through the local broadcast manager.
     */
    @SuppressLint("Instantiatable")
    public class UploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null) {

                if (intent.getAction().equals("ACTION.CURRENT.ELEMENT")) {

                    PeoplbrainTask peoplbrainTask = intent.getParcelableExtra("EXTRA.CURRENT.ELEMENT.TASK.OBJECT");

                    // Only an element whose task matches taskId shows its position. Any other task
                    // being processed switches the view to a generic in-progress state with an
                    // indeterminate bar.
                    if (taskId == peoplbrainTask.getId()) {

                        int position = intent.getIntExtra("ACTION.CURRENT.ELEMENT.TASK", 0); //Index of the current task
                        // When the count extra is absent, count defaults to position. For example,
                        // a position of 2 without a count logs 3/2.
                        int count = intent.getIntExtra("ACTION.TASKS.COUNT", position); //Expected task count

                        onUploadChanged(position, count);
                    } else {
                        if (progressBar != null) {
                            progressBar.setIndeterminate(true);
                        }

                        if (messageView != null) {
                            messageView.setText(getString(R.string.peoplbrain_player_upload_activity_in_progress));
                        }
                    }
                } else if (intent.getAction().equals("ACTION.DROP.PROGRESS")) {
                    // Progress arrives as a long and is narrowed to int. updateProgress treats 100
                    // or more as a completed transfer.
                    int progress = (int) intent.getLongExtra("com.elvovik.peoplbrain.offline.upload.progress", 0);
                    updateProgress(progress);
                } else if (intent.getAction().equals("com.elvovik.peoplbrain.offline.service.uploaded")) {
                    // The payload must be present, non-null and a PeoplbrainTask with this taskId
                    // before the activity finishes. Uploads of other tasks are ignored.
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
                        // Only a finish broadcast naming SyncPlayerService closes the activity.
                        // finishUpload sets no result, so the caller receives the default
                        // RESULT_CANCELED.
                        if (intent.getSerializableExtra("EXTRA.FINISH.CLASS").equals(SyncPlayerService.class)) {
                            finishUpload();
                        }
                    }
                }
            }
        }
    }

    /**
     * Below 100 the bar shows the value, so 45 fills it to 45. At 100 or above the bar turns
     * indeterminate and the message switches to the verification text, because the transfer is
     * done but the upload is not yet confirmed.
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

    private void onUploadChanged(int position, int count) {
        // Prints the position 1-based, so position 0 of count 3 logs 1/3.
        System.out.println("-------------------------------------- UploadActivity: ChangedUpload : " + (position + 1) + "/" + count);
        if (messageView != null) {
            messageView.setText(getString(R.string.peoplbrain_player_upload_activity_in_progress));
        }
    }

    /**
     * Sets the title and the initial starting message. The progress bar is left in its layout
     * default until the first broadcast.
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
     * Hands back the page element and file received at launch together with the task id, then
     * finishes with RESULT_OK. The task id key is a literal, not one of the RESULT constants.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_PAGE_ELEMENT, this.pageElement);
        intent.putExtra(RESULT_FILE, this.uploadedFile);
        intent.putExtra("upload.activity.result.task.id", this.taskId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void registerUploadReceiver() {

        if (this.receiver != null) {
            //Register the observer on upload actions
            IntentFilter uploadFilter = new IntentFilter();
            // These are the only actions onReceive handles. An action missing here would never
            // reach the receiver.
            uploadFilter.addAction("ACTION.CURRENT.ELEMENT");
            uploadFilter.addAction("ACTION.FINISH.SERVICE");
            uploadFilter.addAction("ACTION.DROP.PROGRESS");
            uploadFilter.addAction("com.elvovik.peoplbrain.offline.service.uploaded");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, uploadFilter);
        }
    }

    /**
     * Closes the activity without calling setResult, unlike finishWithResult.
     */
    private void finishUpload() {
        System.out.println("-------------------------------------- UploadActivity: FinishedUpload");
        this.finish();
    }

}
