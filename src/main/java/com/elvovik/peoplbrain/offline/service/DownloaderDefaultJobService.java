package com.elvovik.peoplbrain.offline.service;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Binder;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PicomtoErrorHandlerListener;
import com.elvovik.peoplbrain.model.Embed;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.service.models.ObjectSync;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Download PeoplBrain Objects On Default JobService
 */
@SuppressLint("NewApi")
abstract public class DownloaderDefaultJobService extends JobService implements PicomtoErrorHandlerListener {

    /**
     * These action and extra strings have the same values as in SyncService, so a receiver for
     * them gets broadcasts from both services. EXTRA_START_CLASS and EXTRA_FINISH_CLASS carry the
     * concrete class to tell them apart.
     */
    public static final String SERVICE_NAME = "DownloaderJobService";

    // Extra
    public static final String EXTRA_START_CLASS = "EXTRA.START.CLASS";
    public static final String EXTRA_FINISH_CLASS = "EXTRA.FINISH.CLASS";
    public static final String EXTRA_USER_ID = "com.elvovik.peoplbrain.offline.service.extra.user_id";
    public static final String EXTRA_ELEMENT_TASK_ID = "EXTRA.ELEMENT.TASK.ID";

    // Extra or action
    public static final String EXTRA_CURRENT_ELEMENT_TASK_OBJECT = "EXTRA.CURRENT.ELEMENT.TASK.OBJECT";
    public static final String ACTION_CURRENT_ELEMENT_TASK = "ACTION.CURRENT.ELEMENT.TASK";
    public static final String ACTION_TASKS_COUNT = "ACTION.TASKS.COUNT";


    public static final int ACTION_DOWNLOAD = 0;

    // Service Start / Finish
    public static final String ACTION_START_SERVICE = "ACTION.START.SERVICE";
    public static final String ACTION_FINISH_SERVICE = "ACTION.FINISH.SERVICE";

    // BroadCast
    public static final String ACTION_CURRENT_ELEMENT = "ACTION.CURRENT.ELEMENT";
    public static final String ACTION_DROP_PROGRESS = "ACTION.DROP.PROGRESS";
    public static final String ACTION_DOWNLOADED_OBJECT_MESSAGE = "com.elvovik.peoplbrain.offline.service.downloaded";
    public static final String ACTION_UPLOADED_OBJECT_MESSAGE = "com.elvovik.peoplbrain.offline.service.uploaded";
    public static final String ACTION_DOWNLOADED_OBJECT_MESSAGE_TASK = "com.elvovik.peoplbrain.offline.service.downloaded.task";
    public static final String ACTION_UPLOADED_OBJECT_MESSAGE_TASK = "com.elvovik.peoplbrain.offline.service.uploaded.task";
    public static final String ACTION_UPLOADED_OBJECT_MESSAGE_OBJECT = "com.elvovik.peoplbrain.offline.service.uploaded.object";

    public OfflineDatabase offlineDatabase;

    private long userId = -1;
    private HashMap<PeoplbrainTask, Object> uploadedMaps = new HashMap<>();
    private final AtomicInteger pendingWork = new AtomicInteger();
    private JobParameters currentJob;

    /**
     * Constructor
     */
    public DownloaderDefaultJobService() {

    }

    /**
     * Broadcast item sync
     *
     * @param task
     */
    private void broadcastCurrentElement(int currentTask, int tasksCount, PeoplbrainTask task) {
        System.out.println("DownloaderJobService : Current task " + currentTask);

        Intent intent = new Intent();

        // to send the current task
        intent.putExtra(ACTION_CURRENT_ELEMENT_TASK, currentTask);
        intent.putExtra(EXTRA_CURRENT_ELEMENT_TASK_OBJECT, task);
        intent.putExtra(ACTION_TASKS_COUNT, tasksCount);

        intent.setAction(ACTION_CURRENT_ELEMENT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Start and finish are always broadcast as a pair, even when processTasks does nothing because
     * the database is not writable or the device is offline.
     */
    private void runJob(Intent intent) {

        System.out.println("DownloaderJobService : starting..." + this);

        // Start service
        broadcastStart(intent);

        // SQL Init
        if (offlineDatabase == null) {
            offlineDatabase = new OfflineDatabase(this);
        }

        // List of tasks to process
        processTasks(intent, new ArrayList<PeoplbrainTask>());

        // Finish service
        broadcastFinish(intent);

    }

    /**
     * Process awaiting task of the database
     * @param intent
     * @param exclude
     */
    private void processTasks(Intent intent, ArrayList<PeoplbrainTask> exclude) {

        // If we can write in DB and check connection
        if (offlineDatabase.getWritableDatabase() != null && UtilsOffline.isOnline(getApplicationContext())) {

            // Tasks which failed in this pass
            ArrayList<PeoplbrainTask> failedTask = new ArrayList<>();

            // GetTasks
            // Get Tasks for the current Object
            List<PeoplbrainTask> tasks = getPeoplbrainTasks();

            // Number of tasks
            int tasksCount = tasks.size();
            System.out.println("DownloaderJobService : Have to work on : " + tasksCount + " tasks");

            if (!tasks.isEmpty()) {

                if (canRunService(tasks, exclude)) {

                    // currentTask is zero-based and is sent along with the list size; the third of
                    // five tasks is sent as 2 and 5.
                    for (int currentTask = 0; currentTask < tasks.size(); currentTask++) {

                        // Current Task
                        final PeoplbrainTask task = tasks.get(currentTask);

                        Exception exception = null;
                        // We doesn't exclude this task
                        if (!exclude.contains(task) && canContinue(exclude, task)) {

                            // SyncObject
                            ObjectSync sync;

                            //Current Task Object
                            try {

                                // Sync Multiple type
                                sync = (ObjectSync) getPackage(task).getConstructor().newInstance();
                                //Context
                                sync.setContext(this);
                                // Broadcast the current task
                                this.broadcastCurrentElement(currentTask, tasks.size(), task);
                                // We start task
                                this.offlineDatabase.updateStartedAt(task.getId(), getTime());

                                // Only ACTION_DOWNLOAD is handled here. A task of any other type
                                // still gets its start and completion times written, with no sync
                                // call made.
                                switch (task.getType()) {

                                    case ACTION_DOWNLOAD:
                                        System.out.println("DownloaderJobService : DOWNLOAD : " + task.getId());
                                        ObjectSync finalSync1 = sync;
                                        pendingWork.incrementAndGet();
                                        // The download runs on its own thread, so the loop goes on
                                        // at once and the completion time below is written without
                                        // waiting for it. An exception thrown by download never
                                        // reaches the catch below or the failed list; the thread
                                        // writes the task message and broadcasts the error itself.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Download the object
                                                    finalSync1.download(task, intent, getConnectedUserId());
                                                    // Result
                                                    broadcastDownloaded(task);
                                                }catch (Exception e) {
                                                    e.printStackTrace();
                                                    // Update the message of the task
                                                    offlineDatabase.updateMessage(task.getId(), e.getMessage());
                                                    // Broadcast the task error
                                                    broadcastUploaded(task, e);
                                                } finally {
                                                    releaseWork();
                                                }
                                            }
                                        }).start();
                                        break;
                                }

                                // We end task
                                this.offlineDatabase.updateCompletedAt(task.getId(), getTime());
                                // This skips the error broadcast at the end of the loop body, so a
                                // task that got through gets no ACTION_UPLOADED_OBJECT_MESSAGE
                                // here; a download that fails on its thread sends its own.
                                continue;

                            } catch (Exception e) {

                                // A failed task is collected here and becomes the exclude list of
                                // the next pass.
                                e.printStackTrace();

                                // To try other task
                                failedTask.add(task);

                                Log.i("DownloaderJobService", "Exception");
                                // Update the message of the task
                                this.offlineDatabase.updateMessage(task.getId(), e.getMessage());

                                // Current task exception
                                exception = e;
                            }

                            // Else : we exclude current task because of failing task before
                        } else {
                            // This is reached for tasks that failed in the previous pass or that
                            // canContinue refused. They are reported through the same broadcast
                            // with this exception and are not run in this pass.
                            exception = new Exception("Task error, can't run next tasks");
                        }

                        // Broadcast the task error
                        broadcastUploaded(task, exception);
                    }

                }
            }

            // To Check if we have to run again a new task because of a failed task or a new Task which is inserted
            // Except failed Tasks
            List<PeoplbrainTask> helpTypes = getPeoplbrainTasksHaveToWork();
            if (!helpTypes.isEmpty()) {

                if (canRunService(helpTypes, failedTask)) {
                    // Again
                    System.out.println("DownloaderJobService : FINISHED but have to work on : " + helpTypes.size() + " new tasks");
                    // Each pass excludes only the tasks that failed in the pass before it. A task
                    // skipped in one pass is therefore tried again in the pass after that, for as
                    // long as getListTaskToWork still returns it.
                    processTasks(intent, failedTask);
                }
            }
        }
    }

    /**
     * Brodcast : the object is downloaded
     *
     * @param task
     */
    private void broadcastDownloaded(PeoplbrainTask task) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DOWNLOADED_OBJECT_MESSAGE);
        intent.putExtra(ACTION_DOWNLOADED_OBJECT_MESSAGE_TASK, task);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Brodcast : the object is uploaded
     *
     * @param task
     * @param object
     */
    private void broadcastUploaded(PeoplbrainTask task, Object object) {
        System.out.println("DownloaderJobService : Sending uploaded task : " + task.getId() + " returns " + object);

        Intent intent = new Intent();

        // Save data
        if (uploadedMaps != null) {
            // Every reported task stays in this map for the life of the service, including
            // failures, which are stored with the exception as their value.
            uploadedMaps.put(task, object);
        }

        intent.setAction(ACTION_UPLOADED_OBJECT_MESSAGE);
        // A null or non-Serializable result is left out of the broadcast; the task itself is
        // always attached.
        if (object instanceof Serializable) {
            intent.putExtra(ACTION_UPLOADED_OBJECT_MESSAGE_OBJECT, (Serializable) object);
        }
        intent.putExtra(ACTION_UPLOADED_OBJECT_MESSAGE_TASK, task);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Brodcast : Job is started
     *
     * @param intent
     */
    private void broadcastStart(Intent intent) {

        System.out.println("DownloaderJobService : Task is started");

        Intent intentStart = new Intent();
        intentStart.setAction(ACTION_START_SERVICE);
        if (intent != null && intent.getExtras() != null) {
            intentStart.putExtras(intent.getExtras());
        }

        // This is set after the caller's extras are copied, so it wins over an extra with the same
        // key.
        intentStart.putExtra(EXTRA_START_CLASS, this.getClass());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentStart);
    }

    /**
     * Broadcast : Job is finished
     *
     * @param intent
     */
    private void broadcastFinish(Intent intent) {

        System.out.println("DownloaderJobService : Task is finished");

        Intent intentFinished = new Intent();
        intentFinished.setAction(ACTION_FINISH_SERVICE);
        if (intent != null && intent.getExtras() != null) {
            intentFinished.putExtras(intent.getExtras());
        }

        intentFinished.putExtra(EXTRA_FINISH_CLASS, this.getClass());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentFinished);
    }

    /**
     * Format date for Peoplbrain
     *
     * @return text
     */
    public static String getTime() {
        // The result is local time in the default time zone on a 24-hour clock, 19 characters
        // long, with no zone marker.
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    // Connected User Id
    protected long getConnectedUserId() {
        return userId;
    }

    /**
     * Need override this method if there are other personnal condition to start next task ....
     *
     * @param helpTypes
     * @return if we can continue
     */
    public boolean canContinue(ArrayList<PeoplbrainTask> helpTypes, PeoplbrainTask task) {
        // The default allows every task. An override returning false makes the task get reported
        // with the "can't run next tasks" exception instead of being run.
        return true;
    }

    /**
     * Need override this method if there are personnal condition to start service
     *
     * @param tasks
     * @return if we can run the service
     */
    public boolean canRunService(List<PeoplbrainTask> tasks, ArrayList<PeoplbrainTask> exclude) {

        // A null or empty exclude list always allows the pass.
        if (exclude != null && exclude.size() > 0) {
            for (PeoplbrainTask type : tasks) {
                for (PeoplbrainTask excluded : exclude) {
                    if (excluded.getId() == type.getId()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    // List of Peoplbrians Objects TYPE which can be called by this sync
    public String getPeoplbrainObjectType() {
        // These simple class names form the type filter for both task queries, and getPackage must
        // map each of these types to a class.
        List<String> mileos = new ArrayList<>();
        mileos.add(HowTo.class.getSimpleName());
        mileos.add(Embed.class.getSimpleName());
        return OfflineDatabase.getFilter(mileos);
    }

    /**
     * List all tasks to complete
     *
     * @return all tasks, empty list if it has currently not
     */
    public List<PeoplbrainTask> getPeoplbrainTasks() {
        // RAW Query
        return this.offlineDatabase.peoplbrainRawsQuery(getPeoplbrainObjectType(), getParentId(), getConnectedUserId());
    }

    /**
     * List all tasks which still have to work
     *
     * @return all tasks, empty list if it has currently not
     */
    public List<PeoplbrainTask> getPeoplbrainTasksHaveToWork() {
        return this.offlineDatabase.getListTaskToWork(getPeoplbrainObjectType(), getParentId(), getConnectedUserId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The database is only created in runJob, so it is still null if the service is destroyed
        // before any job ran.
        if (offlineDatabase != null) {
            this.offlineDatabase.closeSQLiteDataBase();
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Extract Bundle
        if (jobParameters != null) {
            PersistableBundle bundle = jobParameters.getExtras();
            // Without the extra, userId keeps its previous value, which is -1 on a fresh instance.
            if (bundle.containsKey(EXTRA_USER_ID)) {
                this.userId = bundle.getLong(EXTRA_USER_ID);
            }
        }
        Intent i = new Intent();
        // The user id is forwarded as an Intent extra, so the sync classes and the start and
        // finish broadcasts all receive it.
        i.putExtra(EXTRA_USER_ID, this.userId);
        this.currentJob = jobParameters;
        pendingWork.set(1);
        runJob(i);
        // The whole job runs inside this callback, which the platform calls on the main thread.
        // While download threads started in processTasks are still running, true is returned and
        // the last thread calls jobFinished.
        return pendingWork.decrementAndGet() > 0; // false indicate it's completed
    }

    private void releaseWork() {
        if (pendingWork.decrementAndGet() == 0 && currentJob != null) {
            jobFinished(currentJob, false);
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the scheduler not to reschedule a job that was stopped early.
        return false;
    }

    // ----------------------------------------------------------------------
    // Methods to specify
    // ---------------------------------------------------------------------

    /**
     * Find the tasks's object package
     *
     * @param task
     */
    abstract public Class<?> getPackage(PeoplbrainTask task);

    /**
     * Get the Parent Id we want download child
     *
     * @return 0 as default
     */
    public long getParentId() {
        // Both task queries receive 0 unless a subclass overrides this.
        return 0;
    }

    // ---------------------------------------------------------------------
    public class SyncBinder extends Binder {
        public DownloaderDefaultJobService getInstance() {
            return DownloaderDefaultJobService.this;
        }
    }
}
