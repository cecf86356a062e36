/*
 * Acts as one shared access point to OfflineDatabase. Objects are cached under a key such as
 * "SimpleClassName/id" plus a user id, pending work is recorded as task rows, and SyncService is
 * started to process those tasks. Most methods that take a Context create the database lazily from
 * it. Methods without a Context either return null or do nothing while the database is null, or
 * use it directly, so setDatabase or a Context-taking call must come first for those. The set
 * overloads fill in defaults and end in one method that caches the object, may record a task, and
 * may start the service. Batches of metadata are written and deleted inside SQLite transactions.
 */
package com.elvovik.peoplbrain.offline;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Metadata;
import com.elvovik.peoplbrain.model.PeoplbrainObject;
import com.elvovik.peoplbrain.model.Workflow;
import com.elvovik.peoplbrain.offline.service.SyncService;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.CacheObject;
import com.elvovik.peoplbrain.offline.sql.model.LocalElement;
import com.elvovik.peoplbrain.offline.sql.model.OfflineObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SyncOffline {
    /**
     * Eager singleton, so the database, client and session id are shared by every caller and by
     * the threads that asyncSet starts.
     */
    private static final SyncOffline instance = new SyncOffline();
    /**
     * Stays null until setDatabase or a Context-taking method creates it; this class never resets
     * it to null afterwards.
     */
    private OfflineDatabase database     = null;
    private PeoplbrainClient client;

    private String sessionId;


    /**
     * The argument order changes on the way through: the database method takes project_id before
     * userId.
     */
    private long insertTaskRecord(int taskType, String class_name, String elementId, Long userId, long project_id, long date_time) {
        return database.insertPeoplbrainTask(taskType, class_name, elementId, project_id, userId, date_time);
    }

    /**
     * Get instance of the SyncOffline
     */
    public static SyncOffline getInstance() {
        return instance;
    }

    /**
     * nextDouble is in [0, 1), so the result is in [1234567, 23456788]; for example, 0.5 gives
     * 1234567 + 11111111 = 12345678.
     */
    public static Long randomId() {
        return 1234567L + (long) (22222222 * new Random().nextDouble());
    }

    /**
     * The timestamp is taken on the calling thread before the worker starts, so the task date is
     * the call time and not the time the background thread gets to run.
     */
    public void asyncSet(final Context context, final Object o, final Long userId, final int taskType, final long project_id, final boolean startService) {
        final Date date;
        date = Calendar.getInstance().getTime();
        Thread myThread = new Thread() {
            @Override
            public void run() {

                set(context, o, userId, taskType, project_id, startService, null, date.getTime());
            }
        };
        myThread.start();

    }


    /**
     * Same as the variant above, but the caller's intent is passed on, and its extras go to
     * SyncService if a task is created.
     */
    public void asyncSet(final Context context, final Object o, final Long userId, final int taskType, final long project_id, final boolean startService, final Intent intent) {
        final Date date;
        date = Calendar.getInstance().getTime();
        Thread myThread = new Thread() {
            @Override
            public void run() {
                set(context, o, userId, taskType, project_id, startService, intent, date.getTime());
            }
        };
        myThread.start();

    }


    /**
     * Cache-only write on a new thread: this path records no task and starts no service.
     */
    public void asyncSet(final Context context, final Object o, final String key, final long userId) {
        Thread myThread = new Thread() {
            @Override
            public void run() {
                set(context, o, key, userId);
            }
        };
        myThread.start();

    }


    /**
     * Empties only the metadata tables, and does nothing if no database has been created yet.
     */
    public void clearMetadatasTables() {
        if (this.database != null) {
            this.database.clearTableMetadatas();
        }
    }


    public void clearTables(Context context) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        this.database.clearTables();
    }


    /**
     * Turns the int operation type into a string, so key "HowTo/5" with type 2 updates the entry
     * "HowTo/5/2".
     */
    public Boolean completed(int operationType, String key, Object object, long userId) {
        return completed("" + operationType, key, object, userId);
    }


    public Boolean completed(String key, Object object, long userId) {
        // Uses the database directly, so it fails if no Context-taking call or setDatabase has run
        // yet.
        return this.database.updateCompletedObject(key, object, userId);
    }


    public Boolean completed(String operationType, String key, Object object, long userId) {
        // Builds the same "key/operationType" shape that get(context, operationType, key, userId)
        // reads.
        return completed(key + "/" + operationType, object, userId);
    }

    /**
     * Upsert: the existence check passes peoplbrainType as the type argument, then updates the row
     * if one is found and inserts it otherwise.
     */
    public long createLocalElement(String localId, String localType, int peoplbrainId, String peoplbrainType) {
        if (getLocalElement(localId, peoplbrainType) != null) {
            return this.database.updateLocalElement(localId, localType, peoplbrainId, peoplbrainType);
        }


        return this.database.insertLocalElement(localId, localType, peoplbrainId, peoplbrainType);
    }


    public long createMetadata(int peoplbrainId, String type, long localObjectId, HashMap<String, String> values) {
        // A positive id means the row was inserted. Values are written only then, and a null map
        // leaves a metadata row with no values.
        long metadataId = this.database.insertMetadata(peoplbrainId, type, localObjectId);
        if (metadataId > 0 && values != null) {
            for (Map.Entry<String, String> value : values.entrySet()) {
               this.database.insertMetadataValue(metadataId, value.getKey(), value.getValue());
            }
        }

        return metadataId;
    }


    /**
     * Runs all rows in one transaction with three statements compiled once and rebound for each
     * metadata. Any exception is printed and the transaction ends without being marked successful,
     * so the whole batch rolls back.
     */
    public boolean createMetadatas(PeoplbrainCollection<Metadata> metadatas) {
        SQLiteDatabase sqLiteDatabase = this.database.getWritableDatabase();

        try {
            sqLiteDatabase.beginTransaction();

            // INSERT OR IGNORE leaves an existing row with the same _id unchanged, so its local_id
            // and type are not refreshed here.
            SQLiteStatement insertMetadata       = sqLiteDatabase.compileStatement("INSERT OR IGNORE INTO metadata (_id, local_id, type) VALUES (?,?,?)");
            SQLiteStatement deleteMetadataValues = sqLiteDatabase.compileStatement("DELETE FROM metadata_value WHERE  metadata_id = ?");
            SQLiteStatement insertMetadataValue  = sqLiteDatabase.compileStatement("INSERT INTO metadata_value (value, name, metadata_id) VALUES (?,?,?)");

            for (Metadata metadata : metadatas.getResult()) {
                insertMetadata.bindLong(1, metadata.getId());
                insertMetadata.bindLong(2, metadata.getLocalId());
                insertMetadata.bindString(3, metadata.getType());
                insertMetadata.execute();

                // The old values are deleted before the current map is inserted, so the stored
                // values are replaced rather than merged.
                deleteMetadataValues.bindLong(1, metadata.getId());
                deleteMetadataValues.execute();

                for (Map.Entry<String, String> value : metadata.getValues().entrySet()) {
                    insertMetadataValue.bindString(1, value.getValue());
                    insertMetadataValue.bindString(2, value.getKey());
                    insertMetadataValue.bindLong(3, metadata.getId());
                    insertMetadataValue.execute();
                }
            }

            // Close statements
            insertMetadata.close();
            deleteMetadataValues.close();
            insertMetadataValue.close();

            // Reached only when no exception was thrown; endTransaction then commits, and in every
            // other case it rolls back.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }

        // Returns true even when the batch rolled back.
        return true;
    }


    public long createTask(int taskType, String elementId, Object object, Long userId, long project_id) {
        // Uses the current time as the task date.
        return createTask(taskType, elementId, object, userId, project_id, Calendar.getInstance().getTime().getTime());
    }


    /**
     * The stored class name comes from object's runtime class. set passes the element id as
     * elementId and the object itself as object, so object must be non-null.
     */
    public long createTask(int taskType, String elementId, Object object, Long userId, long project_id, long date_time) {
        return this.database.insertPeoplbrainTask(taskType, object.getClass().getSimpleName(), elementId, project_id, userId, date_time);
    }


    /**
     * Same as the variant above, and also stores the request URL and path with the task.
     */
    public long createTask(int taskType, String elementId, Object object, Long userId, long project_id, long date_time, String requestUrl, String path) {
        return this.database.insertPeoplbrainTask(taskType, object.getClass().getSimpleName(), elementId, project_id, userId, date_time, requestUrl, path);
    }


    public long createTask(int taskType, String class_name, String objectId, Long userId, long project_id) {
        // Takes the class name as a string, so no object instance is needed.
        return insertTaskRecord(taskType, class_name, objectId, userId, project_id, Calendar.getInstance().getTime().getTime());
    }


    public void deleteLocalElement(int peoplbrainId, String peoplbrainType) {
        if (this.database != null) {
           this.database.unsetLocalObject(peoplbrainId, peoplbrainType);
        }
    }


    /**
     * One transaction for the whole list. Only metadata rows are deleted here, and metadata_value
     * rows are left alone.
     */
    public boolean deleteMetadatas(List<Long> metadataIds) {
        SQLiteDatabase sqLiteDatabase = this.database.getWritableDatabase();

        try {
            sqLiteDatabase.beginTransaction();

            SQLiteStatement deleteMetadata = sqLiteDatabase.compileStatement("DELETE FROM metadata WHERE _id = ?");

            for (Long metadataId : metadataIds) {
                // A null id in the list throws while unboxing. That exception is caught, and the
                // whole batch rolls back.
                deleteMetadata.bindLong(1, metadataId);
                deleteMetadata.execute();
            }

            // Close statement
            deleteMetadata.close();

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }

        // Returns true whether or not the deletes were committed.
        return true;
    }


    public Boolean deleteTask(String id, String guid, String resourceType, String element, String elementId ) {
        return this.database.deleteTask(id, guid, resourceType, element, elementId);
    }


    /*
     * Turn the peoplbrainObject 'downloaded' flag
     */
    public Boolean downloaded(HowTo peoplbrainObject, long userId, boolean downloaded) {
        return this.database.offlineObjectDownloaded(peoplbrainObject, userId, downloaded);
    }


    /**
     * Short hand for getting object from Cache by using an int key
     */
    public Object get(Context context, int operationType, String key, long userId) {
        // Resolves to get(context, id, simpleClassName, userId): ("Foo/12", 3) reads key
        // "Foo/12/3".
        return get(context, "" + operationType, key, userId);
    }


    /**
     * Short hand for getting object from Cache by using a long key
     */
    public Object get(Context context, long operationType, String key, long userId) {
        // Builds the same "key/operationType" lookup as the int variant.
        return get(context, "" + operationType, key, userId);
    }


    /**
     * Get object from Cache
     */
    public Object get(Context context, String key, long userId) {
        // Create the database if it hasn't been created yet
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        // Get the object
        return get(key, userId);
    }


    /**
     * Get object from Cache by object Class and id
     */
    public Object get(Context context, String id, String simpleClassName, long userId) {
        // The key shape "simpleClassName/id" matches what getCachedKey produces when set caches an
        // object.
        return get(context, simpleClassName + "/" + id, userId);
    }


    /**
     * Get object from Cache
     */
    public Object get(String key, long userId) {
        // Returns null when the database is missing, when the entry is missing, or when null was
        // stored; callers cannot tell these cases apart.
        if (this.database != null) {
            CacheObject cacheObject = this.database.getCacheObjectByName(key, userId);
            if (cacheObject != null) {
                return cacheObject.getObject();
            }
        }

        return null;
    }


    /**
     * Get anonymous object from Cache
     */
    public Object getAnonymousCacheObject(Context context, String key) {
        // Create the database if it hasn't been created yet
        if (this.database == null) {
            // Anonymous entries are read under user id -1.
            this.database = new OfflineDatabase(context);
        }

        // Get the object
        return get(key, -1);
    }


    /**
     * Get object from Cache
     */
    public CacheObject getCacheObjectByName(String key, long userId) {
        if (this.database != null) {
            CacheObject cacheObject = this.database.getCacheObjectByName(key, userId);
            if (cacheObject != null) {
                return cacheObject;
            }
        }

        return null;
    }



    public File getCachedFile(Context context, String filename) {
        File file = null;
        File tmpDir;

        if ((filename != null && filename.isEmpty()) || filename == null) {
            System.out.println("SyncOffline: EMPTY FILE NAME");
            return null;
        }

        File fileName = new File(filename);

        // Use the external cache when the external storage is mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null, and in that case this method returns null
            // instead of falling back.
            tmpDir = context.getExternalCacheDir();
        } else {
            tmpDir = context.getCacheDir();
        }

        if (tmpDir != null) {
            File fileDir = new File(tmpDir + File.separator + (fileName.getParentFile()).getName());
            if (!fileDir.isDirectory()) {
                // Failing to create the directory is only logged; the File is still returned and
                // may point into a directory that does not exist.
                if (fileDir.mkdir()) {
                    System.out.println("SyncOffline: MKDIR " + fileDir.getAbsolutePath());
                } else {
                    System.out.println("SyncOffline: MKDIR ERROR : " + fileDir.getAbsolutePath());
                }
            }

            file = new File(tmpDir + File.separator + fileDir.getName() + File.separator + fileName.getName());
        }

        return file;
    }


    public String getCachedKey(PeoplbrainObject peoplbrainObject) {

        // For example, a HowTo with id 42 gives "HowTo/42", the key that set uses for caching.
        return peoplbrainObject.getClass().getSimpleName() + "/" + peoplbrainObject.getId();

    }


    public PeoplbrainClient getClient() {
        return this.client;
    }


    /**
     * Get the OfflineDatabase handler
     */
    public OfflineDatabase getDatabase() {
        return this.database;
    }


    /**
     * If the database returns null, the collection is returned without its result or count set.
     */
    public PeoplbrainCollection<OfflineObject> getHowtosOfflineObject(long user_id) {
        PeoplbrainCollection<OfflineObject> peoplbrainCollection = new PeoplbrainCollection<>();

        // Get the objects
        List<OfflineObject> offlineObjects = this.database.getHowtosOfflineObject(user_id);

        if (offlineObjects != null) {
            peoplbrainCollection.setResult(offlineObjects);
            peoplbrainCollection.setNbResults(offlineObjects.size());
        }

        return peoplbrainCollection;
    }

    /**
     * Get date of last updated how to offline
     */
    public String getLastUpdatedHowtoOffline(Context context, long user_id) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        // Queries the database twice: once for the null check and once to read updatedAt.
        if (this.database.getLastUpdatedHowtoOffline(user_id) != null) {
            return this.database.getLastUpdatedHowtoOffline(user_id).getUpdatedAt();
        }

        return null;
    }


    public LocalElement getLocalElement(String localId, String localType) {
        if (this.database != null) {
            return this.database.getLocalElement(localId, localType);
        }

        return null;
    }


    /**
     * Stored null objects are skipped, so the count is the number of non-null objects returned.
     */
    public PeoplbrainCollection<Object> getLocalPeoplbrainCollection(String key, long userId ) {
        PeoplbrainCollection<Object>    peoplbrainCollection = new PeoplbrainCollection<>();
        List<CacheObject>               cacheObjects         = this.database.getListLocalCacheObjectByKey(key, userId);

        if (cacheObjects != null) {
            ArrayList<Object> peoplbrainObjects = new ArrayList<>();
            for (CacheObject cacheObject : cacheObjects) {
                if (cacheObject.getObject() != null) {
                    peoplbrainObjects.add(cacheObject.getObject());
                }
            }

            peoplbrainCollection.setResult(peoplbrainObjects);
            peoplbrainCollection.setNbResults(peoplbrainObjects.size());
        }

        return peoplbrainCollection;
    }


    public ArrayList<Metadata> getMetadatasForType(String type) {
        return this.database.getMetadataList(type);
    }


    public ArrayList<Metadata> getMetadatasForType(String type, String field, String value) {
        return this.database.getMetadataListFilterByMetadataValue(type, field, value);
    }

    /**
     * Returns one page of objects, but sets the count to the user's total offline how-to count so
     * callers can page. If the database was never created, the collection is empty.
     */
    public PeoplbrainCollection<Object> getOfflineHowtoPeoplbrainCollection(long user_id, int page, int per_page) {
        PeoplbrainCollection<Object>    peoplbrainCollection = new PeoplbrainCollection<>();

        if (this.database != null) {
            List<CacheObject>               offlineObjectsOffline = this.database.getHowtosOffline(user_id, page, per_page);
            int                             nbOfflineObjects      = this.database.getHowtosOfflineCount(user_id);

            if (offlineObjectsOffline != null) {
                ArrayList<Object> peoplbrainObjects = new ArrayList<>();
                for (CacheObject cacheObject : offlineObjectsOffline) {
                    if (cacheObject.getObject() != null) {
                        peoplbrainObjects.add(cacheObject.getObject());
                    }
                }

                peoplbrainCollection.setResult(peoplbrainObjects);
                peoplbrainCollection.setNbResults(nbOfflineObjects);
            }
        }

        return peoplbrainCollection;
    }

    /**
     * Get peoplbrain collection
     */
    public PeoplbrainCollection<Object> getPeoplbrainCollection(Context context, String key, long userId) {
        // The key holds a List<String> of member keys, and key + "-count" holds a Long total, e.g.
        // "list" and "list-count". Members are read with the same userId, and a missing member
        // adds a null element. A stored value of another type fails the cast.
        PeoplbrainCollection<Object>    peoplbrainCollection = new PeoplbrainCollection<>();
        List<String>                    keys                 = (List<String>) get(context, key, userId);

        if (keys != null) {
            ArrayList<Object> peoplbrainObjects = new ArrayList<>();
            for (String peoplbrainObjectKey : keys) {
                peoplbrainObjects.add(get(context, peoplbrainObjectKey, userId));
            }

            peoplbrainCollection.setResult(peoplbrainObjects);
            // The count entry must hold a Long, otherwise the cast fails.
            peoplbrainCollection.setNbResults((Long) get(context, key + "-count", userId));
        }

        return peoplbrainCollection;
    }


    public PeoplbrainObject getPeoplbrainObject(Context context, String key, long userId) {
        // The cast fails if the stored object is not a PeoplbrainObject.
        return (PeoplbrainObject) get(context, key, userId);
    }


    public String getSessionId() {
        return sessionId;
    }


    /**
     * Check if the cache has a specific key
     */
    public boolean has(Context context, String key, long userId) {
        // Create the database if it hasn't been created yet
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        return this.database.hasCacheObjectByName(key, userId);
    }

    /**
     * Check if the cache has a specific key
     */
    public boolean has(Context context, String key, long userId, long countRevisionId) {
        // Create the database if it hasn't been created yet
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        return this.database.hasCacheObjectByNameAndRevision(key, userId, countRevisionId);
    }


    public boolean hasHowtosOffline(Context context, String id, long user_id) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        return this.database.hasHowtoOffline(id, user_id);
    }


    public boolean hasListHowtosOffline(Context context, ArrayList<Long> howtoIds, long user_id) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        // Sends the ids as a comma-joined list along with their count; for example, [3, 7] becomes
        // "3,7" with size 2.
        return this.database.hasHowtosOffline(TextUtils.join(",", howtoIds), howtoIds.size(), user_id);
    }


    public boolean isOfflined(Context context, HowTo peoplbrainObject, long user_id) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        return this.database.isHowtoOffline(peoplbrainObject, user_id);
    }


    public boolean offlineHowtoIsDownloaded(Context context, HowTo peoplbrainObject, long user_id) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        return this.database.isHowtoOfflineDownloaded(peoplbrainObject, user_id);
    }


    public long offlined(Context context, HowTo peoplbrainObject, long user_id) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        // Updates the how-to if it is already stored as offline and inserts it otherwise,
        // returning the database's long result from whichever path ran.
        if (this.database.isHowtoOffline(peoplbrainObject, user_id)) {
            return this.database.updateOfflineHowtoObject(peoplbrainObject, user_id);
        }
        return this.database.setOfflineHowtoObject(peoplbrainObject, user_id);
    }


    public void removeHowtoOffline(Context context, String id, long user_id) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        this.database.unsetOfflineHowtoObject(id, user_id);
    }

    public int removeOfflineHowtos(Context context, ArrayList<Long> howtoIds, long userId) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        // Sends the ids as a comma-joined string and returns the database's int result.
        return this.database.removeOfflineHowtos(TextUtils.join(",", howtoIds), userId);
    }

    /**
     * Set peoplbrainobject collection to Cache
     * and save each peoplbrainobject
     */
    public void set(Context context, PeoplbrainCollection<?> peoplbrainCollection, long userId) {
        // Elements that are not PeoplbrainObject are skipped. Each remaining element is cached
        // under "SimpleClassName/id", and no task is created and no service started.
        for (Object peoplbrainObject : peoplbrainCollection) {
            if (peoplbrainObject instanceof PeoplbrainObject) {
                set(context, peoplbrainObject, peoplbrainObject.getClass().getSimpleName() + "/" + ((PeoplbrainObject) peoplbrainObject).getId(), userId);
            }
        }
    }


    /**
     * Set object to Cache by default key
     */
    public void set(Context context, Object object) {
        set(context, object, 0L);
    }


    /**
     * Set object to Cache by default key
     */
    public void set(Context context, Object object, Long userId) {

        set(context, object, userId, OfflineDatabase.ActionType.NONE.getValue());

    }


    /**
     * Set object to Cache by default key
     */
    public void set(Context context, Object object, Long userId, int taskType) {

        set(context, object, userId, taskType, 0L);

    }


    /**
     * The default chain: no user id gives 0, no task type gives NONE (so no task), no project
     * gives 0, and startService defaults to true.
     */
    public void set(Context context, Object object, Long userId, int taskType, long project_id) {

        set(context, object, userId, taskType, project_id, true);

    }


    public void set(Context context, final Object object, Long userId, int taskType, long project_id, boolean startService) {

        set(context, object, userId, taskType, project_id, startService, null, Calendar.getInstance().getTime().getTime());

    }


    public void set(Context context, final Object object, Long userId, int taskType, long project_id, boolean startService, final Intent intent) {

        set(context, object, userId, taskType, project_id, startService, intent, Calendar.getInstance().getTime().getTime());

    }

    /**
     * Objects that are not PeoplbrainObject are ignored entirely. The cache entry is written under
     * userId.
     */
    public void set(Context context, final Object object, Long userId, int taskType, long project_id, boolean startService, final Intent intent, long date_time) {
        if (object instanceof PeoplbrainObject) {

            final PeoplbrainObject peoplbrainObject = (PeoplbrainObject) object;
            set(context, object, getCachedKey(peoplbrainObject), userId);

            // A task is recorded only when the object has an id and the task type is not NONE.
            if (peoplbrainObject.getId() != null && taskType != OfflineDatabase.ActionType.NONE.getValue()) {
                // Create a task
                Log.e("Set SyncOffline", "Id Task : " + createTask(taskType, peoplbrainObject.getId().toString(), object, userId, project_id, date_time));
                Log.e("Set SyncOffline", "peoplbrainObject.getId() : " + peoplbrainObject.getId());
                if (object instanceof Workflow) {
                    Log.e("Set SyncOffline", "object : " + object.toString());
                }

                if (startService) {
                    Intent intentToStart;
                    if (intent == null) {
                        intentToStart  = new Intent();
                    } else {
                        intentToStart = intent;
                    }

                    // The user id extra tells SyncService which user's tasks to process.
                    intentToStart.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", userId);
                    startService(context, intentToStart);
                }

            }
        }
    }


    /**
     * Set object to Cache
     */
    public boolean set(Context context, Object object, String key, long userId) {
        // Create the database if it hasn't been created yet
        synchronized (this) {
            // The lock stops concurrent asyncSet threads from each creating their own
            // OfflineDatabase here. The write below runs outside the lock.
            if (this.database == null) {
                this.database = new OfflineDatabase(context);
            }
        }

        return this.database.setCacheObject(key, object, userId);
    }


    public void setClient(PeoplbrainClient client) {
        this.client = client;
    }


    /**
     * Set the OfflineDatabase for shared access
     */
    public void setDatabase(Context context) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }
    }


    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    /**
     * Prints each metadata row to standard output. For every row it runs a second query for its
     * "name" value, and uses "" when there is none.
     */
    public void showAllMetadata() {
        Cursor cursor = this.database.getReadableDatabase().rawQuery("SELECT * FROM metadata", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    Metadata metadata = new Metadata();
                    metadata.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    metadata.setLocalId(cursor.getLong(cursor.getColumnIndex("local_id")));
                    metadata.setType(cursor.getString(cursor.getColumnIndex("type")));

                    String name = "";
                    // The id comes from the cursor as a long, so it is concatenated into the query
                    // as a number.
                    Cursor nameCursor = this.database.getReadableDatabase().rawQuery("SELECT value FROM metadata_value WHERE name = 'name' AND metadata_id = " + metadata.getId(), null);

                    if (nameCursor != null && nameCursor.moveToFirst()) {
                        name = nameCursor.getString(0);
                    }
                    if (nameCursor != null) {
                        nameCursor.close();
                    }


                    System.out.println("METADATA: " + metadata.getId() + " - " + metadata.getType() + " - " + metadata.getLocalId() + " -- " + name);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

	}


	public void startService(Context context) {

		startService(context, null);

	}


	public void startService(Context context, Intent intent) {

		// Start the service
		System.out.println("SyncOffline : Start SyncService ");
		// Only the extras of the caller's intent are copied onto a new explicit intent for
		// SyncService; its action and data are not carried over.
		Intent syncOfflineServiceIntent = new Intent(context, SyncService.class);
		if (intent != null) {
			syncOfflineServiceIntent.putExtras(intent);
		}
		context.startService(syncOfflineServiceIntent);

    }


    /*
    * Check in the database whether a download task already exists.
    * */
    public boolean taskAlreadyExist(Context context, String relative_url, int taskType, Long userId, Long project_id) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        // Looks up an existing download task by relative URL, task type, user and project, so
        // callers can avoid queuing a duplicate.
        return this.database.hasAlreadyADownloadTask(relative_url, taskType, userId, project_id);
    }


    /**
     * Remove object from Cache
     */
    public void unset(Context context, String key, long userId) {
        // Create the database if it hasn't been created yet
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        this.database.unsetCacheObject(key, userId);
    }


    public void updateHowtoOffline(Context context, HowTo peoplbrainObject, long user_id) {
        if (this.database == null) {
            this.database = new OfflineDatabase(context);
        }

        this.database.updateOfflineHowtoObject(peoplbrainObject, user_id);
    }

}
