/*
 * Keeps an on-device SQLite store for offline work: a queue of pending tasks, a cache of
 * serialized objects keyed by name and user, locally saved element references, metadata with
 * name/value pairs, and a per-user list of guides kept offline. Workers claim tasks in two steps:
 * an UPDATE first stamps a fresh lock token and date on every claimable row, then a SELECT reads
 * back the rows carrying that token, so each claim call returns only what it locked. Tasks then
 * get start, message and completion data through the update methods. Finished tasks are purged in
 * bulk whenever more than 200 have piled up at construction time. The offline list and cache
 * tables are joined on name and user, which is why offline rows are named from the class name and
 * guide id. onCreate builds the current schema directly, and onUpgrade reaches it through
 * cumulative version steps.
 */
package com.elvovik.peoplbrain.offline.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Metadata;
import com.elvovik.peoplbrain.offline.sql.model.CacheObject;
import com.elvovik.peoplbrain.offline.sql.model.LocalElement;
import com.elvovik.peoplbrain.offline.sql.model.OfflineObject;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Most readers check that a readable database is open before querying and return an empty list,
 * null or false otherwise. The write methods call getWritableDatabase directly and let its
 * exceptions propagate.
 */
public class OfflineDatabase extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     * Any new version needs a matching oldVersion step there and the same change in onCreate,
     * since fresh installs only run onCreate.
     */
    public static final int DB_VERSION = 11;

    /**
     * Primary key column name shared by every table created here and read back through
     * getColumnIndex(_ID).
     */
    public static final String _ID = "_id";

    /**
     * Column names for the task queue: locked_token and locked_date hold a claim, done marks a
     * finished task, and called_at is the integer that claimed tasks are ordered by when read
     * back.
     */
    public static final String TASKS_TABLE_NAME = "tasks";
    public static final String TASKS_TYPE = "type";
    public static final String TASKS_OBJECT_TYPE = "object_type";
    public static final String TASKS_PARENT_ID = "parent_id";
    public static final String TASKS_OBJECT_ID = "object_id";
    public static final String TASKS_MESSAGE = "message";
    public static final String TASKS_DONE = "done";
    public static final String TASKS_USER_ID = "user_id";
    public static final String TASKS_STARTED_AT = "started_at";
    public static final String TASKS_COMPLETED_AT = "completed_at";
    public static final String TASKS_LOCKED_TOKEN = "locked_token";
    public static final String TASKS_LOCKED_DATE = "locked_date";
    public static final String TASKS_FDA_REASON = "fda_reason";
    public static final String TASKS_FDA_SECONDARY_PASSWORD = "fda_secondary_password";
    public static final String TASKS_CALLED_AT = "called_at";

    /**
     * Metadata header rows; their name/value pairs live in metadata_value rows that point back
     * through metadata_id.
     */
    public static final String METADATA_TABLE_NAME = "metadata";
    public static final String METADATA_TYPE = "type";
    public static final String METADATA_LOCAL_ID = "local_id";

    public static final String METADATA_VALUES_TABLE_NAME = "metadata_value";
    public static final String METADATA_VALUES_NAME = "name";
    public static final String METADATA_VALUES_VALUE = "value";
    public static final String METADATA_VALUES_METADATA_ID = "metadata_id";

    /**
     * Per-user record of guides kept offline; its name column holds the same text as the matching
     * cache row's name, which the joins in getHowtosOffline and getHowtosOfflineCount depend on.
     */
    public static final String OFFLINE_TABLE_NAME = "offline";
    public static final String OFFLINE_ID_GUIDE = "id_guide";
    public static final String OFFLINE_NAME = "name";
    public static final String OFFLINE_ID_USER = "id_user";
    public static final String OFFLINE_ID_REVISION = "id_revision";
    public static final String OFFLINE_DOWNLOADED = "downloaded";

    /**
     * Passing DB_VERSION makes the helper compare it with the stored version on first open.
     * trimDoneTasks opens the writable database at once, so creating or upgrading the schema
     * happens during construction rather than at the first query.
     */
    public OfflineDatabase(Context context) {
        super(context, "offline.db", null, DB_VERSION);
        trimDoneTasks();
    }

    /**
     * Builds a claim token from the current epoch milliseconds, a dot, and the characters of
     * Math.random() after its fifth. The random part makes it unlikely that two claims started in
     * the same millisecond share a token, which matters because getTasksByLockedToken returns
     * every row carrying it.
     */
    private String generateLockToken() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis() + "." + String.valueOf(Math.random()).substring(5);
    }

    /**
     * Counts finished tasks and, only when there are more than 200, deletes every finished task
     * rather than just the surplus: with 201 done rows all 201 go, with 200 none do. Any failure
     * is printed and swallowed, so a problem with the tasks table does not stop the helper from
     * being built.
     */
    private void trimDoneTasks() {
        try {
            Cursor c = this.getWritableDatabase().rawQuery("select count(*) from "+TASKS_TABLE_NAME+" where "+TASKS_DONE+"=1", null);
            c.moveToFirst();
            int count = c.getInt(0);
            c.close();
            if(count> 200) {
                System.out.println("DATABASE OFFLINE : HAVE TO CLEAN DB ("+count+"/200)");
                this.getWritableDatabase().execSQL("DELETE FROM "+TASKS_TABLE_NAME+" WHERE "+TASKS_DONE+" = 1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a list into the body of an SQL IN list, quoting each item and doubling embedded single
     * quotes. For a, b'c the result is 'a' ,'b''c'. An empty list gives an empty string, and a
     * null item becomes the quoted text null because StringBuilder appends a null String as those
     * four letters. The objectsType and ids parameters below are spliced into IN (...) as written,
     * so they expect text in this form.
     */
    static public String getFilter(List<String> objects) {

        StringBuilder builder = new StringBuilder();

        int i = 0;
        for (String object: objects) {
            // The separator goes before every item but the first, so no trailing comma is left.
            if(i !=0) {
                builder.append(" ,");
            }

            builder.append("'").append(object == null ? null : object.replace("'", "''")).append("'");
            i++;
        }

        return builder.toString();
    }

    /**
     * Second half of a claim: reads back every task carrying the token just written by one of the
     * peoplbrainRaw methods, lowest called_at first. Returns an empty list when no database is
     * open or nothing was claimed.
     */
    List<PeoplbrainTask> getTasksByLockedToken(String lockedToken) {

        List<PeoplbrainTask> tasksList = new ArrayList<>();
        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            String query = "SELECT * FROM tasks WHERE locked_token = '"+lockedToken+"' ORDER BY called_at ASC;";
            tasksList = getList(tasksList, query);
        }

        return tasksList;
    }

    /**
     * Empties both metadata tables but keeps their schema; the values go too, so no metadata_value
     * row is left pointing at a removed header.
     */
    public void clearTableMetadatas() {
        getWritableDatabase().delete(METADATA_TABLE_NAME, null, null);
        getWritableDatabase().delete(METADATA_VALUES_TABLE_NAME, null, null);
    }

    /**
     * Deletes the rows of all six tables through the helper's own connection, leaving schema and
     * indexes in place.
     */
    public void clearTables() {
        getWritableDatabase().delete(METADATA_TABLE_NAME, null, null);
        getWritableDatabase().delete(METADATA_VALUES_TABLE_NAME, null, null);
        getWritableDatabase().delete(TASKS_TABLE_NAME, null, null);
        getWritableDatabase().delete("cache", null, null);
        getWritableDatabase().delete("local_element", null, null);
        getWritableDatabase().delete(OFFLINE_TABLE_NAME, null, null);
    }

    /**
     * Upgrade-time variant that works on the database handed to onUpgrade, because calling
     * getWritableDatabase inside onUpgrade makes SQLiteOpenHelper throw while the open is still in
     * progress. Besides emptying tables, it drops and recreates cache and offline, so both end up
     * with their user-scoped unique constraints, which ALTER TABLE cannot add.
     */
    public void clearTables(SQLiteDatabase db) {
        db.delete(METADATA_TABLE_NAME, null, null);
        db.delete(METADATA_VALUES_TABLE_NAME, null, null);
        db.delete(TASKS_TABLE_NAME, null, null);
        db.delete("cache", null, null);
        // DROP TABLE needs the table to exist, and cache is created by onCreate and present in
        // every older schema; the create below repeats the onCreate definition.
        db.execSQL("DROP TABLE cache");
        db.execSQL( "CREATE TABLE IF NOT EXISTS cache (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", name TEXT " +
                ", value BLOB" +
                ", id_revision INT" +
                ", user_id INT" +
                ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ",  CONSTRAINT cache_unique_constraint UNIQUE (name,user_id)" +
                " )"
        );
        db.delete("local_element", null, null);
        db.delete(OFFLINE_TABLE_NAME, null, null);
        // Dropping and recreating offline gives it the (id_guide, id_user) unique constraint that
        // makes setOfflineHowtoObject reject a second row for the same guide and user.
        db.execSQL("DROP TABLE "+OFFLINE_TABLE_NAME);
        db.execSQL( "CREATE TABLE IF NOT EXISTS " + OFFLINE_TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + OFFLINE_ID_GUIDE + " INTEGER" +
                ", " + OFFLINE_NAME + " TEXT" +
                ", " + OFFLINE_ID_USER + " INTEGER" +
                ", " + OFFLINE_ID_REVISION + " INTEGER" +
                ", " + OFFLINE_DOWNLOADED + " BOOLEAN DEFAULT 0" +
                ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ", updated_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ",  CONSTRAINT offline_unique_constraint UNIQUE (" + OFFLINE_ID_GUIDE + "," + OFFLINE_ID_USER + ")" +
                " )"
        );
    }

    /**
     * After close, the helper reopens the database on the next getReadableDatabase or
     * getWritableDatabase call, so later queries through this object still work.
     */
    public void closeSQLiteDataBase() {
        System.out.println("OfflineDatabase : close SQL BDD");
        close();
    }

    /**
     * Removes one task by primary key; the result is true only when a row was deleted, so an
     * unknown id gives false.
     */
    public boolean deleteTask(int taskId) {
        String whereClause = _ID + "=" + taskId;
        System.out.println("OfflineDatabase : delete task " + taskId);
        return getWritableDatabase().delete(TASKS_TABLE_NAME, whereClause, null) > 0;
    }

    /**
     * Deletes tasks by object id, narrowed by each further argument that is not null; a null
     * argument drops that condition rather than matching NULL. For 42, null, X, null, 7 the clause
     * is object_id = ? AND object_type = ? AND user_id = ? with arguments 42, X and 7. The result
     * is true when at least one row was deleted.
     */
    public boolean deleteTask(String objectId, String uploadTaskType, String objectType, String parentId, String userId) {

        String where = TASKS_OBJECT_ID + " = ?";
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add(String.valueOf(objectId));
        if(uploadTaskType != null) {
            where += " AND " + TASKS_TYPE + " = ?";
            whereArgs.add(uploadTaskType);
        }
        if(objectType != null) {
            where += " AND " + TASKS_OBJECT_TYPE + " = ?";
            whereArgs.add(objectType);
        }
        if(parentId != null) {
            where += " AND " + TASKS_PARENT_ID + " = ?";
            whereArgs.add(parentId);
        }
        if(userId != null) {
            where += " AND " + TASKS_USER_ID + " = ?";
            whereArgs.add(userId);
        }

        // The array keeps the arguments in the order their placeholders were appended above.
        return getWritableDatabase().delete(TASKS_TABLE_NAME, where, whereArgs.toArray(new String[0])) > 0;
    }

    /**
     * Runs a statement through rawQuery, whose cursor only executes the SQL once it is stepped.
     * moveToFirst forces that step; without it, an UPDATE passed here would never reach the
     * database. The claim methods send their UPDATEs through here.
     */
    public void executeSqlRequest(String sql) {

        Cursor c = getWritableDatabase().rawQuery(sql, null);
        if (c != null) {
            c.moveToFirst();
            c.close();
        }
    }

    /**
     * Looks up the cache row for a name and user; the unique (name, user_id) constraint allows at
     * most one. Returns null when none is found or no database is open. The value is the raw
     * serialized bytes written by setCacheObject.
     */
    public CacheObject getCacheObjectByName(String name, long userId) {

        System.out.println("OfflineDatabase : Get Cached Object : " + name);
        CacheObject cachedObject = null;
        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            String query = "SELECT * FROM cache WHERE name = ? "
                    + " AND user_id = ?";
            Cursor c = getReadableDatabase().rawQuery(query, new String[]{name, ""+userId});
            if (c != null) {
                if (c.moveToFirst()) {
                    cachedObject = new CacheObject();

                    cachedObject.setId(c.getInt(c.getColumnIndex(_ID)));
                    cachedObject.setName(c.getString(c.getColumnIndex("name")));
                    cachedObject.setValue(c.getBlob(c.getColumnIndex("value")));
                    cachedObject.setIdRevision(c.getInt(c.getColumnIndex("id_revision")));
                    cachedObject.setIdUser(c.getInt(c.getColumnIndex("user_id")));
                    cachedObject.setCreatedAt(c.getString(c.getColumnIndex("created_at")));
                }
                c.close();
            }
        }

        return cachedObject;
    }

    /**
     * Pages through the user's offline guides joined with their cache rows, newest offline entry
     * first. page is 1-based: page 3 with limit 10 gives LIMIT 10 OFFSET 20. Only guides that have
     * both an offline row and a cache row with the same name and user appear.
     */
    public List<CacheObject> getHowtosOffline(long userId, int page, int limit) {

        List<CacheObject> offlinesCacheObjects = new ArrayList<>();
        String query = "SELECT * FROM " +
                "cache as c INNER JOIN " +
                OFFLINE_TABLE_NAME + " as of " +
                " ON c.name == of." + OFFLINE_NAME + " AND c.user_id == of." + OFFLINE_ID_USER
                + " WHERE " + OFFLINE_ID_USER + " == " + userId
                + " ORDER BY of.created_at DESC "
                + " LIMIT " + limit
                + " OFFSET " + limit * (page - 1);

        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            Cursor c = getReadableDatabase().rawQuery(query, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {

                        CacheObject cachedObject = new CacheObject();

                        cachedObject.setId(c.getInt(c.getColumnIndex(_ID)));
                        cachedObject.setName(c.getString(c.getColumnIndex("name")));
                        cachedObject.setValue(c.getBlob(c.getColumnIndex("value")));
                        cachedObject.setIdRevision(c.getInt(c.getColumnIndex("id_revision")));
                        cachedObject.setCreatedAt(c.getString(c.getColumnIndex("created_at")));

                        offlinesCacheObjects.add(cachedObject);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        return offlinesCacheObjects;
    }

    /**
     * Counts the same join as getHowtosOffline without paging, so callers can work out how many
     * pages exist; gives 0 when nothing matches or no database is open.
     */
    public int getHowtosOfflineCount(long userId) {

        int count = 0;
        String query = "SELECT COUNT(c." + _ID + ") FROM " +
                "cache as c INNER JOIN " +
                OFFLINE_TABLE_NAME + " as of " +
                " ON c.name == of." + OFFLINE_NAME + " AND c.user_id == of." + OFFLINE_ID_USER
                + " WHERE " + OFFLINE_ID_USER + " == " + userId;

        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            Cursor c = getReadableDatabase().rawQuery(query, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
                c.close();
            }
        }

        return count;
    }

    /**
     * Returns every offline row of one user in table order, mapping the 0/1 downloaded column to a
     * boolean.
     */
    public List<OfflineObject> getHowtosOfflineObject(long userId) {

        List<OfflineObject> offlinesObjects = new ArrayList<>();
        String query = "SELECT * FROM " +
                OFFLINE_TABLE_NAME
                + " WHERE " + OFFLINE_ID_USER + " == " + userId;

        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            Cursor c = getReadableDatabase().rawQuery(query, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {

                        OfflineObject offlineObject = new OfflineObject();

                        offlineObject.setId(c.getInt(c.getColumnIndex(_ID)));
                        offlineObject.setIdGuide(c.getLong(c.getColumnIndex(OFFLINE_ID_GUIDE)));
                        offlineObject.setName(c.getString(c.getColumnIndex(OFFLINE_NAME)));
                        offlineObject.setIdUser(c.getLong(c.getColumnIndex(OFFLINE_ID_USER)));
                        offlineObject.setIdRevision(c.getLong(c.getColumnIndex(OFFLINE_ID_REVISION)));
                        offlineObject.setDownloaded(c.getInt(c.getColumnIndex(OFFLINE_DOWNLOADED)) == 1);
                        offlineObject.setCreatedAt(c.getString(c.getColumnIndex("created_at")));
                        offlineObject.setUpdatedAt(c.getString(c.getColumnIndex("updated_at")));

                        offlinesObjects.add(offlineObject);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        return offlinesObjects;
    }

    /**
     * Picks the user's offline row with the greatest updated_at. When there is none, or no
     * database is open, it returns a new empty OfflineObject rather than null, so callers must
     * inspect its fields instead of testing for null.
     */
    public OfflineObject getLastUpdatedHowtoOffline(long userId) {

        OfflineObject offlineObject = new OfflineObject();
        String query = "SELECT * FROM " + OFFLINE_TABLE_NAME
                + " WHERE " + OFFLINE_ID_USER + " == " + userId
                + " ORDER BY updated_at DESC";

        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            Cursor c = getReadableDatabase().rawQuery(query, null);
            if (c != null) {
                if (c.moveToFirst()) {

                    offlineObject.setId(c.getInt(c.getColumnIndex(_ID)));
                    offlineObject.setIdGuide(c.getLong(c.getColumnIndex(OFFLINE_ID_GUIDE)));
                    offlineObject.setName(c.getString(c.getColumnIndex(OFFLINE_NAME)));
                    offlineObject.setIdUser(c.getLong(c.getColumnIndex(OFFLINE_ID_USER)));
                    offlineObject.setIdRevision(c.getLong(c.getColumnIndex(OFFLINE_ID_REVISION)));
                    offlineObject.setDownloaded(c.getInt(c.getColumnIndex(OFFLINE_DOWNLOADED)) == 1);
                    offlineObject.setCreatedAt(c.getString(c.getColumnIndex("created_at")));
                    offlineObject.setUpdatedAt(c.getString(c.getColumnIndex("updated_at")));
                }
                c.close();
            }
        }

        return offlineObject;
    }

    /**
     * Runs a task SELECT and appends one PeoplbrainTask per row to the list passed in, which it
     * also returns. The query must return every task column, as SELECT * on tasks does, since each
     * field is looked up by column name. It does not check that the database is open itself; the
     * callers in this class do that first.
     */
    public List<PeoplbrainTask> getList(List<PeoplbrainTask> tasksList, String query) {

        Cursor c = getReadableDatabase().rawQuery(query, null);
        if (c != null) {
            if (c.moveToFirst()) {
                PeoplbrainTask elem;

                do {
                    elem = new PeoplbrainTask();

                    elem.setId(c.getInt(c.getColumnIndex(_ID)));
                    elem.setType(c.getInt(c.getColumnIndex(TASKS_TYPE)));
                    elem.setObjectType(c.getString(c.getColumnIndex(TASKS_OBJECT_TYPE)));
                    elem.setObjectId(c.getInt(c.getColumnIndex(TASKS_OBJECT_ID)));
                    elem.setStartedAt(c.getString(c.getColumnIndex(TASKS_STARTED_AT)));
                    elem.setCreatedAt(c.getString(c.getColumnIndex("created_at")));
                    elem.setCompletedAt(c.getString(c.getColumnIndex(TASKS_COMPLETED_AT)));
                    elem.setCalledAt(c.getLong(c.getColumnIndex(TASKS_CALLED_AT)));
                    // done is stored as 0 or 1; any other value reads as false.
                    elem.setDone(c.getInt(c.getColumnIndex(TASKS_DONE)) == 1);
                    elem.setMessage(c.getString(c.getColumnIndex(TASKS_MESSAGE)));
                    elem.setParentId(c.getLong(c.getColumnIndex(TASKS_PARENT_ID)));
                    elem.setUserId(c.getLong(c.getColumnIndex(TASKS_USER_ID)));
                    elem.setFdaReason(c.getString(c.getColumnIndex(TASKS_FDA_REASON)));
                    elem.setFdaSecondaryPassword(c.getString(c.getColumnIndex(TASKS_FDA_SECONDARY_PASSWORD)));

                    tasksList.add(elem);
                } while (c.moveToNext());
            }
            c.close();
        }

        return tasksList;
    }

    /**
     * Lists the user's cache rows whose name starts with type and ends in at least one character
     * followed by tmp, since in LIKE % matches any run and _ any single character. With type Note,
     * Note5_tmp and Note5xtmp both match, while Notetmp does not.
     */
    public List<CacheObject> getListLocalCacheObjectByKey(String type, long userId) {

        List<CacheObject> objectsList = new ArrayList<>();

        System.out.println("OfflineDatabase : Get Object : " + type);

        String query = "SELECT " +
                "* FROM cache WHERE name LIKE ? "
                + " AND user_id = " + userId;
        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            Cursor c = getReadableDatabase().rawQuery(query, new String[]{type + "%_tmp"});
            if (c != null) {
                if (c.moveToFirst()) {
                    CacheObject elem;

                    do {
                        elem = new CacheObject();

                        elem.setId(c.getInt(c.getColumnIndex(_ID)));
                        elem.setName(c.getString(c.getColumnIndex("name")));
                        elem.setValue(c.getBlob(c.getColumnIndex("value")));
                        elem.setIdRevision(c.getInt(c.getColumnIndex("id_revision")));
                        elem.setIdUser(c.getInt(c.getColumnIndex("user_id")));
                        elem.setCreatedAt(c.getString(c.getColumnIndex("created_at")));

                        objectsList.add(elem);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        return objectsList;
    }

    /**
     * Read-only listing of queued tasks under one parent: not done and never locked. It claims
     * nothing, so tasks returned here can still be taken by peoplbrainRawQueryByParentId. Unlike
     * the claim filter in getLockedRequest, it leaves out tasks whose lock has expired or that
     * carry a message.
     */
    public List<PeoplbrainTask> getListTaskToWork(long parentId) {

        Log.i("List tasks to work ", "Id Parent : " + parentId + " BEGIN");
        List<PeoplbrainTask> tasksList = new ArrayList<>();
        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            String query = "SELECT " +
                    "* FROM " + TASKS_TABLE_NAME + " WHERE " + TASKS_PARENT_ID + " = " + parentId + " AND " + TASKS_DONE + " = 0 "
                    + " AND " + TASKS_LOCKED_TOKEN + " IS NULL";
            tasksList = getList(tasksList, query);
        }

        return tasksList;
    }

    /**
     * The same read-only listing, filtered by object types; parentId 0 means any parent and a
     * negative userId means any user. objectsType is spliced into IN (...) unchanged, so it must
     * already be a quoted list such as getFilter builds. For 'A', 0, 7 the filter is object_type
     * IN ('A') AND done = 0 AND user_id = 7 AND locked_token IS NULL.
     */
    public List<PeoplbrainTask> getListTaskToWork(String objectsType, long parentId, long userId) {

        List<PeoplbrainTask> tasksList = new ArrayList<>();

        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            String query = "SELECT " +
                    "* FROM " + TASKS_TABLE_NAME + " WHERE " + TASKS_OBJECT_TYPE + " IN (" + objectsType + ") AND " + TASKS_DONE + " = 0 ";

            if (parentId != 0) {
                query += " AND " + TASKS_PARENT_ID + " = " + parentId;
            }

            if (userId >= 0) {
                query += " AND " + TASKS_USER_ID + " = " + userId;
            }
            query += " AND " + TASKS_LOCKED_TOKEN + " IS NULL";

            tasksList = getList(tasksList, query);
        }

        return tasksList;
    }

    /**
     * Finds the first local element with the given reference, also matching reference_element when
     * it is not null. The argument array follows the placeholder order: two arguments when
     * reference_element is used, one otherwise. Returns null when nothing matches or no database
     * is open.
     */
    public LocalElement getLocalElement(String referenceElement, String reference) {

        LocalElement localElement = null;

        String query = "SELECT * FROM local_element WHERE ";

        String[] elements;

        if (referenceElement != null) {
            query += "reference_element = ? AND ";
            elements = new String[]{referenceElement, reference};
        } else {
            elements = new String[]{reference};
        }
        query += "reference = ?";
        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            Cursor c = getReadableDatabase().rawQuery(query, elements);
            if (c != null) {
                if (c.moveToFirst()) {
                    localElement = new LocalElement();
                    localElement.setId(c.getInt(c.getColumnIndex(_ID)));
                    localElement.setReferenceElement(c.getString(c.getColumnIndex("reference_element")));
                    localElement.setUrl(c.getString(c.getColumnIndex("url")));
                    localElement.setIdGuide(c.getLong(c.getColumnIndex("id_guide")));
                    localElement.setReference(c.getString(c.getColumnIndex("reference")));
                    localElement.setCreatedAt(c.getString(c.getColumnIndex("created_at")));
                }
                c.close();
            }
        }

        return localElement;
    }

    /**
     * WHERE fragment, wrapped in parentheses so it can be ANDed onto a claim UPDATE, that selects
     * undone tasks a new claim may take. These are tasks never locked, tasks with a message set,
     * and tasks whose lock date is more than an hour old. locked_date is written with
     * datetime('now') and compared with datetime('now','-1 hours'), both UTC text, so a task
     * locked at 10:00 becomes claimable again just after 11:00.
     */
    public String getLockedRequest () {
        return "(" + "( " + TASKS_DONE + " = 0 AND " + TASKS_LOCKED_TOKEN + " IS NULL ) "
                    + " OR ( " + TASKS_DONE + " = 0 AND (" + TASKS_MESSAGE + " IS NOT NULL OR " + TASKS_MESSAGE + " != '' ) ) "
                    + " OR ( " + TASKS_DONE + " = 0 AND " + TASKS_LOCKED_TOKEN + " IS NOT NULL AND " + TASKS_LOCKED_DATE + " < datetime('now','-1 hours'))" +")";
    }

    /**
     * Loads every metadata of one type with its values. The left join yields one row per value,
     * ordered by metadata id, so the loop folds consecutive rows with the same metadata_id into
     * one Metadata whose map goes from name to value. For rows (1,a), (1,b), (2,c), it fills
     * metadata 1 with a and b. At the third row it sees id 2, adds metadata 1 to the list and
     * starts metadata 2, which is added when the last row is reached.
     */
    public ArrayList<Metadata> getMetadataList(String type) {

        ArrayList<Metadata> metadatas = new ArrayList<>();

        System.out.println("OfflineDatabase : Get metadata : " + type);

        String query = "SELECT * FROM " +
                METADATA_TABLE_NAME + " as m " +
                " LEFT JOIN " +
                METADATA_VALUES_TABLE_NAME + " as mv " +
                " ON m." + _ID + " == mv." + METADATA_VALUES_METADATA_ID +
                " WHERE m." + METADATA_TYPE + " = ? ORDER BY m." + _ID + ", mv." + METADATA_VALUES_NAME + " DESC";

        Log.i("Request", query);
        if(getReadableDatabase() != null && getReadableDatabase().isOpen()) {
            Cursor c = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(type)});
            if (c != null) {
                if (c.moveToFirst()) {
                    Metadata elem = null;
                    HashMap<String, String> values;

                    do {
                        // A change in metadata_id closes the current group; the id compared is the
                        // value row's metadata_id, which is also what setId stores below.
                        if (elem != null && (c.getLong(c.getColumnIndex(METADATA_VALUES_METADATA_ID)) != elem.getId())) {
                            metadatas.add(elem);
                            elem = null;
                        }
                        if (elem == null) {
                            elem = new Metadata();

                            elem.setId(c.getLong(c.getColumnIndex(METADATA_VALUES_METADATA_ID)));
                            elem.setLocalId(c.getLong(c.getColumnIndex(METADATA_LOCAL_ID)));
                            elem.setType(c.getString(c.getColumnIndex(METADATA_TYPE)));

                            values = new HashMap<>();
                        } else {
                            values = elem.getValues();
                        }
                        if (values != null) {
                            // A name seen twice for the same metadata keeps the value from the
                            // later row.
                            values.put(c.getString(c.getColumnIndex(METADATA_VALUES_NAME)), c.getString(c.getColumnIndex(METADATA_VALUES_VALUE)));
                            elem.setValues(values);
                        }

                        // The final group has no following row to close it, so it is added on the
                        // last row.
                        if (c.isLast()) {
                            metadatas.add(elem);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        return metadatas;
    }

    /**
     * Same folding as getMetadataList, restricted to metadata that own a value with name filterKey
     * and value filterValue. The join on mv2 only filters, while mv still returns all of that
     * metadata's values, so the matching pair and the others all land in the map. Columns are
     * listed explicitly, so each row carries a single metadata_id, local_id, type, name and value.
     */
    public ArrayList<Metadata> getMetadataListFilterByMetadataValue(String type, String filterKey, String filterValue) {

        ArrayList<Metadata> metadatas = new ArrayList<>();

        System.out.println("OfflineDatabase : Get metadata : " + type);

        String query = "SELECT mv." + METADATA_VALUES_METADATA_ID + ", m." + METADATA_LOCAL_ID + ", m." + METADATA_TYPE + ", mv." + METADATA_VALUES_NAME + ", mv." + METADATA_VALUES_VALUE
                + "  FROM " +
                METADATA_TABLE_NAME + " as m " +
                " LEFT JOIN " +
                METADATA_VALUES_TABLE_NAME + " as mv " +
                " ON m." + _ID + " == mv." + METADATA_VALUES_METADATA_ID +
                " LEFT JOIN " +
                METADATA_VALUES_TABLE_NAME + " as mv2 " +
                " ON m." + _ID + " == mv2." + METADATA_VALUES_METADATA_ID +
                " WHERE m." + METADATA_TYPE + " = ? AND mv2." +
                METADATA_VALUES_NAME + " == ? AND mv2." +
                METADATA_VALUES_VALUE + " == ?" +
                " ORDER BY m." + _ID + ", mv." + METADATA_VALUES_NAME + " DESC";

        Log.i("Request", query);
        if(getReadableDatabase() != null && getReadableDatabase().isOpen()) {
            Cursor c = getReadableDatabase().rawQuery(query,
                    new String[]{String.valueOf(type), String.valueOf(filterKey), String.valueOf(filterValue)});
            if (c != null) {
                if (c.moveToFirst()) {
                    Metadata elem = null;
                    HashMap<String, String> values;

                    do {
                        if (elem != null && (c.getLong(c.getColumnIndex(METADATA_VALUES_METADATA_ID)) != elem.getId())) {
                            metadatas.add(elem);
                            elem = null;
                        }
                        if (elem == null) {
                            elem = new Metadata();

                            elem.setId(c.getLong(c.getColumnIndex(METADATA_VALUES_METADATA_ID)));
                            elem.setLocalId(c.getLong(c.getColumnIndex(METADATA_LOCAL_ID)));
                            elem.setType(c.getString(c.getColumnIndex(METADATA_TYPE)));

                            values = new HashMap<>();
                        } else {
                            values = elem.getValues();
                        }
                        if (values != null) {
                            values.put(c.getString(c.getColumnIndex(METADATA_VALUES_NAME)), c.getString(c.getColumnIndex(METADATA_VALUES_VALUE)));
                            elem.setValues(values);
                        }

                        if (c.isLast()) {
                            metadatas.add(0, elem);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        return metadatas;
    }

    /**
     * True when an unfinished task with the same object type, task type, object id and user is
     * already queued, so callers can avoid queuing it twice. Finished tasks are ignored, so a
     * completed task does not block a new one.
     */
    public boolean hasAlreadyADownloadTask(String objectType, int uploadTaskType, Long objectId, Long userId) {
        boolean alreadyExists = false;
        if(getReadableDatabase() != null && getReadableDatabase().isOpen()) {
            Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(" + _ID + ") "
                            + " FROM " + TASKS_TABLE_NAME
                            + " WHERE " + TASKS_OBJECT_TYPE + " = ? "
                            + " AND " + TASKS_TYPE + " = ?"
                            + " AND " + TASKS_OBJECT_ID + " = ?"
                            + " AND " + TASKS_USER_ID + " = ?"
                            + " AND " + TASKS_DONE + " = 0",
                    new String[]{objectType, uploadTaskType + "", objectId + "", userId + ""});
            if (c != null) {
                if (c.moveToFirst()) {
                    alreadyExists = c.getInt(0) > 0;
                }
                c.close();
            }
        }
        return alreadyExists;
    }

    /**
     * Existence check on the (name, user_id) key; setCacheObject uses it to choose between UPDATE
     * and INSERT.
     */
    public boolean hasCacheObjectByName(String cacheObjectName, long userId) {

        boolean isExist = false;
        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(" + _ID + ") FROM cache WHERE name = ? "
                    + " AND user_id = ?", new String[]{cacheObjectName, ""+ userId});
            if (c != null) {
                if (c.moveToFirst()) {
                    isExist = c.getInt(0) > 0;
                }
                c.close();
            }
        }

        System.out.println("OfflineDatabase : Object " + cacheObjectName + " " + (isExist ? "Exists !" : "Does not exists !"));
        return isExist;
    }

    /**
     * Like hasCacheObjectByName, but id_revision must also equal revisionId. A row inserted by
     * setCacheObject has no revision until updateCompletedObject sets one, so before that it
     * matches no revision.
     */
    public boolean hasCacheObjectByNameAndRevision(String cacheObjectName, long userId, long revisionId) {

        boolean isExist = false;
        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(" + _ID + ") FROM cache WHERE name = ? "
                    + " AND user_id = ?"
                    + " AND id_revision = ?", new String[]{cacheObjectName, ""+ userId, ""+ revisionId});
            if (c != null) {
                if (c.moveToFirst()) {
                    isExist = c.getInt(0) > 0;
                }
                c.close();
            }
        }

        System.out.println("OfflineDatabase : Object " + cacheObjectName + " " + (isExist ? "Exists !" : "Does not exists !"));
        return isExist;
    }

    /**
     * Matches name as a substring through LIKE with % on both sides, not as an exact name, and
     * SQLite's LIKE ignores ASCII case.
     */
    public boolean hasHowtoOffline(String name, long userId) {

        boolean isExist = false;
        String query = "SELECT COUNT(" + _ID + ") FROM " + OFFLINE_TABLE_NAME + " WHERE " + OFFLINE_NAME + " LIKE ? "
                + " AND " + OFFLINE_ID_USER + " = " + userId;

        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            Cursor c = getReadableDatabase().rawQuery(query, new String[]{"%" + name + "%"});
            if (c != null) {
                if (c.moveToFirst()) {
                    isExist = c.getInt(0) > 0;
                }
                c.close();
            }
        }

        System.out.println("OfflineDatabase : Object " + name + " " + (isExist ? "Exists !" : "Does not exists !"));
        return isExist;
    }

    /**
     * True only when the number of the user's offline rows whose guide id is in ids equals
     * nbHowto. For ids 3,5,8 and nbHowto 3 with rows for 3 and 5 only, the count is 2 and the
     * result is false. The (id_guide, id_user) unique constraint lets each guide count at most
     * once.
     */
    public boolean hasHowtosOffline(String ids, int nbHowto, long userId) {

        boolean isExist = false;
        String query = "SELECT COUNT(" + _ID + ") FROM " + OFFLINE_TABLE_NAME + " WHERE " + OFFLINE_ID_GUIDE + " IN (" + ids + ") "
                + " AND " + OFFLINE_ID_USER + " = " + userId;

        if(getReadableDatabase() != null && getReadableDatabase().isOpen())
        {
            Cursor c = getReadableDatabase().rawQuery(query, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    isExist = (c.getInt(0) == nbHowto);
                }
                c.close();
            }
        }

        System.out.println("OfflineDatabase : Object (" + ids + ") " + (isExist ? "Exists !" : "Does not exists !"));
        return isExist;
    }

    /**
     * Inserts a local element row and returns its new row id, or -1 when SQLiteDatabase.insert
     * fails; it does not check for an existing row first.
     */
    public long insertLocalElement(String referenceElement, String url, int idGuide, String reference) {

        ContentValues localElementValues = new ContentValues();
        localElementValues.put("url", url);
        localElementValues.put("reference_element", referenceElement);
        localElementValues.put("id_guide", idGuide);
        localElementValues.put("reference", reference);

        return getWritableDatabase().insert("local_element", null, localElementValues);
    }

    /**
     * Writes the caller's id as the primary key, so the metadataId later passed to
     * insertMetadataValue can refer to it. An id already in use makes the insert fail and return
     * -1.
     */
    public long insertMetadata(int id, String type, Long localId) {

        ContentValues metadataValues = new ContentValues();
        metadataValues.put(_ID, id);
        metadataValues.put(METADATA_LOCAL_ID, localId);
        metadataValues.put(METADATA_TYPE, type);

        return getWritableDatabase().insert(METADATA_TABLE_NAME, null, metadataValues);
    }

    /**
     * Adds one name/value pair under the metadata with id metadataId; getMetadataList groups the
     * pairs back by that id.
     */
    public long insertMetadataValue(long metadataId, String name, String value) {

        ContentValues metadataValues = new ContentValues();
        metadataValues.put(METADATA_VALUES_VALUE, value);
        metadataValues.put(METADATA_VALUES_NAME, name);
        metadataValues.put(METADATA_VALUES_METADATA_ID, metadataId);

        return getWritableDatabase().insert(METADATA_VALUES_TABLE_NAME, null, metadataValues);
    }

    /**
     * Overload for tasks without the fda fields, which are stored as NULL.
     */
    public long insertPeoplbrainTask(int type, String objectType, String objectId, long parentId, long userId, long calledAt) {
        return insertPeoplbrainTask(type, objectType, objectId, parentId, userId, calledAt, null, null);
    }

    /**
     * Queues a task. done defaults to 0 and the lock columns stay NULL, so the new row is
     * claimable at once. objectId is text going into an INTEGER column, where SQLite's type
     * affinity stores numeric text as an integer. Returns the new row id, or -1 on failure.
     */
    public long insertPeoplbrainTask(int type, String objectType, String objectId, long parentId, long userId, long calledAt, String fdaReason, String fdaSecondaryPassword) {

        ContentValues elemValues = new ContentValues();
        elemValues.put(TASKS_TYPE, type);
        elemValues.put(TASKS_OBJECT_TYPE, objectType);
        elemValues.put(TASKS_OBJECT_ID, objectId);
        elemValues.put(TASKS_PARENT_ID, parentId);
        elemValues.put(TASKS_USER_ID, userId);
        elemValues.put(TASKS_CALLED_AT, calledAt);
        elemValues.put(TASKS_FDA_REASON, fdaReason);
        elemValues.put(TASKS_FDA_SECONDARY_PASSWORD, fdaSecondaryPassword);
        System.out.println("OfflineDatabase : INSERT SQL Object type " + objectType + " ID : " + objectId);
        return getWritableDatabase().insert(TASKS_TABLE_NAME, null, elemValues);
    }

    /**
     * True when the user has an offline row for this guide, whether or not it is downloaded;
     * howTo.getId() must not be null, since toString is called on it.
     */
    public boolean isHowtoOffline(HowTo howTo, long userId) {

        boolean isExist = false;
        if(getReadableDatabase() != null && getReadableDatabase().isOpen()) {
            Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(" + _ID + ") "
                            + " FROM " + OFFLINE_TABLE_NAME
                            + " WHERE " + OFFLINE_ID_GUIDE + " = ? "
                            + " AND " + OFFLINE_ID_USER + " = ?",
                    new String[]{howTo.getId().toString(), userId + ""});
            if (c != null) {
                if (c.moveToFirst()) {
                    isExist = c.getInt(0) > 0;
                }
                c.close();
            }
        }
        return isExist;
    }

    /**
     * Reads the downloaded flag of the user's offline row for the guide. The result is false when
     * no row exists, so a missing row and an undownloaded one look the same.
     */
    public boolean isHowtoOfflineDownloaded(HowTo howTo, long userId) {

        boolean isDownloaded = false;
        if(getReadableDatabase() != null && getReadableDatabase().isOpen()) {
            Cursor c = getReadableDatabase().rawQuery("SELECT " + OFFLINE_DOWNLOADED
                            + " FROM " + OFFLINE_TABLE_NAME
                            + " WHERE " + OFFLINE_ID_GUIDE + " = ? "
                            + " AND " + OFFLINE_ID_USER + " = ?",
                    new String[]{howTo.getId().toString(), userId + ""});
            if (c != null) {
                if (c.moveToFirst()) {
                    isDownloaded = (c.getInt(c.getColumnIndex(OFFLINE_DOWNLOADED)) == 1);
                }
                c.close();
            }
        }
        return isDownloaded;
    }

    /**
     * Sets the downloaded flag, which ContentValues stores as 1 or 0. The result is true only if a
     * matching (guide, user) row was updated; no row is created.
     */
    public boolean offlineObjectDownloaded(HowTo howTo, long userId, boolean downloaded) {

        ContentValues values = new ContentValues();
        values.put(OFFLINE_DOWNLOADED, downloaded);
        System.out.println("OfflineDatabase : offlineObjectDownloaded " + howTo.getId() + " for user " + userId);
        return getWritableDatabase().update(OfflineDatabase.OFFLINE_TABLE_NAME, values, OFFLINE_ID_GUIDE + " = " + howTo.getId() + " AND " + OFFLINE_ID_USER + " = " + userId, null) > 0;
    }

    /**
     * Builds the current schema in one pass for a new database; it must stay in step with the
     * cumulative steps in onUpgrade, since a fresh install never runs them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        System.out.println("OfflineDatabase : Creating database... ");

        db.execSQL( "CREATE TABLE IF NOT EXISTS " + TASKS_TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + TASKS_TYPE + " INTEGER" +
                ", " + TASKS_OBJECT_TYPE + " TEXT" +
                ", " + TASKS_OBJECT_ID + " INTEGER" +
                ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ", " + TASKS_STARTED_AT + " DATETIME" +
                ", " + TASKS_COMPLETED_AT + " DATETIME" +
                ", " + TASKS_CALLED_AT + " INTEGER" +
                ", " + TASKS_DONE + " BOOLEAN DEFAULT 0" +
                ", " + TASKS_MESSAGE + " TEXT," +
                TASKS_PARENT_ID + " INTEGER DEFAULT 0," +
                TASKS_USER_ID + " INTEGER DEFAULT 0," +
                TASKS_LOCKED_TOKEN + " TEXT," +
                TASKS_LOCKED_DATE + " DATETIME," +
                TASKS_FDA_REASON + " TEXT," +
                TASKS_FDA_SECONDARY_PASSWORD + " TEXT" +
                ") "
        );
        // Composite index for task lookups by type, object type, done, parent and user; done_idx
        // backs the count in trimDoneTasks, and locked_idx backs the token and lock-date checks of
        // the claims.
        db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`ttdpu_idx` ON " + TASKS_TABLE_NAME + "(" + TASKS_TYPE + "," + TASKS_OBJECT_TYPE + "," + TASKS_DONE + "," + TASKS_PARENT_ID + "," + TASKS_USER_ID + ")" );
        db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`done_idx` ON " + TASKS_TABLE_NAME + "(" + TASKS_DONE + ")" );
        db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`locked_idx` ON " + TASKS_TABLE_NAME + "(" + TASKS_LOCKED_TOKEN + "," + TASKS_LOCKED_DATE + ")" );

        //Cache DB
        db.execSQL( "CREATE TABLE IF NOT EXISTS cache (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", name TEXT " +
                ", value BLOB" +
                ", id_revision INT" +
                ", user_id INT" +
                ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ",  CONSTRAINT cache_unique_constraint UNIQUE (name,user_id)" +
                " )"
        );

        //LocalElementDB
        db.execSQL( "CREATE TABLE IF NOT EXISTS local_element (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", reference_element TEXT" +
                ", url TEXT" +
                ", id_guide INTEGER" +
                ", reference TEXT" +
                ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ") "
        );
        // Covers the reference_element and reference lookup in getLocalElement.
        db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`ref_idx` ON local_element(reference_element,reference)" );

        //MetadataDB
        db.execSQL( "CREATE TABLE IF NOT EXISTS " + METADATA_TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + METADATA_LOCAL_ID + " INTEGER" +
                ", " + METADATA_TYPE + " TEXT" +
                ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ", updated_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ") "
        );
        // Index on local_id and type; getMetadataList filters metadata by type.
        db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`it_idx` ON " + METADATA_TABLE_NAME + "(" + METADATA_LOCAL_ID + "," + METADATA_TYPE + ")" );

        //MetadataValuesDB
        db.execSQL( "CREATE TABLE IF NOT EXISTS " + METADATA_VALUES_TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + METADATA_VALUES_NAME + " TEXT" +
                ", " + METADATA_VALUES_VALUE + " TEXT" +
                ", " + METADATA_VALUES_METADATA_ID + " INTEGER" +
                ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ", updated_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ", FOREIGN KEY(" + METADATA_VALUES_METADATA_ID + ") REFERENCES " + METADATA_TABLE_NAME + "(" + _ID + ") " +
                ") "
        );
        db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`nv_idx` ON " + METADATA_VALUES_TABLE_NAME + "(" + METADATA_VALUES_NAME + "," + METADATA_VALUES_VALUE + ")" );
        // m_idx backs the metadata_id join used by both metadata readers; nv_idx serves the
        // name/value filter on mv2.
        db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`m_idx` ON " + METADATA_VALUES_TABLE_NAME + "(" + METADATA_VALUES_METADATA_ID + ")" );


        db.execSQL( "CREATE TABLE IF NOT EXISTS " + OFFLINE_TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + OFFLINE_ID_GUIDE + " INTEGER" +
                ", " + OFFLINE_NAME + " TEXT" +
                ", " + OFFLINE_ID_USER + " INTEGER" +
                ", " + OFFLINE_ID_REVISION + " INTEGER" +
                ", " + OFFLINE_DOWNLOADED + " BOOLEAN DEFAULT 0" +
                ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ", updated_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ",  CONSTRAINT offline_unique_constraint UNIQUE (" + OFFLINE_ID_GUIDE + "," + OFFLINE_ID_USER + ")" +
                " )"
        );
        // The unique constraint above already blocks duplicate (guide, user) rows; this index
        // covers the other offline columns the queries filter on.
        db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`offline_idx` ON " + OFFLINE_TABLE_NAME + "(" + OFFLINE_ID_GUIDE + "," + OFFLINE_NAME + "," + OFFLINE_ID_USER + "," + OFFLINE_ID_REVISION + "," + OFFLINE_DOWNLOADED + ")" );
        System.out.println("OfflineDatabase : Database Created ");
    }

    /**
     * The default SQLiteOpenHelper behaviour, kept by the super call, throws an SQLiteException on
     * a downgrade, so an older build cannot open a newer database file.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
        System.out.println("OfflineDatabase : onDowngrade");
    }

    /**
     * Steps are cumulative and ordered: each if applies one version's change, and an upgrade runs
     * every step above oldVersion. From version 7 the steps for 8, 9, 10 and 11 run in that order;
     * from version 1 all of them run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        System.out.println("OfflineDatabase : onUpgrade");

        if (oldVersion < 2) {
            // Existing tasks get user_id 0, the same default onCreate gives new rows.
            db.execSQL("ALTER TABLE " + TASKS_TABLE_NAME + " ADD COLUMN " + TASKS_USER_ID + " INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE cache ADD COLUMN id_revision INT;");
        }

        if (oldVersion < 3) {
            //LocalElementDB
            db.execSQL( "CREATE TABLE IF NOT EXISTS local_element (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ", reference_element TEXT" +
                    ", url TEXT" +
                    ", id_guide INTEGER" +
                    ", reference TEXT" +
                    ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ") "
            );
        }

        if (oldVersion < 4) {
            //MetadataDB
            db.execSQL( "CREATE TABLE IF NOT EXISTS " + METADATA_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ", " + METADATA_LOCAL_ID + " INTEGER" +
                    ", " + METADATA_TYPE + " TEXT" +
                    ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ", updated_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ") "
            );
            //MetadataValuesDB
            db.execSQL("CREATE TABLE IF NOT EXISTS " + METADATA_VALUES_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ", " + METADATA_VALUES_NAME + " TEXT" +
                    ", " + METADATA_VALUES_VALUE + " TEXT" +
                    ", " + METADATA_VALUES_METADATA_ID + " INTEGER" +
                    ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ", updated_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ", FOREIGN KEY(" + METADATA_VALUES_METADATA_ID + ") REFERENCES " + METADATA_TABLE_NAME + "(" + _ID + ") " +
                    ") "
            );
        }


        if (oldVersion < 5) {
            // Recreates the indexes onCreate builds for tasks, local_element and both metadata
            // tables; IF NOT EXISTS keeps this harmless where they already exist.
            db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`ttdpu_idx` ON " + TASKS_TABLE_NAME + "(" + TASKS_TYPE + "," + TASKS_OBJECT_TYPE + "," + TASKS_DONE + "," + TASKS_PARENT_ID + "," + TASKS_USER_ID + ")" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`done_idx` ON " + TASKS_TABLE_NAME + "(" + TASKS_DONE + ")" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`ref_idx` ON local_element(reference_element,reference)" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`it_idx` ON " + METADATA_TABLE_NAME + "(" + METADATA_LOCAL_ID + "," + METADATA_TYPE + ")" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`nv_idx` ON " + METADATA_VALUES_TABLE_NAME + "(" + METADATA_VALUES_NAME + "," + METADATA_VALUES_VALUE + ")" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`m_idx` ON " + METADATA_VALUES_TABLE_NAME + "(" + METADATA_VALUES_METADATA_ID + ")" );
        }

        if (oldVersion < 6) {
            //OfflineDB
            db.execSQL( "CREATE TABLE IF NOT EXISTS " + OFFLINE_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ", " + OFFLINE_ID_GUIDE + " INTEGER" +
                    ", " + OFFLINE_NAME + " TEXT" +
                    ", " + OFFLINE_ID_USER + " INTEGER" +
                    ", " + OFFLINE_ID_REVISION + " INTEGER" +
                    ", " + OFFLINE_DOWNLOADED + " BOOLEAN DEFAULT 0" +
                    ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ", updated_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ",  CONSTRAINT offline_unique_constraint UNIQUE (" + OFFLINE_ID_GUIDE + "," + OFFLINE_ID_USER + ")" +
                    " )"
            );
            db.execSQL( "CREATE INDEX IF NOT EXISTS "  + "`offline_idx` ON " + OFFLINE_TABLE_NAME + "(" + OFFLINE_ID_GUIDE + "," + OFFLINE_NAME + "," + OFFLINE_ID_USER + "," + OFFLINE_ID_REVISION + "," + OFFLINE_DOWNLOADED + ")" );
        }

        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE " + TASKS_TABLE_NAME + " ADD COLUMN " + TASKS_LOCKED_TOKEN + " TEXT");
            db.execSQL("ALTER TABLE " + TASKS_TABLE_NAME + " ADD COLUMN " + TASKS_LOCKED_DATE + " DATETIME");
            db.execSQL("CREATE INDEX IF NOT EXISTS "  + "`locked_idx` ON " + TASKS_TABLE_NAME + "(" + TASKS_LOCKED_TOKEN + "," + TASKS_LOCKED_DATE + ")" );
        }

        // Adds user_id to cache, then clearTables(db) wipes the data and rebuilds cache and
        // offline with their current definitions, so data stored before version 8 is not carried
        // over.
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE cache ADD COLUMN user_id INT;");

            clearTables(db);
        }

        // Recreates offline from scratch. The DROP needs the table to exist, which the version 6
        // step or the clearTables call ensures for any oldVersion below 9.
        if (oldVersion < 9) {
            db.execSQL("DROP TABLE " + OFFLINE_TABLE_NAME);
            db.execSQL( "CREATE TABLE IF NOT EXISTS " + OFFLINE_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ", " + OFFLINE_ID_GUIDE + " INTEGER" +
                    ", " + OFFLINE_NAME + " TEXT" +
                    ", " + OFFLINE_ID_USER + " INTEGER" +
                    ", " + OFFLINE_ID_REVISION + " INTEGER" +
                    ", " + OFFLINE_DOWNLOADED + " BOOLEAN DEFAULT 0" +
                    ", created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ", updated_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ",  CONSTRAINT offline_unique_constraint UNIQUE (" + OFFLINE_ID_GUIDE + "," + OFFLINE_ID_USER + ")" +
                    " )"
            );
        }

        if (oldVersion < 10) {
            // Existing tasks get a NULL called_at, which getList reads as 0.
            db.execSQL("ALTER TABLE " + TASKS_TABLE_NAME + " ADD COLUMN " + TASKS_CALLED_AT + " INTEGER");
        }

        if (oldVersion < 11) {
            // Columns that insertPeoplbrainTask fills and getList reads; older rows keep NULL in
            // both.
            db.execSQL("ALTER TABLE " + TASKS_TABLE_NAME + " ADD COLUMN " + TASKS_FDA_REASON + " TEXT");
            db.execSQL("ALTER TABLE " + TASKS_TABLE_NAME + " ADD COLUMN " + TASKS_FDA_SECONDARY_PASSWORD + " TEXT");
        }
    }

    /**
     * Claims one task by id. The UPDATE stamps a fresh token and the current time only if the task
     * is undone and passes getLockedRequest, and the SELECT then returns the rows with that token.
     * The result holds one task when the claim succeeded. It is empty when the task is done,
     * missing, or locked less than an hour ago without a message.
     */
    public List<PeoplbrainTask> peoplbrainRawQuery(long taskId) {

        String lockToken = generateLockToken();
        String rawQueryUpdate = "UPDATE " + TASKS_TABLE_NAME
                + " SET " + TASKS_LOCKED_TOKEN + " = '" + lockToken +"', " + TASKS_LOCKED_DATE + " = datetime('now') "
                + " WHERE " + _ID + " = " + taskId + " AND " + TASKS_DONE + " = 0 ";

        // Updating before reading means a concurrent caller's UPDATE sees this row already locked
        // and, under getLockedRequest, skips it.
        executeSqlRequest(rawQueryUpdate + " AND " + getLockedRequest());

        return getTasksByLockedToken(lockToken);
    }

    /**
     * Claims every claimable task under one parent with a single UPDATE and returns them ordered
     * by called_at.
     */
    public List<PeoplbrainTask> peoplbrainRawQueryByParentId(long parentId) {

        String lockToken = generateLockToken();
        String rawQueryUpdate = "UPDATE " + TASKS_TABLE_NAME
                + " SET " + TASKS_LOCKED_TOKEN + " = '" + lockToken +"', " + TASKS_LOCKED_DATE + " = datetime('now') "
                + " WHERE " + TASKS_PARENT_ID + " = " + parentId + " AND " + TASKS_DONE + " = 0 ";

        executeSqlRequest(rawQueryUpdate + " AND " + getLockedRequest());

        return getTasksByLockedToken(lockToken);
    }

    /**
     * Claiming counterpart of getListTaskToWork(String, long, long) with the same filters:
     * parentId 0 means any parent and a negative userId means any user. Through getLockedRequest
     * it also takes expired or message-carrying tasks, which that reader leaves out.
     */
    public List<PeoplbrainTask> peoplbrainRawsQuery(String objectsType, long parentId, long userId) {


        String lockToken = generateLockToken();
        String rawQueryUpdate = "UPDATE " + TASKS_TABLE_NAME
                + " SET " + TASKS_LOCKED_TOKEN + " = '" + lockToken +"', " + TASKS_LOCKED_DATE + " = datetime('now') "
                + " WHERE " + TASKS_OBJECT_TYPE + " IN (" + objectsType + ") AND " + TASKS_DONE + " = 0 ";

        if (parentId != 0) {
            rawQueryUpdate += " AND " + TASKS_PARENT_ID + " = " + parentId;
        }

        if (userId >= 0) {
            rawQueryUpdate += " AND " + TASKS_USER_ID + " = " + userId;
        }

        executeSqlRequest(rawQueryUpdate + " AND " + getLockedRequest());

        return getTasksByLockedToken(lockToken);
    }

    /**
     * Keeps only the listed guides for one user: every offline row of that user whose guide id is
     * not in ids is deleted. With ids 3,5 and rows 3, 5 and 8, row 8 goes. Returns the number of
     * rows removed; cache rows are untouched.
     */
    public int removeOfflineHowtos(String ids, long userId) {

        String where = OFFLINE_ID_GUIDE + " NOT IN (" + ids + ")"
                + "  AND " + OFFLINE_ID_USER + " = " + userId;

        return getWritableDatabase().delete(OFFLINE_TABLE_NAME, where, null);
    }

    /**
     * Serializes the object with Java serialization and stores the bytes under (name, userId),
     * updating the existing row or inserting a new one. Returns false instead of throwing when
     * anything fails, such as an object that is not Serializable or a null object, whose getClass
     * call throws first. An update rewrites only value, so the row keeps its id_revision and
     * created_at.
     */
    public boolean setCacheObject(String name, Object object, long userId) {

        try {
            System.out.println("OfflineDatabase : Set " + name + " type : " + object.getClass().getSimpleName());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream ous = new ObjectOutputStream(out);
            ous.writeObject(object);
            // flush pushes buffered bytes into out before toByteArray reads them below.
            ous.flush();

            if (hasCacheObjectByName(name, userId)) {
                getWritableDatabase().execSQL("UPDATE cache SET value = ? WHERE name  =  ? "
                        + " AND user_id = ?", new Object[]{out.toByteArray(), name, ""+ userId});
            } else {
                getWritableDatabase().execSQL("INSERT INTO cache (name, value, user_id) VALUES (?,?,?)", new Object[]{name, out.toByteArray(), ""+ userId});
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
            return false;
        }
    }

    /**
     * Adds the guide to the user's offline list, naming the row after the class and guide id, such
     * as HowTo/12, the same text the cache row needs for the joins in getHowtosOffline. A null
     * revision is stored as an empty string, and created_at and updated_at take the guide's
     * timestamps instead of the column defaults. A second row for the same guide and user breaks
     * the unique constraint, so insert returns -1; updateOfflineHowtoObject handles that case.
     */
    public long setOfflineHowtoObject(HowTo howto, long userId) {

        ContentValues values = new ContentValues();
        values.put(OFFLINE_ID_GUIDE, howto.getId());
        values.put(OFFLINE_NAME, HowTo.class.getSimpleName() + "/" + howto.getId());
        values.put(OFFLINE_ID_USER, userId);
        values.put(OFFLINE_ID_REVISION, howto.getRevisionId() != null ? howto.getRevisionId().toString() : "");
        values.put("created_at", howto.getCreatedAtTimestamp().toString());
        values.put("updated_at", howto.getUpdatedAtTimestamp().toString());

        return getWritableDatabase().insert(OFFLINE_TABLE_NAME, null, values);
    }

    /**
     * Deletes the user's cache row for the name; as with executeSqlRequest, the cursor has to be
     * stepped for the DELETE to run.
     */
    public void unsetCacheObject(String name, long userId) {

        System.out.println("OfflineDatabase : Removing " + name);
        Cursor cursor = getWritableDatabase().rawQuery("DELETE FROM cache WHERE name = ?"
                + " AND user_id = ?", new String[]{name, ""+ userId});
        if (cursor != null) {
            cursor.moveToFirst();
            cursor.close();
        }
    }

    /**
     * reference is used as a LIKE pattern, so % and _ in it act as wildcards, while the guide id
     * must match exactly.
     */
    public void unsetLocalObject(int idGuide, String reference) {

        System.out.println("OfflineDatabase : Removing " + idGuide + " / " + reference);
        Cursor cursor = getWritableDatabase().rawQuery("DELETE FROM local_element WHERE id_guide = ? AND reference LIKE ?", new String[]{String.valueOf(idGuide), reference});
        if (cursor != null) {
            cursor.moveToFirst();
            cursor.close();
        }
    }

    /**
     * Exact name match, unlike the substring match in hasHowtoOffline; the cursor is stepped so
     * the DELETE runs.
     */
    public void unsetOfflineHowtoObject(String name, long userId) {

        Cursor cursor = getWritableDatabase().rawQuery("DELETE FROM " + OFFLINE_TABLE_NAME + " WHERE " + OFFLINE_NAME + " = ? and " + OFFLINE_ID_USER + " = ?", new String[]{name, userId+""});
        if (cursor != null) {
            cursor.moveToFirst();
            cursor.close();
        }
    }

    /**
     * Marks a task finished and records the date. Done tasks drop out of every listing and claim
     * query and count toward the purge in trimDoneTasks.
     */
    public boolean updateCompletedAt(int id, String date) {
        ContentValues values = new ContentValues();
        values.put(TASKS_COMPLETED_AT, date);
        values.put(TASKS_DONE, true);
        System.out.println("OfflineDatabase : task " + id + " Completed at : " + date);
        return getWritableDatabase().update(TASKS_TABLE_NAME, values, _ID + "=" + id, null) > 0;
    }

    /**
     * Records a HowTo's revision on its cache row so hasCacheObjectByNameAndRevision can match it;
     * for any other object nothing is written and false is returned.
     */
    public boolean updateCompletedObject(String cacheObjectName, Object object, long userId) {

        boolean res = false;
        if (object instanceof HowTo) {
            ContentValues values = new ContentValues();
            HowTo howto = (HowTo) object;
            values.put("id_revision", howto.getRevisionId());
            System.out.println("OfflineDatabase : Cache " + cacheObjectName + " Completed Revision Id : " + howto.getRevisionId());
            res = getWritableDatabase().update("cache", values, "name = ? AND user_id = " + userId, new String[]{String.valueOf(cacheObjectName)}) > 0;
        }
        return res;
    }

    /**
     * Changes url and reference_element on rows matched by guide id and exact reference. Although
     * the return type is long, the value is the number of rows updated, 0 when none match.
     */
    public long updateLocalElement(String referenceElement, String url, int idGuide, String reference) {

        ContentValues localElementValues = new ContentValues();
        localElementValues.put("url", url);
        localElementValues.put("reference_element", referenceElement);

        return getWritableDatabase().update("local_element", localElementValues, "id_guide = ? AND reference = ?", new String[]{String.valueOf(idGuide), reference});
    }

    /**
     * Stores a message on a task; an undone task with a message passes getLockedRequest even while
     * locked, so the next claim can take it again.
     */
    public boolean updateMessage(int id, String message) {

        ContentValues values = new ContentValues();
        values.put(TASKS_MESSAGE, message);
        System.out.println("OfflineDatabase : task " + id + " Message : " + message);
        return getWritableDatabase().update(TASKS_TABLE_NAME, values, _ID + "=" + id, null) > 0;
    }

    /**
     * Rewrites the user's offline row for the guide with the same values setOfflineHowtoObject
     * inserts, and returns the number of rows changed, 0 when the row does not exist.
     */
    public long updateOfflineHowtoObject(HowTo howto, long userId) {

        System.out.println("OfflineDatabase : updateOfflineHowtoObject " + howto.getId() + " for user " + userId);

        ContentValues values = new ContentValues();
        values.put(OFFLINE_ID_GUIDE, howto.getId());
        values.put(OFFLINE_NAME, HowTo.class.getSimpleName() + "/" + howto.getId());
        values.put(OFFLINE_ID_USER, userId);
        values.put(OFFLINE_ID_REVISION, howto.getRevisionId() != null ? howto.getRevisionId().toString() : "");
        values.put("created_at", howto.getCreatedAtTimestamp().toString());
        values.put("updated_at", howto.getUpdatedAtTimestamp().toString());

        return getWritableDatabase().update(OFFLINE_TABLE_NAME, values, OFFLINE_ID_GUIDE + " = " + howto.getId() + " AND " + OFFLINE_ID_USER + " = " + userId, null);
    }

    /**
     * Records when work on a task began; it leaves the lock and done columns untouched.
     */
    public boolean updateStartedAt(int id, String date) {

        ContentValues values = new ContentValues();
        values.put(TASKS_STARTED_AT, date);
        System.out.println("OfflineDatabase : task " + id + " Started at : " + date);
        return getWritableDatabase().update(TASKS_TABLE_NAME, values, _ID + "=" + id, null) > 0;
    }

    /**
     * Three action codes, each carrying an int that can be read through value or getValue.
     */
    public enum ActionType {
        NONE (-1),
        DOWNLOAD (0),
        UPLOAD (1);

        public final int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }
}
