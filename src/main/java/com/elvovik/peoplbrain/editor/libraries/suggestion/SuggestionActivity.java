/*
 * Base screen for picking a suggestion. It hosts a SearchView, a progress bar and a RecyclerView
 * backed by RecyclerSuggestionAdapter, while subclasses supply the query hint, the broadcast
 * receiver and the service call. onCreate reads the optional session extra, then has the subclass
 * create and register its receiver before building the list, and onDestroy unregisters it. Typing
 * schedules a delayed message on a SearchHandler, and clearing the text cancels it and empties the
 * list. resultList is shared with subclasses, which fill it and hand it to the adapter, and
 * showProgress and hideProgress swap the progress bar with the search view's clear button.
 */
package com.elvovik.peoplbrain.editor.libraries.suggestion;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.RecyclerViewClickListener;
import com.elvovik.peoplbrain.editor.libraries.utils.SearchHandler;
import com.elvovik.peoplbrain.model.PeoplbrainObject;

import java.util.ArrayList;
import java.util.List;

public abstract class SuggestionActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,RecyclerViewClickListener {
    /**
     * Key under which a launching intent may pass the session; onCreate reads the same string
     * written out as a literal.
     */
    public static final String EXTRA_SESSION = "peoplbrain.suggestion.activity.extra.session";
    /**
     * Key under which subclasses put the chosen object in the result intent.
     */
    public static final String RESULT_OBJECT_SUGGESTION = "peoplbrain.suggestion.activity.object.suggestion";
    /**
     * Built with this activity; it receives the delayed text-change messages.
     */
    private final SearchHandler searchHandler = new SearchHandler(this);
    private String session = null;
    private ProgressBar progressBar;
    /**
     * Package-private so subclasses can replace or edit it; after setResultList the adapter shows
     * this very list.
     */
    List<PeoplbrainObject> resultList = new ArrayList<>();
    /**
     * The SearchView's built-in clear button; its visibility is always set opposite to the
     * progress bar's by showProgress and hideProgress.
     */
    private ImageView clearButton = null ;
    private RecyclerSuggestionAdapter adapter;
    private  RecyclerView recyclerView;
    private SearchView searchView =  null;


    public abstract void callService(String action, String query);

    protected abstract String getQueryHint();

    protected abstract void initBroadCastReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_editor_suggestion_activity);
        // When shown as a dialog, a touch outside the window does not close the screen.
        setFinishOnTouchOutside(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setupSearchView();
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra("peoplbrain.suggestion.activity.extra.session")) {
            session = getIntent().getStringExtra("peoplbrain.suggestion.activity.extra.session");
        }
        // The receiver must exist before registerBroadcast, since subclasses only register a
        // non-null receiver.
        initBroadCastReceiver();
        registerBroadcast();

        progressBar = (ProgressBar) findViewById(R.id.search_progress_bar);
        // Starts hidden; typing or the service's launched broadcast shows it again.
        hideProgress();
        // The application context goes to the adapter, which only passes it on to search; clicks
        // come back to this activity.
        adapter = new RecyclerSuggestionAdapter(getApplicationContext(), this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_suggestion);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);


    }


    private void setupSearchView() {
         searchView = (SearchView) findViewById(R.id.search_view);
        if (searchView != null) {
            searchView.clearFocus();
            searchView.setQueryHint(getQueryHint());
            // This activity handles both text changes and submits, the latter in subclasses.
            searchView.setOnQueryTextListener(this);
            // Looked up inside the SearchView by the appcompat id so progress can be swapped with
            // it; stays null if the view is not found.
            clearButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver stays registered for the whole lifetime of the screen, including while it
        // is stopped.
        unRegisterBroadcast();

    }

    protected abstract void registerBroadcast();
    protected abstract void unRegisterBroadcast();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow closes the screen with no result set, so the caller gets the
                // default canceled result.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query cancels any pending delayed search and clears the adapter, which also
        // empties resultList while the adapter holds that list.
        if (query == null || query.length() <= 0) {
            searchHandler.removeMessages(SearchHandler.MESSAGE_TEXT_CHANGED);
            adapter.clear();
            hideProgress();
        } else {
            showProgress();
            // Restart the delay so the search only runs once typing pauses
            searchHandler.removeMessages(SearchHandler.MESSAGE_TEXT_CHANGED);
            searchHandler.sendMessageDelayed(searchHandler.obtainMessage(SearchHandler.MESSAGE_TEXT_CHANGED, query), SearchHandler.DEFAULT_AUTOCOMPLETE_DELAY);
        }
        // Returning false leaves the SearchView to its default handling of the change.
        return false;
    }

    /**
     * Package-private so subclasses can call it from their receivers.
     */
    void showProgress() {
        if (progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
        if (clearButton != null) {
            clearButton.setVisibility(View.INVISIBLE);
        }

    }


    void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (clearButton != null) {
            clearButton.setVisibility(View.VISIBLE);
        }
     }


    String getSession() {
        return this.session;
    }

    RecyclerSuggestionAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSession(String session) {
        this.session = session;
    }

}
