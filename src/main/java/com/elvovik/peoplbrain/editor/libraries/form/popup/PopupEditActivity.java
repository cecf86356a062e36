/*
 * Base activity for editing one form field whose text is kept per language in a map. On first
 * launch it reads the map, the current language, the HowTo, the Server, the session and the field
 * name from intent extras; on recreation it reads them back from the saved bundle. Subclasses
 * supply the layout and write each edit into the map through setCurrentText for the current
 * language. From the menu, the user can return the map to the caller, fill the current language by
 * speech recognition, or open TranslateActivity, whose returned language keys and names are merged
 * into the map.
 */
package com.elvovik.peoplbrain.editor.libraries.form.popup;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.translate.TranslateActivity;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class PopupEditActivity extends AppCompatActivity
{
    /**
     * The speech request uses the literal 1001, so this code must stay different from it for
     * onActivityResult to tell the two results apart.
     */
    public static final int TRANSLATE_REQUEST_CODE = 1002;

    /**
     * Map from language key to field text. It is edited in place and returned whole as FIELD_DATA.
     */
    private HashMap<String,String> data;

    /**
     * Key that getCurrentText and setCurrentText use. It is also sent as the speech language and
     * as the translation source.
     */
    private String currentLang;

    private HowTo howTo;

    private Server server;

    private String session;

    private ConnectivityManager connectivityManager=null;

    private String fieldName ="";

    /**
     * Parallel arrays from the translate result: keys[i] pairs with values[i]. They are kept so
     * they can be returned on update and survive recreation; both stay null until a translation
     * succeeds.
     */
    private Object[] keys=null, values=null;

    private String getCurrentLang() {
        return currentLang;
    }

    private HashMap<String, String> getData() {
        return data;
    }

    private void initConnectivityManager()
    {
        this.connectivityManager=(ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void hideKeyboard()
    {
        InputMethodManager imm=(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null && this.getCurrentFocus()!=null)
        {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returns null when the current language has no entry yet, because HashMap.get returns null
     * for a missing key.
     */
    String getCurrentText()
    {
        return this.data.get(this.currentLang);
    }

    public abstract Serializable getHtml();

    protected abstract int getResourceView();

    void showKeyboard(View target)
    {
        InputMethodManager imm=(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null)
        {
            imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Overwrites the entry for whichever language is current at call time.
     */
    void setCurrentText(String text)
    {
        this.data.put(this.currentLang,text);
    }

    /**
     * Copies each edit into the map. An empty field is stored as empty text, so the input can be
     * cleared.
     */
    class TextSyncWatcher implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The null check guards the put, so the map only ever receives text taken from a real
            // Editable.
            if(s!=null) {
                setCurrentText(s.toString());
            }
        }
    }

    /**
     * Results are dispatched by request code: 1001 is speech and TRANSLATE_REQUEST_CODE is
     * translation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // Only the first match is used, which agrees with EXTRA_MAX_RESULTS being 1 in the
                // request.
                ArrayList<String> matches = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (matches != null && matches.size() > 0) {
                    // The shared input id may be a plain text field or a rich editor, so the
                    // recognised text is pushed to whichever is present. setCurrentText below then
                    // stores it in the map, which also covers views that have no watcher.
                    View view = this.findViewById(R.id.peoplbrain_editor_form_input);
                    if (view instanceof TextInputEditText) {
                        ((TextInputEditText) view).setText(matches.get(0));
                    } else if (view instanceof jp.wasabeef.richeditor.RichEditor) {
                        ((jp.wasabeef.richeditor.RichEditor) view).setHtml(matches.get(0));
                    }
                    this.setCurrentText(matches.get(0));
                }
            }
        } else if (requestCode == TRANSLATE_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                System.out.println("LANG_KEY " + data.getExtras().get("peoplbrain.translate.extra.result.LANG_KEYS"));
                System.out.println("LANG_NAME " + data.getExtras().get("peoplbrain.translate.extra.result.LANG_NAME"));

                // Bundle extras come back as Object[]. Arrays.copyOf to String[] throws
                // ArrayStoreException if any element is not a String.
                this.keys = (Object[]) data.getExtras().get("peoplbrain.translate.extra.result.LANG_KEYS");
                this.values = (Object[]) data.getExtras().get("peoplbrain.translate.extra.result.LANG_NAME");

                if (this.keys != null && this.values != null) {
                    String[] keyArray = Arrays.copyOf(this.keys, this.keys.length, String[].class);
                    String[] valueArray = Arrays.copyOf(this.values, this.values.length, String[].class);
                    // The loop runs over the keys' length, so values must be at least as long. For
                    // example, keys {"en","de"} and values {"Hi","Hallo"} store en→Hi and
                    // de→Hallo, replacing any existing text for those languages, including the
                    // current one.
                    for (int i = 0; i < keyArray.length; i++) {
                        this.data.put(keyArray[i], valueArray[i]);
                    }

                    // notification utilisateur
                    View displaySnackBar =findViewById(R.id.peoplbrain_editor_form_input_text_ll);
                    // The confirmation is shown only when the layout contains this container.
                    if(displaySnackBar!=null) {
                        GlobalUtils.displayNeutralSnackBar(
                                displaySnackBar.findViewById(R.id.peoplbrain_editor_form_input_text_ll),
                                this.getApplicationContext(),
                                this.getResources().getString(R.string.peoplbrain_translate_tab_success_message), Snackbar.LENGTH_LONG);
                    }
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The subclass layout must be set before any findViewById call, including those in
        // subclass onCreate methods.
        setContentView(getResourceView());
        this.initConnectivityManager();
        if(savedInstanceState==null)
        {
            // An unchecked cast: the caller must send a HashMap<String,String> under "data", or
            // getCurrentText and setCurrentText will fail.
            data = (HashMap<String, String>) this.getIntent().getSerializableExtra("data");
            currentLang = this.getIntent().getStringExtra("lang");

            howTo = (HowTo) this.getIntent().getSerializableExtra("howto");
            server = (Server) this.getIntent().getSerializableExtra("server");

            this.session = this.getIntent().getStringExtra("session");

            this.fieldName = this.getIntent().getStringExtra("field_name");
        }
        else
        {
            data = (HashMap<String, String>) savedInstanceState.getSerializable("text");
            currentLang = savedInstanceState.getString("currentLang");
            howTo = (HowTo) savedInstanceState.getSerializable("howTo");
            server = (Server) savedInstanceState.getSerializable("server");
            this.session = savedInstanceState.getString("session");

            // The field name is read from the launching intent in both branches.
            this.fieldName = this.getIntent().getStringExtra("field_name");

            // Restoring these keeps an earlier translation's keys so that a later update still
            // returns them.
            this.keys = (Object[]) savedInstanceState.getSerializable("keys");
            this.values = (Object[]) savedInstanceState.getSerializable("values");
        }

        // Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        if(this.getSupportActionBar()!=null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            this.getSupportActionBar().setHomeButtonEnabled(true);

            if (this.fieldName != null) {
                this.getSupportActionBar().setTitle(this.fieldName);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.peoplbrain_editor_menu_field, menu);

        // The translate item is shown only when the translate_tab preference is true and the
        // device is online at the time the menu is built.
        if (menu.findItem(R.id.peoplbrain_editor_action_translate_2) != null) {
            if(PeoplbrainSharedPreferences.getBoolean(this,"translate_tab") && UtilsOffline.isOnline(this)) {
                menu.findItem(R.id.peoplbrain_editor_action_translate_2).setVisible(true);
            }
            else{
                menu.findItem(R.id.peoplbrain_editor_action_translate_2).setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Update returns the result: the edited map, any translation keys and names (null if there
        // was no translation), and FIELD_ID echoed from the intent (defaulting to 0) so the caller
        // knows which field changed.
        if(item.getItemId()==R.id.peoplbrain_editor_action_update)
        {
            this.getFragmentManager().popBackStack();

            // The keyboard is hidden before finish so it does not stay over the caller's screen.
            this.hideKeyboard();

            Intent intent = new Intent();
            intent.putExtra("peoplbrain.translate.extra.result.LANG_KEYS", this.keys);
            intent.putExtra("peoplbrain.translate.extra.result.LANG_NAME", this.values);
            intent.putExtra("FIELD_DATA",this.getData());
            intent.putExtra("FIELD_ID",this.getIntent().getIntExtra("FIELD_ID",0));
            this.setResult(RESULT_OK, intent);
            this.finish();

        } else if(item.getItemId()==R.id.peoplbrain_editor_action_voice_recognizer)
        {
            // audio
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // These extras request free-form speech in the current language. The result comes back
            // to onActivityResult under code 1001.
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getName());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    this.getResources().getString(R.string.peoplbrain_editor_popup_voice_recognition_title));
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,this.getCurrentLang()); // langue courante
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

            this.startActivityForResult(intent, 1001);
        } else if(item.getItemId()==R.id.peoplbrain_editor_action_translate_2){
            System.out.println("INPUT TEXT TRANSLATE");
            // Connectivity is checked again here because it may have changed since the menu was
            // built.
            if(UtilsOffline.isOnline(this)) {
                Intent translate = new Intent(this, TranslateActivity.class);

                // extra pour la traduction
                translate.putExtra("peoplbrain.translate.extra.SERVER", this.server);
                translate.putExtra("peoplbrain.translate.extra.SESSION", this.session);
                translate.putExtra("peoplbrain.translate.extra.HOWTO", this.howTo);
                translate.putExtra("peoplbrain.translate.extra.SOURCE", this.getCurrentLang());
                // The whole map is sent, with the current language as the source, so the
                // translation screen sees every language's text.
                translate.putExtra("peoplbrain.translate.extra.DATA", this.getData());
                translate.putExtra("peoplbrain.translate.extra.ACTIVITY.TRANSLATE", "activity.translate.field");

                this.startActivityForResult(translate, TRANSLATE_REQUEST_CODE);
            }
            else{
                GlobalUtils.displayErrorSnackBar(this.findViewById(R.id.peoplbrain_editor_fragment), this.getApplicationContext(),
                        this.getResources().getString(R.string.peoplbrain_translate_mode_offline_message), Snackbar.LENGTH_LONG);
            }

            // Returns true here; the other branches fall through to super.
            return true;

        } else if (item.getItemId()==android.R.id.home)
        {
            // Finishing without setResult leaves the default RESULT_CANCELED, so the caller
            // receives none of the edits.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These keys must match those read back in onCreate's restore branch; the map is saved
        // under "text".
        outState.putSerializable("text",this.data);
        outState.putString("currentLang",this.currentLang);
        outState.putSerializable("howTo",this.howTo);
        outState.putSerializable("server",this.server);
        outState.putString("session",this.session);
        outState.putString("field_name",this.fieldName);

        // The translation arrays are saved so that an update after recreation still returns them.
        outState.putSerializable("keys",this.keys);
        outState.putSerializable("values",this.values);
    }

    /**
     * Changement de la langue.
     * @param currentLang
     */
    public void setCurrentLang(String currentLang) {
        // Only changes which map key later reads and writes use; the visible input is not
        // refreshed here.
        this.currentLang = currentLang;
    }
}
