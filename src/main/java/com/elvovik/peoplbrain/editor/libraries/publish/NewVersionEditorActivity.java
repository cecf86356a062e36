/*
 * Edits per-language "what's new" text for a HowTo and returns it to the caller as a map from
 * language code to text. onCreate loads the HowTo, server, session, current language and existing
 * map from the launch intent or the saved bundle. It also keeps a snapshot copy used to detect
 * unsaved edits. A text watcher writes the field into the map under the current language. The
 * toolbar menu switches language through a popup, fills the field by speech recognition, or opens
 * TranslateActivity, and results come back through onActivityResult. The validate button returns
 * the map as the result.
 */
package com.elvovik.peoplbrain.editor.libraries.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.translate.TranslateActivity;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NewVersionEditorActivity extends AppCompatActivity implements
        PopupMenu.OnMenuItemClickListener {

    /**
     * Request code a caller can use when starting this activity for a result; the result carries
     * the map under EXTRA_RESULT_PUBLISH_LOG.
     */
    public static final int REQUEST_CODE_NEW_VERSION = 1561;

    /**
     * The same keys serve as intent extras on launch, as bundle keys in onSaveInstanceState, and
     * as extras sent to TranslateActivity, so onCreate reads every source the same way.
     */
    public static final String EXTRA_HOWTO = "peoplbrain.translate.extra.HOWTO";
    public static final String EXTRA_SERVER = "peoplbrain.translate.extra.SERVER";
    public static final String EXTRA_SESSION = "peoplbrain.translate.extra.SESSION";
    public static final String EXTRA_LANG = "peoplbrain.translate.extra.SOURCE";

    public static final String EXTRA_PUBLISH_LOG = "peoplbrain.translate.extra.ACTIVITY.PUBLISH_LOG";
    public static final String EXTRA_PUBLISH_LOG_TMP = "peoplbrain.translate.extra.ACTIVITY.PUBLISH_LOG_TMP";
    public static final String EXTRA_RESULT_PUBLISH_LOG = "peoplbrain.translate.extra.result.PUBLISH_LOG";

    /**
     * Keys of the two parallel arrays TranslateActivity returns: codes and their texts, matched by
     * index.
     */
    public static final String EXTRA_RESULT_LANG_KEYS = "peoplbrain.translate.extra.result.LANG_KEYS";
    public static final String EXTRA_RESULT_LANG_NAME = "peoplbrain.translate.extra.result.LANG_NAME";


    /**
     * Request codes that onActivityResult uses to tell a speech result from a translation result.
     */
    public static final int TRANSLATE_REQUEST_CODE = 1562;
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1563;
    private HowTo howTo;
    private Server server;
    private String session;
    private String currentLang;
    /**
     * Working map of language code to entered text; ContentTextWatcher updates it as the user
     * types.
     */
    private HashMap<String, String> publishLogNewVersion = new HashMap<String, String>();
    /**
     * Snapshot of the map taken at launch; the home button compares it with the working map to
     * decide whether to ask before leaving.
     */
    private HashMap<String, String> publishLogTmp = new HashMap<String, String>();


    /**
     * Sets up the single text field for the current language and the validate button. Must run
     * after setContentView and after the language and HowTo are loaded, since the hint needs both.
     */
    private void initViews() {

        TextInputLayout contentLayout = (TextInputLayout) findViewById(R.id.content_new_version);

        if (contentLayout != null && contentLayout.getEditText() != null) {
            //Set hint
            contentLayout.setHint(getResources().getString(R.string.picomto_enter_new_version_lang, getActivity().getSourceLanguagesName().get(getSourceLanguagesName().indexOf(getActivity().getLanguageName(getActivity().getCurrentLang())))));

            //Set values
            if (getPublishLogNewVersion() != null && getPublishLogNewVersion().containsKey(getCurrentLang())) {
                // Pre-fills saved text for the current language. The watcher is added only
                // afterwards, so this setText does not pass through it.
                contentLayout.getEditText().setText(getPublishLogNewVersion().get(getCurrentLang()));
            }

            contentLayout.getEditText().addTextChangedListener(new ContentTextWatcher());
        }
        Button validateBtn = (Button) findViewById(R.id.btn_validate);

        if (validateBtn != null) {
            validateBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Returns the whole map for every language edited, not only the field
                    // currently shown.
                    intent.putExtra(NewVersionEditorActivity.EXTRA_RESULT_PUBLISH_LOG, getPublishLogNewVersion());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }


    private void setHowTo(HowTo howTo) {
        this.howTo = howTo;
    }


    private void setServer(Server server) {
        this.server = server;
    }


    private void setCurrentLang(String lang) {
        currentLang = lang;
    }


    private Server getServer() {
        return this.server;
    }


    private void setSession(String session) {
        this.session = session;
    }


    private HowTo getHowTo() {
        return this.howTo;
    }


    private String getSession() {
        return session;
    }


    public NewVersionEditorActivity getActivity() {
        return this;
    }


    public String getCurrentLang() {
        return currentLang;
    }


    public String getLanguageName(String iso) {
        return GlobalUtils.getLangueNameByIso(iso);
    }


    public HashMap<String, String> getPublishLogNewVersion() {
        return publishLogNewVersion;
    }


    public HashMap<String, String> getPublishLogTmp() {
        return publishLogTmp;
    }


    /**
     * Builds a code-to-name map from the HowTo's languages, then returns the names in the order of
     * the map returned by sortHashMapByValues. Two codes with the same name keep only one entry.
     */
    public List<String> getSourceLanguagesName() {
        HashMap<String, String> sourceLanguages = new HashMap<String, String>();

        for (String sourceLang : getHowTo().getLangs()) {
            sourceLanguages.put(sourceLang, GlobalUtils.getLangueNameByIso(sourceLang));
        }

        // Sort HashMap by values
        HashMap<String, String> mapOrdered = GlobalUtils.sortHashMapByValues(sourceLanguages);

        return new ArrayList<String>(mapOrdered.values());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Speech results come back as a list of candidates; only the first is used. Setting it
        // into the field triggers the watcher, which stores it under the current language.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Populate the wordsList with the String values the recognition engine thought
                ArrayList<String> wordsList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (wordsList != null && wordsList.size() > 0) {
                    TextInputLayout contentLayout = (TextInputLayout) findViewById(R.id.content_new_version);

                    if (contentLayout != null && contentLayout.getEditText() != null) {
                        contentLayout.getEditText().setText(wordsList.get(0));
                    }
                }
            }
        } else if (requestCode == TRANSLATE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    // Logs the raw extras before they are cast.
                    System.out.println("LANG_KEY " + data.getExtras().get(EXTRA_RESULT_LANG_KEYS));
                    System.out.println("LANG_NAME " + data.getExtras().get(EXTRA_RESULT_LANG_NAME));
                    // The extras arrive as Object arrays and are copied into String arrays. Each
                    // key at index i is stored with the name at the same index, overwriting any
                    // existing text for that code.
                    Object[] langKeys = (Object[]) data.getExtras().get(EXTRA_RESULT_LANG_KEYS);
                    Object[] langNames = (Object[]) data.getExtras().get(EXTRA_RESULT_LANG_NAME);
                    if (langKeys != null && langNames != null) {
                        String[] arrayLangKeys = Arrays.copyOf(langKeys, langKeys.length, String[].class);
                        String[] arrayLangNames = Arrays.copyOf(langNames, langNames.length, String[].class);
                        for (int i = 0; i < arrayLangKeys.length; i++) {
                            getPublishLogNewVersion().put(arrayLangKeys[i], arrayLangNames[i]);
                        }
                    }
                }
            }
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means first launch, so state comes from the intent; otherwise it comes
        // from onSaveInstanceState using the same keys.
        if (savedInstanceState == null) {
            // First launch
            if (getIntent() != null) {
                if (getIntent().hasExtra(EXTRA_HOWTO))
                    this.setHowTo((HowTo) getIntent().getSerializableExtra(
                            EXTRA_HOWTO));
                if (getIntent().hasExtra(EXTRA_SERVER))
                    this.setServer((Server) getIntent().getSerializableExtra(
                            EXTRA_SERVER));
                if (getIntent().hasExtra(EXTRA_SESSION))
                    this.setSession(getIntent().getStringExtra(EXTRA_SESSION));
                if (getIntent().hasExtra(EXTRA_LANG))
                    this.setCurrentLang(getIntent().getStringExtra(
                            EXTRA_LANG));

                if (getIntent().hasExtra(EXTRA_PUBLISH_LOG))
                    this.setPublishLogNewVersion((HashMap<String, String>) getIntent().getSerializableExtra(
                            EXTRA_PUBLISH_LOG));
                // A copy, not the same map, so later edits to the working map make equals fail and
                // the exit check can spot changes.
                if (getPublishLogNewVersion() != null)
                    this.setPublishLogTmp(new HashMap<String, String>(getPublishLogNewVersion()));
            }
        } else {

            if (savedInstanceState.containsKey(EXTRA_HOWTO))
                this.setHowTo((HowTo) savedInstanceState
                        .getSerializable(EXTRA_HOWTO));
            if (savedInstanceState.containsKey(EXTRA_SERVER))
                this.setServer((Server) savedInstanceState
                        .getSerializable(EXTRA_SERVER));
            if (savedInstanceState.containsKey(EXTRA_SESSION))
                this.setSession(savedInstanceState.getString(EXTRA_SESSION));
            if (savedInstanceState.containsKey(EXTRA_LANG))
                this.setCurrentLang(savedInstanceState.getString(EXTRA_LANG));
            if (savedInstanceState.containsKey(EXTRA_PUBLISH_LOG)) {

                this.setPublishLogNewVersion((HashMap<String, String>) savedInstanceState.getSerializable(EXTRA_PUBLISH_LOG));
            }
            if (savedInstanceState.containsKey(EXTRA_PUBLISH_LOG_TMP)) {
                this.setPublishLogTmp((HashMap<String, String>) savedInstanceState.getSerializable(EXTRA_PUBLISH_LOG_TMP));
            }
        }

        // Fallback so the home-button equals check always has a map to compare.
        if (getPublishLogTmp() == null) {
            this.setPublishLogTmp(getPublishLogNewVersion());
        }

        // Content is set only after state is loaded, because initViews reads the HowTo and current
        // language.
        setContentView(com.elvovik.peoplbrain.editor.R.layout.peoplbrain_editor_publish_new_version_activity);
        setFinishOnTouchOutside(false);

        final Toolbar toolbar = (Toolbar) findViewById(com.elvovik.peoplbrain.editor.R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.picomto_new_in_this_version));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }

        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.picomto_editor_new_version, menu);

        if (menu.findItem(R.id.peoplbrain_editor_action_translate) != null) {
            // Translation is offered only when the "translate_tab" preference is on and the device
            // is online.
            if (PeoplbrainSharedPreferences.getBoolean(this, "translate_tab") && (UtilsOffline.isOnline(this))) {
                menu.findItem(R.id.peoplbrain_editor_action_translate).setVisible(true);
            } else {
                menu.findItem(R.id.peoplbrain_editor_action_translate).setVisible(false);
            }
        }

        if (menu.findItem(R.id.peoplbrain_editor_action_lang) != null) {
            // The language action shows the raw language code; invalidateOptionsMenu in
            // onMenuItemClick re-runs this method to update it after a switch.
            menu.findItem(R.id.peoplbrain_editor_action_lang).setTitle(getCurrentLang());
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Handles taps in the language popup. Each item's title is the language name and its condensed
     * title is the code, so the code is read from the condensed title.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        System.out.println("EDITOR : SELECT LANG : " + item.getTitleCondensed());
        if (item.getTitleCondensed() != null && item.getTitleCondensed().length() > 0) {
            // Only acts when the condensed title differs from the title, which holds for the
            // popup's items since one is a name and the other a code.
            if (!item.getTitle().equals(item.getTitleCondensed())) {
                // The language changes before the field's text is replaced, so the watcher fired
                // by setText writes under the new language, not the old one.
                this.setCurrentLang((String) item.getTitleCondensed());
                invalidateOptionsMenu();

                TextInputLayout contentLayout = (TextInputLayout) findViewById(R.id.content_new_version);

                if (contentLayout != null && contentLayout.getEditText() != null) {
                    //Set hint
                    contentLayout.setHint(getResources().getString(R.string.picomto_enter_new_version_lang, getActivity().getSourceLanguagesName().get(getSourceLanguagesName().indexOf(getActivity().getLanguageName(getActivity().getCurrentLang())))));

                    //Set values
                    if (getPublishLogNewVersion() != null && getPublishLogNewVersion().containsKey(getCurrentLang())) {
                        contentLayout.getEditText().setText(getPublishLogNewVersion().get(getCurrentLang()));
                    } else {
                        // Clearing the field makes the watcher remove the new language's key,
                        // which was absent anyway, so no empty entry appears.
                        contentLayout.getEditText().setText("");
                    }
                }
            }
        }

        // Returns false, so the click is not marked as consumed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Map equality compares entries, so typing text and then restoring it exactly counts
            // as no change and exits without asking.
            if (getPublishLogTmp().equals(getPublishLogNewVersion())) {
                finish();
            } else {
                //Asking for confirmation before exiting with unsaved changes
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.picomto_new_version_exit_title))
                        .setMessage(getResources().getString(R.string.picomto_new_version_exit_message))
                        .setPositiveButton(getResources().getString(R.string.picomto_new_version_exit_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Exit activity
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.picomto_new_version_exit_no), null).show();
            }
        } else if (item.getItemId() == R.id.peoplbrain_editor_action_lang) {
            // Switch language
            View view = findViewById(R.id.peoplbrain_editor_action_lang);
            // The popup is anchored to the action's view, which exists only when the action is
            // shown in the toolbar rather than the overflow.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                PopupMenu popupMenu = new PopupMenu(this, view);
                Menu menu = popupMenu.getMenu();
                ArrayList<String> languagesListName = new ArrayList<String>();
                // Maps display name back to code so items can be sorted by name yet carry their
                // code. If two codes share a name, the last one wins and both items get that code.
                HashMap<String, String> languages_HashMap_NameKey = new HashMap<String, String>();
                for (String lang : this.getHowTo().getLangs()) {
                    languages_HashMap_NameKey.put(this.getLanguageName(lang), lang);
                    languagesListName.add(this.getLanguageName(lang));
                }
                Collections.sort(languagesListName);
                int order = 0;
                for (String languageName : languagesListName) {
                    // Item ids are the sorted positions 0, 1, 2 and so on, all in group 2.
                    MenuItem menuItem = menu.add(2, order, 0, this.getLanguageName(languages_HashMap_NameKey.get(languageName)));

                    menuItem.setTitleCondensed(languages_HashMap_NameKey.get(languageName));

                    menuItem.setCheckable(true);
                    order++;
                    // The item whose name matches the current language's name starts checked.
                    if (languageName.equals(this.getLanguageName(getCurrentLang()))) {
                        menuItem.setChecked(true);
                    }
                }

                // Makes group 2 exclusive, so checking one language unchecks the others.
                menu.setGroupCheckable(2, true, true);

                popupMenu.setOnMenuItemClickListener(this);

                popupMenu.show();

            }
        } else if(item.getItemId() == R.id.peoplbrain_editor_action_voice_recognizer){
            Intent intent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    this.getClass().getName());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(
                    R.string.peoplbrain_editor_popup_voice_recognition_title));
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Recognition uses the current language code and asks for at most one result, which
            // onActivityResult puts into the field.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getCurrentLang());
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } else if (item.getItemId() == R.id.peoplbrain_editor_action_translate) {
            System.out.println("INPUT TEXT TRANSLATE");
            // Checked again on click, since connectivity may have changed since the menu was
            // built.
            if (UtilsOffline.isOnline(this)) {
                Intent intent = new Intent(this, TranslateActivity.class);
                intent.putExtra(EXTRA_SERVER, server);
                intent.putExtra(EXTRA_SESSION, session);
                intent.putExtra(EXTRA_HOWTO, this.getHowTo());
                intent.putExtra(EXTRA_LANG, this.getCurrentLang());
                // Sends the whole working map so the translation screen can see every language's
                // current text.
                intent.putExtra("peoplbrain.translate.extra.DATA", this.getPublishLogNewVersion());
                intent.putExtra("peoplbrain.translate.extra.ACTIVITY.TRANSLATE", "activity.translate.field");
                startActivityForResult(intent, TRANSLATE_REQUEST_CODE);
            } else {
                // Offline, an error snackbar is shown instead and nothing is started.
                GlobalUtils.displayErrorSnackBar(this.findViewById(R.id.peoplbrain_editor_fragment), getApplicationContext(), getResources().getString(R.string.peoplbrain_translate_mode_offline_message), Snackbar.LENGTH_LONG);
            }

            // Returns here, unlike the other branches, without passing the item to the superclass.
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves both the working map and the snapshot, so a recreated activity still detects edits
        // made before recreation.
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_HOWTO, this.getHowTo());
        outState.putSerializable(EXTRA_SERVER, this.getServer());
        outState.putString(EXTRA_SESSION, this.getSession());
        outState.putString(EXTRA_LANG, this.getCurrentLang());
        outState.putSerializable(EXTRA_PUBLISH_LOG, this.getPublishLogNewVersion());
        outState.putSerializable(EXTRA_PUBLISH_LOG_TMP, this.getPublishLogTmp());

    }


    public void setPublishLogNewVersion(HashMap<String, String> publishLogNewVersion) {
        this.publishLogNewVersion = publishLogNewVersion;
    }


    public void setPublishLogTmp(HashMap<String, String> publishLogTmp) {
        this.publishLogTmp = publishLogTmp;
    }


    /**
     * Keeps the working map in step with the field. Only afterTextChanged does anything; the other
     * two callbacks are required by the interface.
     */
    class ContentTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }


        @Override
        public void afterTextChanged(Editable editable) {
            // Non-empty text is stored under the current language. Empty text removes that key, so
            // a cleared field leaves no entry. For example, deleting all of the current language's
            // text drops its key from the map.
            if (editable.length() > 0)
                getPublishLogNewVersion().put(getCurrentLang(), editable.toString());
            else {
                getPublishLogNewVersion().remove(getCurrentLang());
            }
        }
    }
}
