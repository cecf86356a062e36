/*
 * Lets the user enter a URL or search term, runs it through WebLinkService, and returns the chosen
 * PageElements to the caller as a RESULT_OK list. Search clicks start the service with the FIND
 * method, and the service answers through local broadcasts (launched, find, error) that
 * WeblinkBroadcast routes to the loader, the adapter or an error snackbar. Binding in onStart lets
 * a recreated activity read the service's status and last result, so a find finished while no
 * receiver existed is still shown. A single hit finishes at once; several fill the grid, and the
 * add menu action returns the selected ones. The session id, result and selected positions survive
 * recreation through the saved-instance bundle.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.picker.weblink;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for WebLink selection
 *
 */
public class WebLinkActivity extends AppCompatActivity {

    /**
     * Extras for Intent Call
     */
    public static final String EXTRA_SESSION_ID = "peoplbrain.weblink.extra.SESSION_ID";


    /**
     * Result searching
     */
    private PeoplbrainCollection<PageElement> result;

    /**
     * List of selected items for the adapter
     */
    private List<Integer> selectedItems = null;

    /**
     * Adapter for RecyclerView
     */
    private WebLinkViewHolderAdapter adapter;

    /**
     * Broadcast receiver for service events
     */
    private WeblinkBroadcast broadcast;

    /*
     * Service for Finding WebLinks
     */
    private WebLinkService service;

    /**
     * Whether the service is currently bound
     */
    private boolean serviceBound = false;

    /**
     * SessionID for Retrieving Context data
     */
    private String sessionId = null;

    /**
     * The session id comes from the launching intent on first creation, and from the bundle on
     * recreation. The result and selection are restored before the list is built, so the adapter
     * starts with the restored items and positions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_editor_picker_weblink_fragment);

        if (savedInstanceState == null) {
            if ((getIntent() != null) && (getIntent().getExtras() != null))
                if (getIntent().hasExtra(EXTRA_SESSION_ID))
                    sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        } else {
            if (savedInstanceState.containsKey(EXTRA_SESSION_ID))
                sessionId = savedInstanceState.getString(EXTRA_SESSION_ID);

            // These keys must match the ones written in onSaveInstanceState, or the restore
            // silently finds nothing.
            if (savedInstanceState.containsKey("peoplbrain.weblink.saveinstance.result"))
                result = (PeoplbrainCollection<PageElement>) savedInstanceState
                        .getSerializable("peoplbrain.weblink.saveinstance.result");

            if (savedInstanceState.containsKey("peoplbrain.weblink.saveinstance.selected.list"))
                selectedItems = (List<Integer>) savedInstanceState
                        .getSerializable("peoplbrain.weblink.saveinstance.selected.list");
        }

        // INIT BROADCAST
        broadcast = new WeblinkBroadcast();
        // Registered here and unregistered only in onDestroy, so broadcasts still arrive while the
        // activity is stopped. A broadcast sent during recreation is replayed by
        // onServiceConnected instead.
        registerReceiver();

        Toolbar toolbar = findViewById(R.id.base_picker_activity_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.peoplbrain_editor_weblink_title));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.weblinks_list_recycler);
        if (recyclerView != null) {
            // The column count comes from an integer resource, so it can differ between resource
            // qualifiers.
            GridLayoutManager layoutManager = new GridLayoutManager(
                    getApplicationContext(),
                    getResources().getInteger(R.integer.peoplbrain_editor_web_link_columns));

            ArrayList<PageElement> items = new ArrayList<>();
            // The adapter keeps this list object itself, and a later setItems clears and refills
            // this same list.
            if (result != null) {
                items = (ArrayList<PageElement>) result.getResult();
            }

            // Restored selection positions index into the restored items, because both come from
            // the same saved state.
            adapter = new WebLinkViewHolderAdapter(items);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // RESTORE ADAPTER SELECTION STATE
            if (selectedItems != null)
                adapter.setSelectedItems(selectedItems);
        }

        TextInputEditText editText = findViewById(R.id.editText);
        Button buttonDemoBlog = findViewById(R.id.demo_link);
        Button buttonDemoYoutube = findViewById(R.id.demo_youtube);
        Button buttonFind = findViewById(R.id.find);

        setupDemoLinkButton(buttonDemoBlog, editText);
        setupDemoYoutubeButton(buttonDemoYoutube, editText);
        setupSearchButton(buttonFind, editText);
    }

    /**
     * Handles the result of loading data
     */
    private void handleFindIntent(Intent intent) {
        // Called from the FIND broadcast and from onServiceConnected with a built intent. The
        // field result is replaced by whatever the intent carries, which may be null.
        hideLoader();

        if (intent.hasExtra(WebLinkService.ACTION_RESULT_WEBLINK_FIND)) {
            result = (PeoplbrainCollection<PageElement>) intent.getSerializableExtra(WebLinkService.ACTION_RESULT_WEBLINK_FIND);

            if (result != null) {
                // A single hit skips the grid. For example, nbResults 1 finishes with a
                // one-element list, 3 fills the grid, and 0 changes nothing on screen.
                if (result.getNbResults() == 1) {
                    ArrayList<PageElement> items = new ArrayList<>();
                    items.add(result.getResult().get(0));

                    finishWithSelection(items);
                } else if (result.getNbResults() > 1) {
                    // The new items replace the adapter's list in place. This runs without
                    // clearing selections, which onSearchLaunched normally did at the launched
                    // broadcast.
                    adapter.setItems(result.getResult());
                }
            }
        }
    }

    /**
     * Sets up the listener for the search button to start the search process.
     *
     * @param searchButton the search button
     * @param searchUrlEditText the edittext where the search url/term is entered
     */
    private void setupSearchButton(Button searchButton, final EditText searchUrlEditText) {
        // The text is read at click time, so it holds whatever the field contains when the button
        // is pressed.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch(searchUrlEditText.getText().toString());
            }
        });
    }

    /**
     * Starts search for specified url/term
     *
     * @param url uses url
     */
    private void startSearch(String url) {
        // The soft keyboard is hidden only if a view currently has focus, since its window token
        // is needed.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)  {
            if (getCurrentFocus() != null)
                 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }

        // START SERVICE EVENT
        Intent serviceIntent = new Intent(this, WebLinkService.class);
        // The service dispatches on EXTRA_ACTION_METHOD. It uses the URL and the fixed type
        // "medias" as MediaSearch criteria, and reads the session id from EXTRA_SESSION.
        serviceIntent.putExtra(
                WebLinkService.EXTRA_ACTION_METHOD,
                WebLinkService.ACTION_METHOD_FIND);

        serviceIntent.putExtra(
                WebLinkService.EXTRA_URL,
                url
        );
        serviceIntent.putExtra(
                WebLinkService.EXTRA_TYPE,
                "medias"
        );
        serviceIntent.putExtra(
                WebLinkService.EXTRA_SESSION,
                this.sessionId
        );
        // startService only queues the work. The outcome returns asynchronously as the launched,
        // find or error broadcasts registered in onCreate.
        startService(serviceIntent);
    }

    /**
     * Both demo buttons read a stored string from preferences, show it in the field, and search
     * for it exactly as a typed entry would be searched.
     */
    private void setupDemoLinkButton(Button demoLinkButton, final EditText searchUrlEditText) {
        demoLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same preference key is read twice, once to display and once to search.
                searchUrlEditText.setText(PeoplbrainSharedPreferences.getString(getApplicationContext(), "demo_link"));
                startSearch(PeoplbrainSharedPreferences.getString(getApplicationContext(), "demo_link"));
            }
        });
    }

    private void setupDemoYoutubeButton(Button demoYoutubeButton, final EditText searchUrlEditText) {
        demoYoutubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is looked up again for the search rather than read back from the
                // field.
                searchUrlEditText.setText(PeoplbrainSharedPreferences.getString(getApplicationContext(), "demo_youtube"));
                startSearch(PeoplbrainSharedPreferences.getString(getApplicationContext(), "demo_youtube"));

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.peoplbrain_editor_menu_weblink, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Home finishes without setResult, so the caller receives the default RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.peoplbrain_editor_action_add) {

            // ADD ONLY SELECTED ITEMS
            List<Integer> selectedItemPosition = adapter.getSelectedItems();
            // getSelectedItems returns SparseBooleanArray keys, which are in ascending order. For
            // example, selecting position 4 and then 1 returns the items at 1 and 4 in that order.
            ArrayList<PageElement> itemsToDisplay = new ArrayList<>();
            for (int i = 0; i < selectedItemPosition.size(); i++) {
                itemsToDisplay.add(adapter.getItem(selectedItemPosition.get(i)));
            }
            finishWithSelection(itemsToDisplay);
        }

        // super is still called after finish for both handled ids.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_SESSION_ID, sessionId);

        if (result != null)
            outState.putSerializable("peoplbrain.weblink.saveinstance.result", result);

        if (adapter != null)
            if (adapter.getSelectedItems() != null) {
                // getSelectedItems builds a fresh ArrayList, so the cast holds and the saved list
                // is a snapshot of the selection.
                ArrayList<Integer> selectedItems = (ArrayList<Integer>)adapter.getSelectedItems();
                outState.putSerializable("peoplbrain.weblink.saveinstance.selected.list",
                        selectedItems);
            }
    }

    /**
     * Returns the selected elements to the caller and finishes
     *
     */
    private void finishWithSelection(ArrayList<PageElement> elements) {
        // The caller reads the selection from this extra key; an empty list is returned as
        // RESULT_OK too.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.elvovik.peoplbrain.editor.media.list.selected", elements);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Reached from the launched broadcast. The loader covers the search, and selections are
     * cleared because positions will refer to the new result.
     */
    private void onSearchLaunched() {
        // SHOW A LOADER
        showLoader(getString(R.string.peoplbrain_editor_weblink_search_in_progress));

        adapter.clearSelections();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Bind to Weblink service
        Intent intent = new Intent(this, WebLinkService.class);
        // BIND_AUTO_CREATE creates the service if needed. serviceBound records whether the bind
        // call succeeded, not whether a connection has arrived yet.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // serviceBound is set from the result of bindService, so unbinding does not depend on
        // the connection callback having run.
        if (serviceBound) {
            unbindService(serviceConnection);
            // Reset so a second onStop without an onStart does not unbind twice.
            serviceBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver();
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds because WebLinkService.onBind returns its WebserviceBinder, and
            // getInstance gives the service object itself.
            WebLinkService.WebserviceBinder binder =
                    (WebLinkService.WebserviceBinder) service;
            WebLinkActivity.this.service = binder.getInstance();
            if (WebLinkActivity.this.service.getServiceStatus() != null) {

                // The switch replays the service's last state to an activity that may have missed
                // its broadcasts. State 0, meaning never launched, hits the default case and does
                // nothing.
                switch(WebLinkActivity.this.service.getServiceStatus()) {
                    case WebLinkService.SERVICE_LAUNCHED:
                            // SHOW A LOADER
                            showLoader(getString(
                                    R.string.peoplbrain_editor_weblink_search_in_progress));
                            break;
                    // The items come from saved state or the FIND broadcast. A find whose broadcast
                    // came while no receiver was registered (the activity being recreated) is
                    // applied here as that broadcast would have been; the one this activity
                    // already holds is not applied again.
                    case WebLinkService.SERVICE_FOUND:
                            // SHOW COLLECTION
                            hideLoader();
                            // This is an identity comparison, so only a collection object
                            // different from the one already held is applied.
                            if (WebLinkActivity.this.service.getFoundResult() != result) {
                                handleFindIntent(new Intent().putExtra(WebLinkService.ACTION_RESULT_WEBLINK_FIND, WebLinkActivity.this.service.getFoundResult()));
                            }
                            break;
                    // A failed search seen at bind time ends the picker with RESULT_CANCELED. By
                    // contrast, the error broadcast only shows a snackbar.
                    case WebLinkService.SERVICE_ERROR:
                            // Sends back to selection Media Activity
                            setResult(Activity.RESULT_CANCELED);
                            finish();

                            break;
                    default:break;
                }
            }

            // Set again here in case the earlier bind result was overwritten before the connection
            // arrived.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the service reference is dropped; serviceBound stays set, so onStop still
            // unbinds.
            WebLinkActivity.this.service = null;
        }
    };



    /**
     * Defines Broadcast receiver for service Weblink in View
     */
    public class WeblinkBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three actions in the registered filter are handled; other or missing
            // actions are ignored.
            if ((intent == null) || (intent.getAction() == null))
                return;

            // SEARCH EVENT
            if (intent.getAction().equals(WebLinkService.ACTION_RESULT_WEBLINK_LAUNCHED))
                onSearchLaunched();
            else if  (intent.getAction().equals(WebLinkService.ACTION_RESULT_WEBLINK_FIND))
                handleFindIntent(intent);

            // ERROR
            else if (intent.getAction().equals(WebLinkService.ACTION_RESULT_WEBLINK_ERROR))
                showError();

        }
    }

    /**
     * Hides the loader and shows a long error snackbar on the root layout; the activity stays open
     * so the user can search again.
     */
    private void showError() {
        hideLoader();

        // ERROR ON SEARCH FINISHING WITHOUT RESULT
        if (findViewById(R.id.activity_weblink) != null) {
            GlobalUtils.displayErrorSnackBar(
                    findViewById(R.id.activity_weblink),
                    WebLinkActivity.this,
                    getResources().getString(R.string.peoplbrain_editor_weblink_error_search),
                    Snackbar.LENGTH_LONG);
        }
    }
    /**
     * Shows the loading spinner with the message
     * @param message the message to display
     */
    private void showLoader(String message) {
        // Every lookup is null-checked, so a layout without the loader views simply shows nothing.
        LinearLayout loader = (LinearLayout)this.findViewById(R.id.view_loader);

        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
            TextView loaderTextView = (TextView)this.findViewById(R.id.text_loading);
            if (loaderTextView != null) {
                loaderTextView.setText(message);
            }
        }
    }

    /**
     * Hides the loader and will not display it until showLoader() method is called
     */
    private void hideLoader() {
        // Only visibility changes; the message text is left for the next showLoader to overwrite.
        LinearLayout loader = (LinearLayout)findViewById(R.id.view_loader);
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    private void registerReceiver() {
        if (broadcast != null) {
            // These three actions are the ones WebLinkService sends through LocalBroadcastManager,
            // so delivery stays within this process.
            IntentFilter filter = new IntentFilter();
            filter.addAction(WebLinkService.ACTION_RESULT_WEBLINK_LAUNCHED);
            filter.addAction(WebLinkService.ACTION_RESULT_WEBLINK_FIND);
            filter.addAction(WebLinkService.ACTION_RESULT_WEBLINK_ERROR);
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(broadcast, filter);
        }
    }

    private void unregisterReceiver() {
        if (broadcast != null) {
            // Must use the same LocalBroadcastManager instance and receiver object that were
            // registered.
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(broadcast);
        }
    }
}
