package com.elvovik.peoplbrain.offline.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.model.Category;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.User;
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

/**
 * Download / Upload PeoplBrain Objects
 *
 * The service can be started for a single task : add EXTRA_ELEMENT_TASK_ID with the id of the task
 *
 */
public class SyncService extends IntentService {

    /**
     * These action and extra strings have the same values as in DownloaderDefaultJobService, so a
     * receiver for them gets broadcasts from both services. The start and finish class extras tell
     * them apart.
     */
    public static final String SERVICE_NAME = "SyncService";

    // Extra
    public final static String EXTRA_START_CLASS = "EXTRA.START.CLASS";
    public final static String EXTRA_FINISH_CLASS = "EXTRA.FINISH.CLASS";
    public static final String EXTRA_USER_ID = "com.elvovik.peoplbrain.offline.service.extra.user_id";
    public static final String EXTRA_ELEMENT_TASK_ID = "EXTRA.ELEMENT.TASK.ID";

    // Extra or action
    public static final String EXTRA_CURRENT_ELEMENT_TASK_OBJECT = "EXTRA.CURRENT.ELEMENT.TASK.OBJECT";
    public static final String ACTION_CURRENT_ELEMENT_TASK = "ACTION.CURRENT.ELEMENT.TASK";
    public static final String ACTION_TASKS_COUNT = "ACTION.TASKS.COUNT";


    public static final int ACTION_DOWNLOAD = 0;
    public static final int ACTION_UPLOAD = 1;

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
    /**
     * A value set through setParentId is passed to the task queries and to upload.
     */
    private long parentId = 0;

    // Binder given to clients
    private final IBinder binder = new SyncBinder();

    // Task Manage
    private int nbTasks = 0;
    private int currentTask = 0;
    private ObjectSync currentObject;

    private HashMap<PeoplbrainTask, Object> uploadedMaps = new HashMap<>();

    /**
     * Constructor
     */
    public SyncService() {
        super(SERVICE_NAME);
    }

    public SyncService(String name) {
        // The name is passed to IntentService, which uses it for its worker thread.
        super(name);
    }

    /**
     * Broadcast item sync
     *
     * @param task
     */
    private void broadcastCurrentElement(int currentTask, int tasksCount, PeoplbrainTask task) {
        System.out.println("SyncService : Current task " + currentTask);

        Intent intent = new Intent();

        // to send the current task
        intent.putExtra(ACTION_CURRENT_ELEMENT_TASK, currentTask);
        intent.putExtra(EXTRA_CURRENT_ELEMENT_TASK_OBJECT, task);
        intent.putExtra(ACTION_TASKS_COUNT, tasksCount);

        intent.setAction(ACTION_CURRENT_ELEMENT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    private void runJob(Intent intent) {

        System.out.println("SyncService : starting..." + this);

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
            List<PeoplbrainTask> tasks = getPeoplbrainTasks(intent);

            // Number of tasks
            nbTasks = tasks.size();
            System.out.println("SyncService : Have to work on : " + nbTasks + " tasks");

            if (!tasks.isEmpty()) {

                if (canRunService(tasks, exclude)) {

                    for (int i = 0; i < tasks.size(); i++) {
                        // currentTask and nbTasks are written on the IntentService worker thread
                        // and read by bound clients through getCurrentTasks and getNbTasks.
                        // nbTasks is reset on every pass, so after a retry pass it counts only the
                        // tasks of that pass.
                        currentTask = i;

                        // Current Task
                        PeoplbrainTask task = tasks.get(currentTask);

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
                                // Current object
                                currentObject = sync;
                                // Broadcast the current task
                                this.broadcastCurrentElement(currentTask, tasks.size(), task);
                                // We start task
                                this.offlineDatabase.updateStartedAt(task.getId(), getTime());

                                // An unknown type is only logged and is still marked as completed
                                // below.
                                switch (task.getType()) {

                                    case ACTION_DOWNLOAD:
                                        System.out.println("SyncService : DOWNLOAD : " + task.getId());
                                        // Download the object
                                        sync.download(task, intent, getConnectedUserId());
                                        // Result
                                        broadcastDownloaded(task);

                                        break;

                                    case ACTION_UPLOAD:
                                        System.out.println("SyncService : UPLOAD : " + task.getId());
                                        // Upload the object
                                        broadcastUploaded(task, sync.upload(task, intent, getConnectedUserId(), getParentId()));
                                        System.out.println("SyncService : UPLOAD END : " + task.getId());
                                        break;

                                    default:
                                        System.err.println("SyncService : NO TYPE");
                                        break;
                                }

                                // We end task
                                this.offlineDatabase.updateCompletedAt(task.getId(), getTime());
                                // This skips the error broadcast at the end of the loop body, so a
                                // completed task is reported only through its download or upload
                                // broadcast.
                                continue;

                            } catch (Exception e) {

                                e.printStackTrace();

                                // To try other task
                                failedTask.add(task);

                                Log.i("SynsService", "Exception");
                                // Update the message of the task
                                this.offlineDatabase.updateMessage(task.getId(), e.getMessage());

                                // Current task exception
                                exception = e;
                            }

                            // Else : we exclude current task because of failing task before
                        } else {
                            // This is reached for tasks that failed in the previous pass or that
                            // canContinue refused. They are reported with this exception and are
                            // not run in this pass.
                            exception = new Exception("Task error, can't run next tasks");
                        }

                        // Broadcast the task error
                        broadcastUploaded(task, exception);
                    }

                }
            }

            // To Check if we have to run again a new task because of a failed task or a new Task which is inserted
            // Except failed Tasks
            List<PeoplbrainTask> helpTypes = getPeoplbrainTasksHaveToWork(intent);
            if (!helpTypes.isEmpty()) {

                if (canRunService(helpTypes, failedTask)) {
                    // Again
                    System.out.println("SyncService : FINISHED but have to work on : " + helpTypes.size() + " new tasks");
                    // Each pass excludes only the tasks that failed in the pass before it. A task
                    // skipped in one pass is tried again in the pass after that, for as long as
                    // getListTaskToWork returns it.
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
        System.out.println("SyncService : Sending uploaded task : " + task.getId() + " returns " + object);

        Intent intent = new Intent();

        // Save data
        if (uploadedMaps != null) {
            uploadedMaps.put(task, object);
        }

        intent.setAction(ACTION_UPLOADED_OBJECT_MESSAGE);
        // A null or non-Serializable result is left out of the broadcast; the task is always
        // attached.
        if (object != null && object instanceof Serializable) {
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

        System.out.println("SyncService : Task is started");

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

        System.out.println("SyncService : Task is finished");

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

    /**
     * Check if task is currently upload
     * @param id of the task
     * @return the task if found, null else
     */
    public PeoplbrainTask containUploadedTask(long id)
    {
        // This matches by id rather than by map key equality, so a different PeoplbrainTask
        // instance for the same task is still found.
        if (uploadedMaps != null && uploadedMaps.size() > 0) {

            for (PeoplbrainTask task : uploadedMaps.keySet()) {
                if (task != null && task.getId() == id) {
                    return task;
                }
            }
        }

        return null;
    }

    public ObjectSync getCurrentObject() {
        return currentObject;
    }

    /**
     * @return the current task
     */
    public int getCurrentTasks() {
        System.out.println("SyncService : getCurrentTasks - " + currentTask);
        return currentTask;
    }

    /**
     * @return the number of total tasks
     */
    public int getNbTasks() {
        System.out.println("SyncService : getNbTasks " + nbTasks);
        return nbTasks;
    }

    /**
     * Find the tasks's object package
     *
     * @param task
     */
    public Class<?> getPackage(PeoplbrainTask task) {

        Class<?> classObject = null;
        try {
            // The class name is built from the task's object type, so the type HowTo gives
            // com.elvovik.peoplbrain.offline.service.models.HowToSync. If the class is missing,
            // null is returned, getConstructor in processTasks then throws, and the task is
            // recorded as failed.
            classObject = Class.forName(ObjectSync.class.getPackage().getName() + "." + task.getObjectType() + "Sync");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return classObject;
    }

    /**
     * Get the Parent Id we want download child
     *
     * @return 0 as default
     */
    public long getParentId() {
        return parentId;
    }

    // List of Peoplbrians Objects TYPE which can be called by this sync
    public String getPeoplbrainObjectType() {
        List<String> mileos = new ArrayList<>(5);
        // These simple class names form the type filter for the task queries, and each one needs a
        // matching class ending in Sync for getPackage to resolve.
        mileos.add(HowTo.class.getSimpleName());
        mileos.add(Category.class.getSimpleName());
        mileos.add(Group.class.getSimpleName());
        mileos.add(User.class.getSimpleName());
        return OfflineDatabase.getFilter(mileos);
    }

    /**
     * List all tasks to complete
     *
     * @return all tasks, empty list if it has currently not
     */
    public List<PeoplbrainTask> getPeoplbrainTasks(Intent intent) {
        // RAW Query
        if (intent.hasExtra(EXTRA_ELEMENT_TASK_ID)) {
            // In single-task mode only the task with this id is loaded, and the type, parent and
            // user filters are not applied. The default of 0 is never used, because hasExtra was
            // checked first.
            return this.offlineDatabase.peoplbrainRawQuery(intent.getLongExtra(EXTRA_ELEMENT_TASK_ID, 0));
        } else {
            return this.offlineDatabase.peoplbrainRawsQuery(getPeoplbrainObjectType(), getParentId(), getConnectedUserId());
        }
    }

    /**
     * List all tasks which still have to work
     *
     * @return all tasks, empty list if it has currently not
     */
    public List<PeoplbrainTask> getPeoplbrainTasksHaveToWork(Intent intent) {
        if (intent.hasExtra(EXTRA_ELEMENT_TASK_ID)) {
            // This uses the same single-task id, so the retry check only looks at that task.
            return this.offlineDatabase.getListTaskToWork(intent.getLongExtra(EXTRA_ELEMENT_TASK_ID, 0));
        } else {
            return this.offlineDatabase.getListTaskToWork(getPeoplbrainObjectType(), getParentId(), getConnectedUserId());
        }
    }

    /**
     * This returns the field itself, which the worker thread keeps filling while a run is in
     * progress.
     */
    public HashMap<PeoplbrainTask, Object> getUploadedMaps() {
        return uploadedMaps;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The database is only created in runJob, so it is still null if no intent was handled.
        if (offlineDatabase != null) {
            this.offlineDatabase.closeSQLiteDataBase();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without the extra, the user id from an earlier intent handled by this instance stays in
        // effect, which is -1 on a fresh instance.
        if (intent != null && intent.hasExtra(EXTRA_USER_ID)) {
            this.userId = intent.getExtras().getLong(EXTRA_USER_ID);
        }

        // IntentService calls this on its worker thread, one intent at a time, so runs for
        // separate intents never overlap.
        runJob(intent);
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
    // ---------------------------------------------------------------------

    /**
     * Binder
     */
    public class SyncBinder extends Binder {
        public SyncService getInstance() {
            return SyncService.this;
        }
    }
}
