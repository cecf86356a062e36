/*
 * Runs a group search in the background and reports its progress through local broadcasts. Each
 * incoming intent first triggers a launched broadcast. Its extras then update the query, session
 * and limit fields, and a new GroupService is built from the client session. Only the find action
 * goes on to build a search request. The request carries the current user, the limit and the
 * query, plus a neighbour filter when the stored preference is set, and its outcome is broadcast
 * either as a result collection with the query echoed back or as an error holding the exception.
 * The fields persist between intents on the same instance, so a value left out of an intent keeps
 * its earlier one.
 */
package com.elvovik.peoplbrain.editor.libraries.suggestion;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.bean.GroupSearch;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.common.PeoplbrainSearchRequest;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.elvovik.peoplbrain.service.GroupService;

public class GroupIntentService extends IntentErrorHandlerService {
    /**
     * Value expected under EXTRA_ACTION; any other action value leaves the intent without a
     * search.
     */
    public static final String ACTION_FIND = "action.find";
    public static final String EXTRA_ACTION = "extra.group.action";
    public static final String EXTRA_LIMIT = "extra.group.limit";
    public static final String EXTRA_QUERY = "extra.group.query";
    public static final String EXTRA_SESSION = "extra.group.session";
    /**
     * Action names of the three broadcasts; receivers such as GroupSuggestion filter on these
     * exact strings.
     */
    public static final String ACTION_GROUP_ERROR = "ACTION.GROUP.ERROR";
    public static final String ACTION_GROUP_FIND = "ACTION.GROUP.GET";
    public static final String ACTION_GROUP_LAUNCHED = "ACTION.GROUP.LAUNCHED";
    public static final String EXTRA_GROUP_OBJECT = "EXTRA.GROUP.OBJECT";
    public  static final String SERVICE_NAME = "GroupIntentService";
    private final IBinder binder = new LocalBinder();
    /**
     * Page size sent with each search; it stays 20 until an intent supplies EXTRA_LIMIT, and then
     * keeps that value for later intents on this instance.
     */
    private int limit = 20;
    private String query;
    private String session;
    /**
     * Rebuilt for every intent with extras in handleIntent, so findGroups relies on handleIntent
     * having set it first.
     */
    private GroupService groupService;

    public GroupIntentService() {
        super(SERVICE_NAME);
    }

    public GroupIntentService(String name) {
        super(name);
    }




    private void findGroups() {
        try {
            // The builder chain fixes the user, the limit and whatever query the latest intent
            // set, which is null if no intent has carried one yet.
            PeoplbrainSearchRequest<Group, GroupSearch> call = this.groupService.find().setUserSession(PeoplbrainUserSession.getInstance().getUser(this)).setLimit(this.limit).setQuery(this.query);
            // The neighbour filter is attached only when the preference is true, so a false value
            // sends no search object at all rather than one with neighbour set to false.
            if (PeoplbrainSharedPreferences.getBoolean(getApplicationContext(), "group_neighbour")) {
                GroupSearch search = new GroupSearch();
                search.setNeighbour(PeoplbrainSharedPreferences.getBoolean(getApplicationContext(), "group_neighbour"));
                call.setSearch(search);
            }
            // execute returns the collection directly, and it goes straight into the result
            // broadcast.
            broadcastResults(call.setCallbackParameterContext(this).execute());
        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            broadcastError(e);
        } catch (Exception e2) {
            e2.printStackTrace();
            System.out.println("ERROR : " + e2.getMessage());
            broadcastError(e2);
        }
    }

    /**
     * Binder returned by onBind; it adds no methods of its own.
     */
    private class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The parent's handling runs first, then the launched broadcast goes out before any
        // search, so a listening screen such as GroupSuggestion shows its progress bar before
        // results or errors arrive.
        super.onHandleIntent(intent);
        broadcastLaunched();
        handleIntent(intent);
    }

    private void broadcastLaunched() {
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction(ACTION_GROUP_LAUNCHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
    }

    private void broadcastError(Exception e) {
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction(ACTION_GROUP_ERROR);
        // The exception travels as a serializable extra under a key with no public constant;
        // GroupSuggestion's error handler only hides the progress and does not read it.
        broadCastIntent.putExtra("EXTRA.GROUP.ERRORS", e);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
    }

    private void broadcastResults(PeoplbrainCollection<Group> groupCollection) {
        Log.i(SERVICE_NAME, "find");
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction(ACTION_GROUP_FIND);
        broadCastIntent.putExtra(EXTRA_GROUP_OBJECT, groupCollection);
        // The query is echoed back so the receiver can offer it as the first suggestion alongside
        // the results.
        broadCastIntent.putExtra(EXTRA_QUERY, this.query);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
    }

    private void handleIntent(Intent intent) {
        System.out.println("GroupIntentService : starting..." + this);
        // An intent without extras does nothing beyond the launched broadcast already sent.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey(EXTRA_QUERY)) {
                this.query = intent.getExtras().getString(EXTRA_QUERY);
            }
            if (intent.getExtras().containsKey(EXTRA_SESSION)) {
                this.session = intent.getStringExtra(EXTRA_SESSION);
            }
            if (intent.getExtras().containsKey(EXTRA_LIMIT)) {
                // getIntExtra falls back to the current limit when the stored value is missing or
                // not an int.
                this.limit = intent.getIntExtra(EXTRA_LIMIT, this.limit);
            }
            // The service is rebuilt before the action check, so even an intent without a known
            // action replaces it.
            this.groupService = new GroupService(PeoplbrainClientSession.getInstance().getClient(this));
            if (intent.getExtras().containsKey(EXTRA_ACTION)) {
                String action = intent.getExtras().getString(EXTRA_ACTION);
                if (ACTION_FIND.equals(action)) {
                    Log.i(SERVICE_NAME, "ACTION_FIND");
                    findGroups();
                }
            }
        }
    }
}
