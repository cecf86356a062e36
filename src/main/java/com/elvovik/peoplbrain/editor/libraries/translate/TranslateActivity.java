/*
 * Runs a screen where the user picks a source language, target languages and, in how-to mode,
 * which kinds of how-to text to translate, then hands the job to TranslateService and returns its
 * outcome to the caller. onCreate loads its state from the launch extras or from a saved bundle.
 * It then registers a local broadcast receiver and binds to TranslateService. The binding shows
 * whether a job already exists, which decides between the loader and the selection views. Service
 * broadcasts then move the screen between loader, progress text, error reset and finishing with a
 * result. translate() starts the service with texts gathered from the checked element rows, or
 * with the query from EXTRA_DATA, and finishWithResult packs the model, language keys and names,
 * targets, source and selected field keys into the result intent.
 */
package com.elvovik.peoplbrain.editor.libraries.translate;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.translate.fragment.ElementToTranslateFragment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PeoplbrainTranslationModel;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.model.PreviewTrigger;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.TranslationData;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields below hold the screen's state, and onSaveInstanceState writes most of them to the
 * bundle so a recreated activity reads them back in onCreate.
 */
public class TranslateActivity extends AppCompatActivity {

    ///////////////////////////////////
    // Inner Class(es)               //
    ///////////////////////////////////

    public class TranslateBroadcast extends BroadcastReceiver {

        /**
         * Dispatches on the action string; these are exactly the five actions added to the filter
         * in registerBroadcast, and a null intent or action is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {

                if (intent.getAction().equals("ACTION.TRANSLATION.LAUNCHED")) {

                    // LAUNCHED reads no extras; it only switches the screen to the loader.
                    showLaunchedState();

                } else if (intent.getAction().equals("ACTION.TRANSLATION.STARTED")) {

                    // STARTED stores the model sent by the service, so a later
                    // startTranslateAction sends it back and finishWithResult can return it.
                    handleTranslationStarted(intent);

                } else if (intent.getAction().equals("ACTION.TRANSLATION.UPDATED")) {

                    handleTranslationUpdated(intent);

                } else if (intent.getAction().equals("ACTION.TRANSLATION.GET")) {

                    // GET hands the broadcast intent itself to finishWithResult, which reads the
                    // finished model from its TRANSLATION_TASK_ID extra and closes the screen.
                    finishWithResult(intent);

                } else if (intent.getAction().equals("ACTION.TRANSLATION.ERROR")) {

                    // Only an ERROR broadcast that carries the TRANSLATION_ERRORS key returns the
                    // screen to its selection state.
                    handleErrors(intent);
                }
            }
        }
    }

    ///////////////////////////////////
    // Control                       //
    ///////////////////////////////////

    public static final int TRANSLATE_REQUEST_CODE = 1002;

    /**
     * Keys of the launch intent; onSaveInstanceState reuses several of them as bundle keys, so
     * onCreate reads them back the same way after recreation.
     */
    public final static String EXTRA_ACTIVITY_TRANSLATE = "peoplbrain.translate.extra.ACTIVITY.TRANSLATE";
    public final static String EXTRA_HOWTO = "peoplbrain.translate.extra.HOWTO";
    public final static String EXTRA_SERVER = "peoplbrain.translate.extra.SERVER";
    public final static String EXTRA_SESSION = "peoplbrain.translate.extra.SESSION";
    public final static String EXTRA_DATA = "peoplbrain.translate.extra.DATA";
    public final static String EXTRA_PUBLISH_LOGS = "peoplbrain.translate.extra.PUBLISH.LOGS";

    public final static String EXTRA_SOURCE = "peoplbrain.translate.extra.SOURCE";
    /**
     * Keys of the result intent that finishWithResult fills before setResult.
     */
    public final static String EXTRA_RESULT_TRANSLATION = "peoplbrain.translate.extra.result.TRANSLATION";
    public final static String EXTRA_RESULT_LANG_NAME = "peoplbrain.translate.extra.result.LANG_NAME";
    public final static String EXTRA_RESULT_LANG_KEYS = "peoplbrain.translate.extra.result.LANG_KEYS";
    public final static String EXTRA_RESULT_LANGUAGES_TARGET = "peoplbrain.translate.extra.result.LANGUAGES.TARGET";
    public final static String EXTRA_RESULT_LANGUAGE_SOURCE = "peoplbrain.translate.extra.result.LANGUAGE.SOURCE";
    public final static String EXTRA_RESULT_SELECTED_FIELDS = "peoplbrain.translate.extra.result.SELECTED_FIELDS";

    /**
     * Possible values of EXTRA_ACTIVITY_TRANSLATE; only the how-to value is tested, and any other
     * value sends the EXTRA_DATA query instead of how-to texts.
     */
    public final static String ACTIVITY_TRANSLATE_HOWTO = "activity.translate.howto";
    public final static String ACTIVITY_TRANSLATE_FIELD = "activity.translate.field";


    /**
     * Keys for the kinds of how-to text; getTranslatableTexts checks the selected keys against
     * them to decide which texts go into the query.
     */
    public final static String TRANSLATE_ELEMENT_NAME = "TRANSLATE_ELEMENT_NAME";
    public final static String TRANSLATE_ELEMENT_STEP = "TRANSLATE_ELEMENT_STEP";
    public final static String TRANSLATE_ELEMENT_ANNOTATION = "TRANSLATE_ELEMENT_ANNOTATION";
    public final static String TRANSLATE_ELEMENT_FORM = "TRANSLATE_ELEMENT_FORM";
    public final static String TRANSLATE_ELEMENT_CLICK_ZONE = "TRANSLATE_ELEMENT_CLICK_ZONE";
    public final static String TRANSLATE_ELEMENT_DESCRIPTION = "TRANSLATE_ELEMENT_DESCRIPTION";
    public final static String TRANSLATE_ELEMENT_NEW_VERSION = "TRANSLATE_ELEMENT_NEW_VERSION";

    /**
     * Index i is the key for row i of the element list, so checked position 0 maps to NAME, 1 to
     * ANNOTATION, 4 to STEP and 6 to NEW_VERSION; the list must keep this row order and have no
     * more than seven rows.
     */
    private static final String[] elementKeys =
            {TRANSLATE_ELEMENT_NAME, TRANSLATE_ELEMENT_ANNOTATION, TRANSLATE_ELEMENT_FORM, TRANSLATE_ELEMENT_CLICK_ZONE, TRANSLATE_ELEMENT_STEP,
                    TRANSLATE_ELEMENT_DESCRIPTION, TRANSLATE_ELEMENT_NEW_VERSION};


    ///////////////////////////////////
    // Data                          //
    ///////////////////////////////////

    private TranslateBroadcast translateBroadcast;
    /**
     * Set only in onServiceConnected, so it stays null until the binding connects.
     */
    private TranslateService translateService;

    /**
     * Raw EXTRA_ACTIVITY_TRANSLATE value; finishWithResult and startTranslateAction call equals on
     * it, so it must be set before either runs.
     */
    private String activityType;
    private HowTo howTo;
    private Server server;
    private String session;
    private String source;
    /**
     * Language given by EXTRA_SOURCE; it picks the EXTRA_DATA entry for the query and seeds source
     * in initSource.
     */
    private String currentLang;
    /**
     * ISO codes chosen as targets, null until the first checkbox change or a restore.
     */
    private ArrayList<String> target;
    /**
     * Texts sent when not in how-to mode, built in onCreate from the EXTRA_DATA map.
     */
    private String[] query;
    private PeoplbrainTranslationModel translation;
    /**
     * One flag per row of the element list, all true on a fresh launch via initSelectedElements.
     */
    private ArrayList<Boolean> selectedElements = new ArrayList<>();
    /**
     * Keys of the element kinds that were checked at the last getTranslatableTexts call;
     * finishWithResult returns them in how-to mode.
     */
    private ArrayList<String> selectedElementsTranslated;

    /**
     * Tracks whether the service is connected; onServiceConnected sets it and
     * onServiceDisconnected or onDestroy clears it.
     */
    private boolean connected = false;
    /**
     * Records what bindService returned, so onDestroy only unbinds after a bind that succeeded.
     */
    private boolean bound = false;
    /**
     * Map from language to text, used as the NEW_VERSION text when building the how-to query.
     */
    private HashMap<String, String> publishLogs;

    private ElementToTranslateFragment elementFragment;


    ///////////////////////////////////
    // Service Connection            //
    ///////////////////////////////////

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The cast assumes TranslateService returns its TranslateBinder from onBind.
            TranslateService.TranslateBinder binder = (TranslateService.TranslateBinder) service;
            translateService = binder.getInstance();

            // Three cases: a finished job closes the screen, an unfinished job shows the loader,
            // and no job shows the selectors.
            if (translateService.getTranslation() != null) {

                if (translateService.getTranslation().getCurrentStatus() == PeoplbrainTranslationModel.CurrentStatus.TRANSLATE_TASK_DONE.getValue()) {

                    // Recuperation des données

                    Intent data = new Intent();
                    // Uses the same extra key as the GET broadcast, so finishWithResult reads this
                    // intent the way it reads the broadcast.
                    data.putExtra("TranslateService.Extra.TRANSLATION_TASK_ID", translateService.getTranslation());
                    finishWithResult(data);


                } else {

                    // A job is waiting or running, so the selectors are hidden until a broadcast
                    // moves the screen on.
                    showLoader();
                    hideLanguagesSelector();
                    hideElementToTranslate();
                }

            } else {

                // No job exists, so the user can choose elements and languages.
                showElementToTranslate();
                showLanguagesSelector();
                hideLoader();

            }

            connected = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            // The system calls this only when the service connection is lost, not after
            // unbindService, so onDestroy clears the flag itself.
            connected = false;
        }
    };

    ///////////////////////////////////
    // Cycle life                    //
    ///////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh launch that reads the intent; otherwise the activity is
        // being recreated and restores its own saved keys.
        if (savedInstanceState == null) {

            if (getIntent() != null) {

                if (getIntent().hasExtra(EXTRA_HOWTO)) {
                    setHowTo((HowTo) getIntent().getSerializableExtra(EXTRA_HOWTO));
                }

                if (getIntent().hasExtra(EXTRA_SERVER)) {
                    setServer((Server) getIntent().getSerializableExtra(EXTRA_SERVER));
                }

                if (getIntent().hasExtra(EXTRA_SESSION)) {
                    setSession(getIntent().getStringExtra(EXTRA_SESSION));
                }


                if (getIntent().hasExtra(EXTRA_SOURCE)) {
                    // Must run before the EXTRA_DATA block, because that block looks up the map
                    // with getCurrentLang().
                    setCurrentLang(getIntent().getStringExtra(EXTRA_SOURCE));
                }

                if (getIntent().hasExtra(EXTRA_DATA)) {

                    // The query defaults to one empty string; for example the map {"fr"="Bonjour"}
                    // with source "fr" gives {"Bonjour"}, while a map that lacks the language
                    // gives {null}.
                    String[] queryArray = new String[]{""};
                    if (getIntent().getSerializableExtra(EXTRA_DATA) != null) {

                        HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_DATA);
                        if (data != null && data.size() > 0) {

                            queryArray[0] = data.get(getCurrentLang());
                        }

                    }
                    setQuery(queryArray);

                }

                if (getIntent().hasExtra(EXTRA_ACTIVITY_TRANSLATE)) {

                    setActivityType(getIntent().getStringExtra(EXTRA_ACTIVITY_TRANSLATE));

                }

                if (getIntent().hasExtra(EXTRA_PUBLISH_LOGS)) {

                    setPublishLogs((HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_PUBLISH_LOGS));

                }

                // Every element starts checked, but only on a fresh launch; after recreation the
                // saved flags are restored instead.
                initSelectedElements();
            }

        } else {

            // EXTRA_SOURCE was saved from getSource(), so after recreation currentLang holds the
            // source the user last chose rather than the language first passed in.
            if (savedInstanceState.containsKey(EXTRA_HOWTO)) {
                setHowTo((HowTo) savedInstanceState.getSerializable(EXTRA_HOWTO));
            }

            if (savedInstanceState.containsKey(EXTRA_SERVER)) {
                setServer((Server) savedInstanceState.getSerializable(EXTRA_SERVER));
            }

            if (savedInstanceState.containsKey(EXTRA_SESSION)) {
                setSession(savedInstanceState.getString(EXTRA_SESSION));
            }

            if (savedInstanceState.containsKey(EXTRA_SOURCE)) {
                setCurrentLang(savedInstanceState.getString(EXTRA_SOURCE));
            }

            if (savedInstanceState.containsKey(EXTRA_ACTIVITY_TRANSLATE)) {
                setActivityType(savedInstanceState.getString(EXTRA_ACTIVITY_TRANSLATE));
            }

            if (savedInstanceState.containsKey(EXTRA_PUBLISH_LOGS)) {
                setPublishLogs((HashMap<String, String>) savedInstanceState.getSerializable(EXTRA_PUBLISH_LOGS));
            }

            if (savedInstanceState.containsKey("source")) {
                setSource(savedInstanceState.getString("source"));
            }

            if (savedInstanceState.containsKey("target")) {
                setTarget((ArrayList<String>) savedInstanceState.getSerializable("target"));
            }

            if (savedInstanceState.containsKey("query")) {
                setQuery((String[]) savedInstanceState.getSerializable("query"));
            }

            // A restored model is kept so the next service start and the result can use it.
            if (savedInstanceState.containsKey("translation")) {
                setTranslation((PeoplbrainTranslationModel) savedInstanceState.getSerializable("translation"));
            }

            if (savedInstanceState.containsKey("selectedElements")) {
                setSelectedElements((ArrayList<Boolean>) savedInstanceState.getSerializable("selectedElements"));
            }

            if (savedInstanceState.containsKey("selectedElementsTranslated")) {
                setSelectedElementsTranslated((ArrayList<String>) savedInstanceState.getSerializable("selectedElementsTranslated"));
            }

        }

        // The layout must be set before any findViewById; every show and hide helper below depends
        // on it.
        setContentView(R.layout.peoplbrain_editor_translate_activity);

        // A touch outside a dialog-styled window does not close the screen, so the result flow is
        // not cut short.
        setFinishOnTouchOutside(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle(getString(R.string.peoplbrain_editor_activity_translate_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Each activity instance creates and registers its own receiver; onDestroy unregisters it.
        translateBroadcast = new TranslateBroadcast();
        registerBroadcast();

        // Runs after currentLang and source have been read, so a restored source is kept and a
        // fresh launch copies currentLang.
        initSource();

        // BIND_AUTO_CREATE creates the service if it is not running; bound holds whether the bind
        // request succeeded.
        bound = bindService(new Intent(this, TranslateService.class), serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The bound flag is set when bindService is called, whether or not the service has connected.
        if (bound) {

            unbindService(serviceConnection);
            // Cleared here because unbindService does not trigger onServiceDisconnected.
            connected = false;
            bound = false;
        }

        unregisterBroadcast();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // handle close button click here
        if (menuItem.getItemId() == android.R.id.home) {
            // No setResult is called on this path, so the caller receives RESULT_CANCELED with no
            // data.
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-null values are written; onCreate checks containsKey for each, so missing keys
        // leave fields at their defaults.
        super.onSaveInstanceState(outState);

        if (getHowTo() != null) {
            outState.putSerializable(EXTRA_HOWTO, getHowTo());
        }

        if (getServer() != null) {
            outState.putSerializable(EXTRA_SERVER, getServer());
        }

        if (getSession() != null) {
            outState.putString(EXTRA_SESSION, getSession());
        }

        if (getSource() != null) {
            // The source is written under EXTRA_SOURCE, which onCreate reads into currentLang, and
            // again under "source", which it reads into source.
            outState.putString(EXTRA_SOURCE, getSource());
        }

        if (getActivityType() != null) {
            outState.putString(EXTRA_ACTIVITY_TRANSLATE, getActivityType());
        }

        if (getPublishLogs() != null) {
            outState.putSerializable(EXTRA_PUBLISH_LOGS, getPublishLogs());
        }

        if (getSource() != null) {
            outState.putString("source", getSource());
        }

        if (getTarget() != null) {
            outState.putSerializable("target", getTarget());
        }

        if (getQuery() != null) {
            outState.putSerializable("query", getQuery());
        }

        if (getTranslation() != null) {
            outState.putSerializable("translation", getTranslation());
        }

        if (getSelectedElements() != null) {
            outState.putSerializable("selectedElements", getSelectedElements());
        }

        if (getSelectedElementsTranslated() != null) {
            outState.putSerializable("selectedElementsTranslated", getSelectedElementsTranslated());
        }
    }


    ///////////////////////////////////
    // Broadcast Manager Activity    //
    ///////////////////////////////////

    private void registerBroadcast() {

        if (translateBroadcast != null) {

            // The filter lists the same five actions that onReceive handles.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION.TRANSLATION.LAUNCHED");
            intentFilter.addAction("ACTION.TRANSLATION.STARTED");
            intentFilter.addAction("ACTION.TRANSLATION.UPDATED");
            intentFilter.addAction("ACTION.TRANSLATION.GET");
            intentFilter.addAction("ACTION.TRANSLATION.ERROR");

            // LocalBroadcastManager delivers only broadcasts sent within this app's process
            // through the same manager.
            LocalBroadcastManager.getInstance(this).registerReceiver(translateBroadcast, intentFilter);
        }
    }

    private void unregisterBroadcast() {

        if (translateBroadcast != null) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(translateBroadcast);
        }

    }

    //////////////////////////////////
    // Views                        //
    //////////////////////////////////

    private void showLoader() {

        // Each helper assumes the id exists in the layout; findViewById returning null here would
        // throw.
        findViewById(R.id.view_loader).setVisibility(View.VISIBLE);
    }

    private void hideLoader() {

        findViewById(R.id.view_loader).setVisibility(View.GONE);
    }

    private void showLanguagesSelector() {

        findViewById(R.id.peoplbrain_languages_selector).setVisibility(View.VISIBLE);
    }

    private void hideLanguagesSelector() {

        findViewById(R.id.peoplbrain_languages_selector).setVisibility(View.GONE);
    }

    private void showElementToTranslate() {

        findViewById(R.id.peoplbrain_element_to_translate).setVisibility(View.VISIBLE);
    }

    private void hideElementToTranslate() {

        findViewById(R.id.peoplbrain_element_to_translate).setVisibility(View.GONE);
    }


    ///////////////////////////////////
    // Broadcast handler             //
    ///////////////////////////////////

    private void showLaunchedState() {

        // Puts the screen in its busy state as soon as the service reports a launch.
        showLoader();
        hideLanguagesSelector();
        hideElementToTranslate();

    }

    private void handleTranslationStarted(Intent intent) {

        if (intent.getExtras() != null) {

            // The model is optional on this broadcast; when it is absent, the stored model is
            // kept.
            if (intent.hasExtra("TranslateService.Extra.TRANSLATION_TASK_ID"))
                setTranslation((PeoplbrainTranslationModel) intent.getExtras().getSerializable("TranslateService.Extra.TRANSLATION_TASK_ID"));
        }


        showLoader();
        hideLanguagesSelector();
        hideElementToTranslate();
    }

    private void handleTranslationUpdated(Intent intent) {

        if (intent != null && intent.getExtras() != null) {

            if (intent.getExtras().containsKey("TranslateService.Extra.TRANSLATION_TASK_ID"))
                setTranslation((PeoplbrainTranslationModel) intent.getExtras().getSerializable("TranslateService.Extra.TRANSLATION_TASK_ID"));

            // Once the status is DONE the text is left unchanged; WAITING shows the waiting string
            // and any other status shows the in-progress string.
            if ((getTranslation() != null) && (getTranslation().getCurrentStatus() != PeoplbrainTranslationModel.CurrentStatus.TRANSLATE_TASK_DONE.getValue())) {

                TextView textLoading = findViewById(R.id.text_loading);
                if (textLoading != null) {

                    textLoading.setText(getString(getTranslation().getCurrentStatus() == PeoplbrainTranslationModel.CurrentStatus.TRANSLATE_TASK_WAITING.getValue() ? R.string.peoplbrain_translate_in_waiting : R.string.peoplbrain_translate_in_progress));

                }

            }

        }

    }

    private void finishWithResult(Intent intent) {

        // A model in the intent replaces the stored one; with no extras the stored model, which
        // may be null, is returned.
        if (intent != null && intent.getExtras() != null) {

            if (intent.getExtras().containsKey("TranslateService.Extra.TRANSLATION_TASK_ID"))
                setTranslation((PeoplbrainTranslationModel) intent.getExtras().getSerializable("TranslateService.Extra.TRANSLATION_TASK_ID"));
        }

        Intent data = new Intent();

        if (getTranslation() != null) {

            data.putExtra(TranslateActivity.EXTRA_RESULT_TRANSLATION, getTranslation());

            TranslationData[] translationDataArrayList = getTranslation().getData();
            if (translationDataArrayList != null) {

                // Each entry writes the same two keys, so with several entries the last entry's
                // keys and values are the ones returned; both arrays come from the same map, read
                // back to back.
                for (TranslationData translationData : translationDataArrayList) {

                    Map<String, String> results = translationData.getTarget();
                    data.putExtra(TranslateActivity.EXTRA_RESULT_LANG_KEYS, results.keySet().toArray());
                    data.putExtra(TranslateActivity.EXTRA_RESULT_LANG_NAME, results.values().toArray());

                }
            }

        }

        // Targets and source are always added, even when null, so the caller gets the selection
        // with or without a model.
        data.putExtra(TranslateActivity.EXTRA_RESULT_LANGUAGES_TARGET, getTarget());
        data.putExtra(TranslateActivity.EXTRA_RESULT_LANGUAGE_SOURCE, getSource());

        // Selected field keys are returned only in how-to mode; they are the ones computed when
        // the query was last built.
        if (activityType.equals(ACTIVITY_TRANSLATE_HOWTO)) {

            data.putExtra(TranslateActivity.EXTRA_RESULT_SELECTED_FIELDS, selectedElementsTranslated);
        }

        // finish() runs right after setResult, so the result reaches the caller as this screen
        // closes.
        setResult(RESULT_OK, data);
        finish();


    }

    private void handleErrors(Intent intent) {

        // The UI resets whenever the key is present, while the snackbar appears only if its value
        // is non-null.
        if ((intent.getExtras() != null) && (intent.hasExtra("TranslateService.Extra.TRANSLATION_ERRORS"))) {

            showElementToTranslate();
            showLanguagesSelector();
            hideLoader();

            // Clearing the model means the next startTranslateAction sends a null translation, so
            // the service sees a fresh request.
            setTranslation(null);

            if (intent.getSerializableExtra("TranslateService.Extra.TRANSLATION_ERRORS") != null) {

                GlobalUtils.displayErrorSnackBar(findViewById(R.id.container_translate),
                        this,
                        getResources().getString(R.string.peoplbrain_translate_errors),
                        Snackbar.LENGTH_SHORT);

            }
        }
    }


    ///////////////////////////////////
    // Backend actions               //
    ///////////////////////////////////

    private void startTranslateAction(String action) {

        // Requires target, howTo and activityType to be non-null; translate() checks only that the
        // target list is not empty.
        Intent intent = new Intent(this, TranslateService.class);
        // In how-to mode the texts are rebuilt from the checked rows in the source language at
        // each start; otherwise the EXTRA_DATA query is sent.
        intent.putExtra("extra.translate.query", getActivityType().equals(ACTIVITY_TRANSLATE_HOWTO) ? getTranslatableTexts(this.getSource()) : getQuery());
        intent.putExtra("extra.translate.source", getSource());
        intent.putExtra("extra.translate.target", getTarget().toArray(new String[getTarget().size()]));
        intent.putExtra("extra.translate.session", session);
        intent.putExtra("extra.translate.howto", howTo.getId());
        intent.putExtra("extra.translate.action", action);
        // Sends the current model, which is null before any STARTED broadcast or after an error
        // reset.
        intent.putExtra("extra.translate.translation", translation);

        startService(intent);
    }

    ///////////////////////////////////
    // Getters & Setters             //
    ///////////////////////////////////

    private Server getServer() {
        return server;
    }

    private void setServer(Server server) {
        this.server = server;
    }

    private HowTo getHowTo() {
        return howTo;
    }

    private void setHowTo(HowTo howTo) {
        this.howTo = howTo;
    }

    private String getSession() {
        return session;
    }

    private void setSession(String session) {
        this.session = session;
    }

    private String[] getQuery() {
        return query;
    }

    private void setQuery(String[] query) {
        this.query = query;
    }

    private PeoplbrainTranslationModel getTranslation() {
        return translation;
    }

    private void setTranslation(PeoplbrainTranslationModel translation) {
        this.translation = translation;
    }

    public String getActivityType() {
        return activityType;
    }

    private void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    private ArrayList<String> getSelectedElementsTranslated() {
        return selectedElementsTranslated;
    }

    private void setSelectedElementsTranslated(ArrayList<String> selectedElementsTranslated) {
        this.selectedElementsTranslated = selectedElementsTranslated;
    }

    ///////////////////////////////////
    // Logic                         //
    ///////////////////////////////////

    private void initSource() {

        // Copies the launch language into source only when no source has been chosen or restored.
        if (getSource() == null && getCurrentLang() != null) {
            setSource(getCurrentLang());
        }
    }

    /**
     * Collects, in this order and without duplicates, the name, new-version text, page names,
     * trigger texts, form texts, steps and description in the given language, for each kind the
     * user checked.
     */
    private String[] getTranslatableTexts(String source) {


        ArrayList<String> query = new ArrayList<>();
        // Requires the element fragment to be attached under its tag; a ListView's
        // checked-positions array can also hold false entries for unchecked rows, which is why
        // valueAt is tested.
        SparseBooleanArray checked = getElementFragment().getListV().getCheckedItemPositions();

        // The selected keys are worked out again from the checked rows on every call, so the
        // fields returned match the texts sent.
        selectedElementsTranslated = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {

            int position = checked.keyAt(i);
            boolean isCheck = checked.valueAt(i);

            if (isCheck) {

                selectedElementsTranslated.add(elementKeys[position]);
            }

        }

        // The name map must hold a non-empty text for the source language.
        if (selectedElementsTranslated.contains(TRANSLATE_ELEMENT_NAME) && howTo.getName() != null && howTo.getName().containsKey(source) && howTo.getName().get(source) != null && !howTo.getName().get(source).isEmpty()) {

            addIfNotEmpty(query, howTo.getName().get(source));
        }

        // The NEW_VERSION kind takes its text from publishLogs rather than from the how-to.
        if (selectedElementsTranslated.contains(TRANSLATE_ELEMENT_NEW_VERSION) && getPublishLogs() != null && getPublishLogs().containsKey(source) && getPublishLogs().get(source) != null && !getPublishLogs().get(source).isEmpty()) {

            addIfNotEmpty(query, getPublishLogs().get(source));
        }

        // The ANNOTATION kind adds each page's name text in the source language.
        if (selectedElementsTranslated.contains(TRANSLATE_ELEMENT_ANNOTATION) && howTo.getPages() != null) {

            for (int i = 0; i < howTo.getPages().size(); i++) {

                if (howTo.getPages().get(i) != null && !howTo.getPages().get(i).getName().isEmpty()) {

                    addIfNotEmpty(query, howTo.getPages().get(i).getName().get(source));
                }
            }
        }

        // Only trigger elements whose preview is a PreviewTrigger with a text map contribute.
        if (selectedElementsTranslated.contains(TRANSLATE_ELEMENT_CLICK_ZONE) && howTo.getPages() != null) {

            for (Page page : howTo.getPages()) {

                if (page.getElements() != null) {

                    for (PageElement pageElement : page.getElements()) {

                        if (pageElement.getType().equals("trigger") && pageElement.getPreview() != null && pageElement.getPreview() instanceof PreviewTrigger && ((PreviewTrigger) pageElement.getPreview()).getText() != null) {

                            addIfNotEmpty(query, ((PreviewTrigger) pageElement.getPreview()).getText().get(source));
                        }
                    }
                }

            }

        }


        // Only pages of type "form" count; every non-image element with a preview on such a page
        // must carry a PreviewForm, since the cast at the next step assumes it.
        if (selectedElementsTranslated.contains(TRANSLATE_ELEMENT_FORM) && howTo.getPages() != null) {


            for (Page page : howTo.getPages()) {

                if (page.getElements() != null && page.getType().equals("form")) {

                    for (PageElement pageElement : page.getElements()) {

                        if (pageElement != null && pageElement.getPreview() != null && pageElement.getType() != null && !pageElement.getType().equals("image")) {

                            PreviewForm previewForm = (PreviewForm) pageElement.getPreview();


                            if (previewForm != null) {

                                if (previewForm.getQuestionText() != null && previewForm.getQuestionText().size() > 0 && previewForm.getQuestionText().containsKey(source)) {

                                    addIfNotEmpty(query, previewForm.getQuestionText().get(source));
                                }

                                if (previewForm.getName() != null && previewForm.getName().size() > 0 && previewForm.getName().containsKey(source)) {

                                    addIfNotEmpty(query, previewForm.getName().get(source));
                                }

                                // The description text is added only when the form's description
                                // flag is true.
                                if (previewForm.getDescription() != null && previewForm.getDescription() && previewForm.getDescriptionText() != null && previewForm.getDescriptionText().size() > 0 && previewForm.getDescriptionText().containsKey(source)) {

                                    addIfNotEmpty(query, previewForm.getDescriptionText().get(source));
                                }

                                if (previewForm.getList() != null && previewForm.getList().size() > 0) {

                                    // Each list item's name in the source language is added, which
                                    // covers the choices of a form list.
                                    for (PreviewFormItem previewFormItem : previewForm.getList()) {
                                        if (previewFormItem != null && previewFormItem.getName() != null && previewFormItem.getName().containsKey(source)) {

                                            addIfNotEmpty(query, previewFormItem.getName().get(source));
                                        }
                                    }
                                }

                            }

                        }

                    }
                }

            }
        }


        // Step texts come from each non-null page whose step map is not empty.
        if (selectedElementsTranslated.contains(TRANSLATE_ELEMENT_STEP) && howTo.getPages() != null) {

            for (int i = 0; i < howTo.getPages().size(); i++) {

                if (howTo.getPages().get(i) != null && !howTo.getPages().get(i).getStep().isEmpty()) {

                    addIfNotEmpty(query, howTo.getPages().get(i).getStep().get(source));
                }
            }
        }


        if (selectedElementsTranslated.contains(TRANSLATE_ELEMENT_DESCRIPTION) && howTo.getDescription() != null) {

            addIfNotEmpty(query, howTo.getDescription().get(source));

        }

        // The order of texts in the returned array follows the order of the checks above.
        return query.toArray(new String[query.size()]);
    }


    /**
     * Skips null, empty and already-present strings, so two pages both named "Intro" add "Intro"
     * once; contains makes each call linear in the list size.
     */
    private void addIfNotEmpty(ArrayList<String> list, String string) {


        if (string != null && !string.isEmpty() && !list.contains(string)) {
            list.add(string);
        }

    }

    /**
     * With no target selected, the service is not started and a neutral snackbar explains why.
     */
    public void translate() {

        if (getTarget() != null && getTarget().size() > 0) {

            startTranslateAction("action.translate");

        } else {

            GlobalUtils.displayNeutralSnackBar(findViewById(R.id.container_translate), this, getResources().getString(R.string.peoplbrain_translate_no_destination_selected), Snackbar.LENGTH_LONG);
        }

    }

    /**
     * Returns ISO codes of the how-to's languages, ordered as GlobalUtils.sortHashMapByValues
     * orders the code-to-name map; duplicate codes collapse into one entry.
     */
    public List<String> getSourceLanguagesIso() {

        HashMap<String, String> languages = new HashMap<>();
        for (String lang : getHowTo().getLangs()) {

            languages.put(lang, GlobalUtils.getLangueNameByIso(lang));
        }

        languages = GlobalUtils.sortHashMapByValues(languages);

        return new ArrayList<String>(languages.keySet());
    }

    /**
     * Builds the same map from the same inputs as getSourceLanguagesIso, but returns the names
     * instead of the codes.
     */
    public List<String> getSourceLanguagesName() {

        HashMap<String, String> languages = new HashMap<>();
        for (String lang : getHowTo().getLangs()) {

            languages.put(lang, GlobalUtils.getLangueNameByIso(lang));
        }

        languages = GlobalUtils.sortHashMapByValues(languages);

        return new ArrayList<String>(languages.values());
    }

    public String getCurrentLang() {

        return currentLang;
    }

    private void setCurrentLang(String currentLang) {

        this.currentLang = currentLang;
    }

    /**
     * Offers every server language except the current source, falling back to currentLang when no
     * source is set, so the source cannot also be a target.
     */
    public String[] getDestinationLanguagesName() {

        HashMap<String, String> languages = new HashMap<>();
        for (String lang : getServer().getLanguages().getResult()) {

            languages.put(lang, GlobalUtils.getLangueNameByIso(lang));
        }

        languages.remove(getSource() != null ? getSource() : getCurrentLang());

        languages = GlobalUtils.sortHashMapByValues(languages);

        return languages.values().toArray(new String[languages.values().size()]);
    }


    public String getLanguageName(String lang) {

        return GlobalUtils.getLangueNameByIso(lang);

    }


    /**
     * Computed the same way from the same inputs as getDestinationLanguagesName, but returns the
     * codes; notifySelectedLanguagesChanged and getSelectedLanguages index into this array.
     */
    private String[] getSelectableLanguages() {

        HashMap<String, String> languages = new HashMap<>();
        for (String lang : getServer().getLanguages().getResult()) {

            languages.put(lang, GlobalUtils.getLangueNameByIso(lang));
        }

        languages.remove(getSource() != null ? getSource() : getCurrentLang());

        languages = GlobalUtils.sortHashMapByValues(languages);

        return languages.keySet().toArray(new String[languages.keySet().size()]);
    }

    /**
     * Returns one flag per selectable language; for example, selectable {de, es} with target [es]
     * gives {false, true}, and null is returned when nothing is selectable.
     */
    public boolean[] getSelectedLanguages() {

        String[] languages = getSelectableLanguages();

        if (languages != null && languages.length > 0) {

            boolean[] selectedLanguages = new boolean[languages.length];
            for (int i = 0; i < languages.length; i++) {

                selectedLanguages[i] = ((this.target != null) && (this.target.contains(languages[i])));
            }

            return selectedLanguages;

        } else {

            return null;

        }

    }

    /**
     * The index must be a position in the array getSelectableLanguages returns for the current
     * source; checking adds the code once and unchecking removes it if present.
     */
    public void notifySelectedLanguagesChanged(int index, boolean isChecked) {

        String[] languages = getSelectableLanguages();

        if (this.target == null) {
            this.target = new ArrayList<String>();
        }

        if (isChecked) {

            if (!(this.target.contains(languages[index].toString()))) {

                this.target.add(languages[index].toString());

            }

        } else {

            if ((this.target.contains(languages[index].toString()))) {

                this.target.remove(languages[index].toString());
            }

        }

    }

    /**
     * Creates one true flag per entry of the element resource array, so every kind starts
     * selected.
     */
    private void initSelectedElements() {

        ArrayList<Boolean> res = new ArrayList<>();

        for (int i = 0; i < getResources().getStringArray(R.array.peoplbrain_translate_tab_element_for_translation).length; i++) {

            res.add(true);

        }

        setSelectedElements(res);
    }

    public ArrayList<Boolean> getSelectedElements() {

        return selectedElements;

    }

    private void setSelectedElements(ArrayList<Boolean> selectedElements) {

        this.selectedElements = selectedElements;

    }

    public ArrayList<String> getTarget() {
        return target;
    }

    private void setTarget(ArrayList<String> target) {
        this.target = target;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Strips the brackets from List.toString, so [French, German] becomes "French, German" and an
     * empty list becomes ""; target must be non-null.
     */
    public String toStringTargetsName() {

        ArrayList<String> langs = getTargetLanguageNames();
        return langs.toString().substring(1, langs.toString().length() - 1);

    }

    private ArrayList<String> getTargetLanguageNames() {

        ArrayList<String> res = new ArrayList<>();

        // Names are looked up per ISO code in target order.
        for (String iso : getTarget()) {

            res.add(getLanguageName(iso));

        }

        return res;
    }

    public HashMap<String, String> getPublishLogs() {
        return publishLogs;
    }

    public void setPublishLogs(HashMap<String, String> publishLogs) {
        this.publishLogs = publishLogs;
    }


    /**
     * Looks up the fragment by tag once and caches it; if the lookup finds nothing the field stays
     * null and the next call tries again.
     */
    private ElementToTranslateFragment getElementFragment() {

        if (elementFragment == null && getSupportFragmentManager() != null && getSupportFragmentManager().getFragments() != null) {

            elementFragment = (ElementToTranslateFragment) getSupportFragmentManager().findFragmentByTag("ELEMENT_TO_TRANSLATE");
        }

        return elementFragment;

    }

}
