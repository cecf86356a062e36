/*
 * Looks up tags matching a text query through the backend client and hands the resulting
 * collection to local listeners. onHandleIntent runs the inherited handling and the launch
 * broadcast, then calls handleCommand. handleCommand stores the query in a field, builds a
 * TagsService from the shared client session and, for action.find only, calls performFind, which
 * reads that field. Because of that field, handleCommand must set the query before performFind
 * runs on the same instance.
 */
package com.elvovik.peoplbrain.editor.libraries.tag;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Tag;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.TagsService;

/**
 * Handles one intent at a time. Each run first announces the launch, then runs the action named in
 * EXTRA_ACTION and reports the outcome through LocalBroadcastManager.getInstance(this).
 */
public class TagService extends IntentErrorHandlerService {

    /**
     * Action of the success broadcast that receivers filter on; it is not the request-side value
     * ACTION_FIND, which travels inside EXTRA_ACTION.
     */
    public static final String ACTION_TAGS_FIND = "ACTION.TAGS.GET";

    //*************************
    // SESSION                 //
    //*************************
    public static final String EXTRA_SESSION = "extra.tags.session";

    //*************************
    // NOTIFICATION ACTION //
    //*************************
    public static final String ACTION_TAGS_LAUNCHED = "ACTION.TAGS.LAUNCHED";
    public static final String ACTION_TAGS_ERROR = "ACTION.TAGS.ERROR";

    public static final String SERVICE_NAME = "TagService";
    /**
     * Key whose value selects the operation; ACTION_FIND is the only value handled, and any other
     * value produces just the launch broadcast.
     */
    public static final String EXTRA_ACTION = "extra.tags.action";
    public static final String EXTRA_QUERY = "extra.tags.query";
    /**
     * Key for the found collection; the error broadcast uses the separate literal key
     * "EXTRA.TAGS.ERRORS" for the exception.
     */
    public static final String EXTRA_TAGS_OBJECT = "EXTRA.TAGS.OBJECT";
    public static final String ACTION_FIND = "action.find";
    private final IBinder binder = new TagBinder();
    private String session;
    /**
     * Written by handleCommand and read by performFind and sendTags, so it carries the request's
     * query across those calls.
     */
    private String query;
    private TagsService tagsService;


    public TagService() {
        super(SERVICE_NAME);
    }

    public TagService(String s) {
        super(s);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        sendLaunched();
        handleCommand(intent);
    }

    /**
     * Runs the search synchronously on the handling thread. Every exception becomes an
     * ACTION_TAGS_ERROR broadcast, so nothing propagates to onHandleIntent.
     */
    private void performFind() {
        try {
            PeoplbrainCollection<Tag> collection =
                    tagsService
                            .find()
                            .setQuery(query)
                            .setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                            .setCallbackParameterContext(this)
                            .execute();
            sendTags(collection);

        } catch (PeoplbrainException e) {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
            sendError(e);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR : " + e.getMessage());
            sendError(e);
        }
    }

    private void handleCommand(Intent intent) {
        System.out.println("TagService : starting..." + this);
        // The launch broadcast has already gone out here, so a missing intent or missing extras
        // leaves receivers with LAUNCHED and no result or error.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();

        // QUERY
        if (extras.containsKey(EXTRA_QUERY)) {
            query = extras.getString(EXTRA_QUERY);
        } else {
            // Cleared when absent so a query left from an earlier intent on this instance is not
            // searched again.
            query = null;
        }

        // SESSION
        if (extras.containsKey(EXTRA_SESSION)) {
            session = intent.getStringExtra(EXTRA_SESSION);
        }

        // Built fresh for every intent, so each search uses the client held by the client session
        // at that moment.
        tagsService = new TagsService(PeoplbrainClientSession.getInstance().getClient(this));

        if (extras.containsKey(EXTRA_ACTION)) {
            String action = extras.getString(EXTRA_ACTION);
            if (action != null) {
                switch (action) {
                    case ACTION_FIND:
                        Log.i(SERVICE_NAME, "ACTION_FIND");
                        performFind();
                        break;

                }
            }
        }
    }

    private void sendTags(PeoplbrainCollection<Tag> collection) {
        Log.i(SERVICE_NAME, "sendTags");
        Intent intent = new Intent();
        intent.setAction(ACTION_TAGS_FIND);
        intent.putExtra(EXTRA_TAGS_OBJECT, collection);
        // Echoes the query with the result so a receiver can match the collection to the request
        // that produced it.
        intent.putExtra(EXTRA_QUERY, query);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendError(Exception e) {
        Intent intent = new Intent();
        intent.setAction(ACTION_TAGS_ERROR);
        intent.putExtra("EXTRA.TAGS.ERRORS", e);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendLaunched() {
        Intent intent = new Intent();
        intent.setAction(ACTION_TAGS_LAUNCHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private class TagBinder extends Binder {
    }
}
