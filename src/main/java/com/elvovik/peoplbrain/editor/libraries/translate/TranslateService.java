/*
 * Starts a server-side translation, polls it until done and fetches the result, broadcasting each
 * stage locally. After the inherited handling and a launch broadcast, handleCommand copies extras
 * into fields and dispatches on EXTRA_ACTION. action.translate runs translate, then updateStatus,
 * then pollStatus, then fetchTranslation, all on the same thread. action.status enters at
 * updateStatus, and action.get only fetches. The translation field is the state these steps share:
 * each server call replaces it with the newest model, and the next call takes its id and howto
 * from it. A bound client reads that field through TranslateBinder and getTranslation.
 */
package com.elvovik.peoplbrain.editor.libraries.translate;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Param;
import com.elvovik.peoplbrain.model.PeoplbrainTranslationModel;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.LanguageService;

public class TranslateService extends IntentErrorHandlerService {

    public static final String EXTRA_TRANSLATION = "extra.translate.translation";
    public static final String ACTION_TRANSLATION_GET = "ACTION.TRANSLATION.GET";
    /**
     * Sent once after every status call, including the one that finds the task done.
     */
    public static final String ACTION_TRANSLATION_STATUS = "ACTION.TRANSLATION.UPDATED";
    /**
     * Sent once when the translate request returns, before the first status call.
     */
    public static final String ACTION_TRANSLATION_TRANSLATE = "ACTION.TRANSLATION.STARTED";
    //*************************
    // NOTIFICATION TRANSLATION OBJECT //
    //*************************
    public static final String EXTRA_TRANSLATION_OBJECT = "TranslateService.Extra.TRANSLATION_TASK_ID";
    public static final String EXTRA_TRANSLATION_ERRORS = "TranslateService.Extra.TRANSLATION_ERRORS";
    //*************************
    // NOTIFICATION ACTION //
    //*************************
    public static final String ACTION_TRANSLATION_ERROR = "ACTION.TRANSLATION.ERROR";
    public static final String ACTION_TRANSLATION_LAUNCHED = "ACTION.TRANSLATION.LAUNCHED";
    public static final String SERVICE_NAME = "TranslateService";
    public static final String EXTRA_SESSION = "extra.translate.session";
    public static final String EXTRA_QUERY = "extra.translate.query";
    public static final String EXTRA_ACTION = "extra.translate.action";
    public static final String EXTRA_TARGET = "extra.translate.target";
    public static final String ACTION_TRANSLATE = "action.translate";
    public static final String EXTRA_SOURCE = "extra.translate.source";
    /**
     * Long forwarded to the translate call; later calls take howto from the returned model instead
     * of this extra.
     */
    public static final String EXTRA_HOWTO = "extra.translate.howto";
    private final IBinder binder = new TranslateBinder();
    /**
     * Unlike the query in TagService, these fields are never cleared, so an intent that omits an
     * extra reuses the value from an earlier intent (howto starts at 0, the others at null).
     */
    private String source;
    private String session;
    private String[] queries;
    private String[] targets;
    private long howto;
    private LanguageService languageService;
    /**
     * Must be non-null before updateStatus or fetchTranslation runs, either from translate() or
     * from EXTRA_TRANSLATION. Otherwise getId throws inside their try blocks and the failure goes
     * out as an error broadcast.
     */
    private PeoplbrainTranslationModel translation;


    public TranslateService() {
        super(SERVICE_NAME);
    }

    public TranslateService(String s) {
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
     * One translate intent covers the whole lifecycle: this call blocks through every poll and the
     * final fetch before onHandleIntent returns.
     */
    private void translate() {
        try {
            translation =
                    languageService
                            .translate()
                            .setQuery(queries)
                            .setParam(new Param(source, targets))
                            .setHowto(howto)
                            .setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                            .setCallbackParameterContext(this)
                            .execute();
            sendTranslationStarted(translation);
            updateStatus();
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
        System.out.println("TranslateService : starting..." + this);
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();

        // SOURCE
        if (extras.containsKey(EXTRA_SOURCE)) {
            source = extras.getString(EXTRA_SOURCE);
        }

        // HOWTO
        if (extras.containsKey(EXTRA_HOWTO)) {
            howto = extras.getLong(EXTRA_HOWTO);
        }

        // QUERY
        if (extras.containsKey(EXTRA_QUERY)) {
            // The stored value has to be a String array, because the cast fails for any other
            // serializable type.
            queries = (String[]) extras.getSerializable(EXTRA_QUERY);
        }

        // TARGET
        if (extras.containsKey(EXTRA_TARGET)) {
            targets = (String[]) extras.getSerializable(EXTRA_TARGET);
        }

        // SESSION
        if (extras.containsKey(EXTRA_SESSION)) {
            session = intent.getStringExtra(EXTRA_SESSION);
        }

        // TRANSLATION
        if (extras.containsKey(EXTRA_TRANSLATION)) {
            // Supplies an existing translation so action.status or action.get can continue a task
            // started by an earlier intent.
            translation = (PeoplbrainTranslationModel) intent.getSerializableExtra(EXTRA_TRANSLATION);
        }

        languageService = new LanguageService(PeoplbrainClientSession.getInstance().getClient(this));

        // No containsKey check is needed, because a missing key yields null and the null test
        // below skips dispatch.
        String action = extras.getString(EXTRA_ACTION);
        if (action != null) {
            switch (action) {
                case ACTION_TRANSLATE:
                    Log.i(SERVICE_NAME, "ACTION_TRANSLATE");
                    translate();
                    break;

                // Status and get actions are matched on literal strings that have no public
                // constants.
                case "action.status":
                    Log.i(SERVICE_NAME, "ACTION_STATUS");
                    updateStatus();
                    break;

                case "action.get":
                    Log.i(SERVICE_NAME, "ACTION_GET");
                    fetchTranslation();
                    break;
            }
        }
    }


    private void sendTranslationStarted(PeoplbrainTranslationModel translationModel) {
        Log.i(SERVICE_NAME, "sendTranslationTranslate");
        Intent intent = new Intent();
        intent.setAction(ACTION_TRANSLATION_TRANSLATE);
        intent.putExtra(EXTRA_TRANSLATION_OBJECT, translationModel);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendError(Exception e) {
        Intent intent = new Intent();
        intent.setAction(ACTION_TRANSLATION_ERROR);
        intent.putExtra(EXTRA_TRANSLATION_ERRORS, e);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Replaces the shared model with the latest status and broadcasts it, then lets pollStatus
     * decide what happens next. Every polling round nests one more updateStatus call inside the
     * previous one.
     */
    private void updateStatus() {
        try {
            translation =
                    languageService
                            .status()
                            .setId(translation.getId())
                            .setHowto(translation.getHowto())
                            .setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                            .setCallbackParameterContext(this)
                            .execute();
            sendTranslationStatus(translation);
            pollStatus();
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

    private void sendTranslationStatus(PeoplbrainTranslationModel translationModel) {
        Log.i(SERVICE_NAME, "sendTranslationStatus");
        Intent intent = new Intent();
        intent.setAction(ACTION_TRANSLATION_STATUS);
        intent.putExtra(EXTRA_TRANSLATION_OBJECT, translationModel);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void pollStatus() {
        // Any status value other than TRANSLATE_TASK_DONE waits and asks again. For example, if
        // the task reports done on the third status call, there are two 10 000 ms sleeps (about 20
        // s) and then a single fetch.
        if (translation.getCurrentStatus() != PeoplbrainTranslationModel.CurrentStatus.TRANSLATE_TASK_DONE.getValue()) {
            // Waits on the worker thread, which stays alive only while onHandleIntent runs.
            SystemClock.sleep(10000);
            updateStatus();
        } else {
            // The result is fetched only once the status reports done, so ACTION_TRANSLATION_GET
            // follows the last status broadcast.
            fetchTranslation();
        }
    }

    /**
     * Returns the model stored by the most recent request, or null if no request has stored one
     * and none was passed in.
     */
    public PeoplbrainTranslationModel getTranslation() {
        return translation;
    }

    private void sendTranslationGet(PeoplbrainTranslationModel translationModel) {
        Log.i(SERVICE_NAME, "sendTranslationGet");
        Intent intent = new Intent();
        intent.setAction(ACTION_TRANSLATION_GET);
        intent.putExtra(EXTRA_TRANSLATION_OBJECT, translationModel);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void fetchTranslation() {
        try {
            // Uses the id and howto from the last status model, or from EXTRA_TRANSLATION when
            // called directly through action.get.
            translation =
                    languageService
                            .get()
                            .setId(translation.getId())
                            .setHowto(translation.getHowto())
                            .setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                            .setCallbackParameterContext(this)
                            .execute();
            sendTranslationGet(translation);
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

    /**
     * Called before handleCommand checks the intent, so even a null intent produces this
     * broadcast.
     */
    private void sendLaunched() {
        Intent intent = new Intent();
        intent.setAction(ACTION_TRANSLATION_LAUNCHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Gives a bound component the running service itself, so it can call getTranslation while
     * polling goes on.
     */
    public class TranslateBinder extends Binder {
        public TranslateService getInstance() {
            return TranslateService.this;
        }
    }
}
