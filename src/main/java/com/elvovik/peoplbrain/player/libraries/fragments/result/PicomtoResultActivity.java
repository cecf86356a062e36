/*
 * Displays the graded results of one workflow cycle. On a fresh launch it reads the HowTo,
 * language and cycle from the launching intent, shows the score line, registers a local broadcast
 * receiver and starts WorkflowCycleIntentService to fetch the ResultPage. The receiver then either
 * fills the RecyclerView with a ResultsAdapter or switches the loader to an error message. On
 * recreation the fetched page or the error flag is restored from the saved bundle, and the request
 * is not sent again. Bottom scroller events move the NestedScrollView that wraps the results list.
 */
package com.elvovik.peoplbrain.player.libraries.fragments.result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.glasses.component.ListScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.ListScrollerListener;
import com.elvovik.peoplbrain.model.DataComponent;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.ResultPage;
import com.elvovik.peoplbrain.model.TableComponent;
import com.elvovik.peoplbrain.model.WorkflowCycle;
import com.elvovik.peoplbrain.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a {@link ResultPage} for all the questions on the workflow
 *
 */

public class PicomtoResultActivity extends AppCompatActivity implements
        ListScrollerListener {

    /**
     * Returned {@link HowTo}
     */
    public static final String EXTRA_RESULT_HOWTO = "howto";
    /**
     * Selected Language
     */
    public static final String EXTRA_LANG = "lang";
    /**
     * Selected Workflow cycle
     */
    public static final String EXTRA_WORKFLOW_CYCLE = "workflow_cycle";
    private RecyclerView resultsRecyclerView;
    /**
     * Result delivered by the service; kept in a field so onSaveInstanceState can store it and a
     * recreated activity can repopulate the list without a new request.
     */
    private ResultPage resultPage;
    /**
     * Broadcast receiver for awaiting the workflow cycle results
     */
    private PicomtoResultBroadcastReceiver broadcastReceiver;
    /**
     * Language code handed to ResultsAdapter when the list is built.
     */
    private String lang;
    private WorkflowCycle workflowCycle;
    /**
     * Used by populateResults to resolve each table column reference into a PageElement, so
     * results can only be mapped to questions when a HowTo was supplied.
     */
    private HowTo howTo;
    /**
     * The bottom scroller
     */
    private ListScrollerComponent scrollerComponent;
    /**
     * Becomes true when the service broadcasts an error; it is saved on every onSaveInstanceState
     * so a recreated activity shows the error text instead of an endless loader.
     */
    private Boolean errorLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picomto_results_activity);

        // The toolbar is optional in the layout; without it no support action bar is set and the
        // block below does nothing.
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Hides the title and shows the up arrow, which onOptionsItemSelected handles by finishing
        // the activity.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Only a fresh launch reads the intent extras; on recreation every value comes from the
        // bundle keys written by onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                if (getIntent().hasExtra(EXTRA_RESULT_HOWTO)) {
                    howTo = (HowTo) getIntent().getSerializableExtra(
                            EXTRA_RESULT_HOWTO);
                }
                if (getIntent().hasExtra(EXTRA_LANG)) {
                    lang = getIntent().getStringExtra(EXTRA_LANG);
                }

                if (getIntent().hasExtra(EXTRA_WORKFLOW_CYCLE)) {
                    workflowCycle = (WorkflowCycle) getIntent()
                            .getSerializableExtra(EXTRA_WORKFLOW_CYCLE);
                }

            }
        } else {
            // These key strings must match the ones used in onSaveInstanceState, or the restored
            // fields stay null.
            if (savedInstanceState
                    .containsKey("save.instance.howto")) {
                howTo = (HowTo) savedInstanceState
                        .getSerializable("save.instance.howto");
            }
            if (savedInstanceState
                    .containsKey("save.instance.lang")) {
                lang = savedInstanceState
                        .getString("save.instance.lang");
            }
            if (savedInstanceState
                    .containsKey("save.instance.workflow.cycle")) {
                workflowCycle = (WorkflowCycle) savedInstanceState
                        .getSerializable("save.instance.workflow.cycle");
            }
            if (savedInstanceState
                    .containsKey("save.instance.result.page")) {
                resultPage = (ResultPage) savedInstanceState
                        .getSerializable("save.instance.result.page");
            }
            if (savedInstanceState
                    .containsKey("save.instance.error.loading")){
                errorLoading = savedInstanceState
                        .getBoolean("save.instance.error.loading");
            }
        }

        // Builds the score line from the cycle, e.g. isSuccess true, score 7 and max score 10 give
        // the success string followed by " 7/10" in the positive colour; a failed cycle gets the
        // fail string and the negative colour.
        if (workflowCycle != null) {
            TextView answerValue = (TextView) findViewById(R.id.picomto_result_answer);

            if (answerValue != null) {
                answerValue.setText(getString(workflowCycle.isSuccess() ? R.string.result_success
                                : R.string.result_fail)
                                + " "
                                + workflowCycle.getScore()
                                + "/"
                                + workflowCycle.getMaxScore()
                );

                answerValue.setTextColor(workflowCycle.isSuccess() ? getResources()
                        .getColor(
                                R.color.peoplbrain_player_datacapture_result_positive)
                        : getResources()
                        .getColor(
                                R.color.peoplbrain_player_datacapture_result_negative));
            }
        }

        // scroller component
        scrollerComponent = (ListScrollerComponent) findViewById(R.id.scroll_component_result);
        // This activity receives the scroller's top, up, down and bottom events.
        if(scrollerComponent != null) {
            scrollerComponent.setScrollerComponentInterface(this);
        }

        resultsRecyclerView = (RecyclerView) findViewById(R.id.results_recyclerview);

        // The receiver is registered before requestWorkflowCycle starts the service, so the reply
        // broadcast already has a receiver waiting.
        broadcastReceiver = new PicomtoResultBroadcastReceiver();
        registerBroadcastReceiver();

        // On recreation no request is sent; a saved page is shown, otherwise a saved error is
        // shown, and if neither was saved the layout stays as inflated.
        if(savedInstanceState == null){
            requestWorkflowCycle();
        }else{
            if(resultPage != null){
                populateResults(resultPage);
            }else if(errorLoading){
                showLoadingError();
            }
        }
    }


    @Override
    public int getItemDecorationHeight() {
        // The scroller adds no extra spacing between rows.
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The up arrow closes the screen; the item is still passed to the superclass afterwards.
        if (itemId == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlassesHelper.showScrollHelpOnly(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each value is stored only when non-null, under the keys that onCreate reads back;
        // errorLoading is always stored.
        if (workflowCycle != null) {
            outState.putSerializable("save.instance.workflow.cycle",
                    workflowCycle);
        }

        if (howTo != null) {
            outState.putSerializable("save.instance.howto", howTo);
        }

        if (lang != null) {
            // The String is stored with putSerializable and read back with getString, which works
            // because the bundle keeps the same String object.
            outState.putSerializable("save.instance.lang", lang);
        }
        if(resultPage != null){
            outState.putSerializable("save.instance.result.page", resultPage);
        }
        outState.putSerializable("save.instance.error.loading", errorLoading);
    }

    @Override
    public void onScrollBottom() {
        // Each scroll handler acts on the NestedScrollView that wraps the list, and only once an
        // adapter is set, that is after populateResults has run.
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view_datacapture);
        RecyclerView contentRecyclerView = (RecyclerView) findViewById(R.id.results_recyclerview);

        if (contentRecyclerView != null && contentRecyclerView.getAdapter() != null) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    @Override
    public void onScrollDown() {
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view_datacapture);
        RecyclerView contentRecyclerView = (RecyclerView) findViewById(R.id.results_recyclerview);

        if (contentRecyclerView != null && contentRecyclerView.getAdapter() != null) {
            // Moves down by one visible height, e.g. a scroll view 800 pixels tall scrolls 800
            // pixels down, one screen per event.
            scrollView.scrollBy(0, scrollView.getHeight());
        }
    }

    @Override
    public void onScrollTop() {
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view_datacapture);
        RecyclerView contentRecyclerView = (RecyclerView) findViewById(R.id.results_recyclerview);

        if (contentRecyclerView != null && contentRecyclerView.getAdapter() != null) {
            scrollView.fullScroll(View.FOCUS_UP);
        }
    }

    /**
     * Bottom scroller event that scrolls up
     */
    @Override
    public void onScrollUp() {
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view_datacapture);
        RecyclerView contentRecyclerView = (RecyclerView) findViewById(R.id.results_recyclerview);

        if (contentRecyclerView != null && contentRecyclerView.getAdapter() != null) {
            // A negative offset of one visible height scrolls up one screen.
            scrollView.scrollBy(0, -scrollView.getHeight());
        }
    }

    /**
     * Loads the {@link ResultPage} from the broadcasted intent and
     * populates the views with the data
     *
     * @param intent - The broadcasted intent
     */
    private void loadResultPage(Intent intent) {
        // Only the extra "workflow.service.extra.object" carries the page; a broadcast without it
        // leaves the loader showing.
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("workflow.service.extra.object")) {
                resultPage = (ResultPage) intent
                        .getSerializableExtra("workflow.service.extra.object");
                populateResults(resultPage);

            }
        }
    }

    /**
     * Populates the results view {@link RecyclerView}
     *
     * @param page - {@link ResultPage}
     */
    private void populateResults(ResultPage page) {
        // The loader is hidden before the null check, so even a null page removes it.
        if(findViewById(R.id.layout_loader) != null) {
            findViewById(R.id.layout_loader).setVisibility(View.GONE);
        }
        if (page != null) {
            //ResultPage page has components (table) and workflow cycle (score)
            List<PageElement> pageElements = new ArrayList<PageElement>();

            // Each level of the page is checked in turn; if any part is missing, the list simply
            // stays without an adapter.
            if (page.getPage() != null) {
                if (page.getPage().getComponents() != null
                        && page.getPage().getComponents().size() > 0) {
                    //Components in Result Page -> Table
                    TableComponent tableComponent = (TableComponent) page.getPage().getComponents().get(0);
                    if (tableComponent != null && tableComponent.getData() != null) {
                        if (tableComponent.getData() instanceof DataComponent) {
                            if (tableComponent.getDataComponent().getColumns() != null) {
                                //Get columns - if column has reference, include in the adapter
                                for (Object column : tableComponent.getDataComponent().getColumns()) {
                                    if (column instanceof HashMap) {
                                        HashMap<Object, Object> columnHash = (HashMap<Object, Object>) column;
                                        if (columnHash.containsKey("reference")) {
                                            String reference = (String) columnHash.get("reference");
                                            PageElement pageElementColumn = howTo.findPageElement(reference);
                                            pageElements.add(pageElementColumn);
                                        }
                                    }
                                }

                                // The adapter pairs the resolved column elements with the table's
                                // responses and renders them in the chosen language.
                                ResultsAdapter adapter = new ResultsAdapter(pageElements, tableComponent.getDataComponent().getResponses(), lang);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                                        LinearLayoutManager.VERTICAL, false);
                                resultsRecyclerView.setLayoutManager(layoutManager);
                                resultsRecyclerView.setAdapter(adapter);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Unregister Receiver
        if(broadcastReceiver != null) {
            unregisterBroadcastReceiver();
        }
    }

    /**
     * Registers the broadcast receiver to receive the workflow cycle find and error actions
     */
    private void registerBroadcastReceiver() {

        // Listens for the two actions the receiver handles: a found cycle and a workflow error.
        if (broadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION.WORKFLOW.CYCLE.FIND");
            intentFilter.addAction("ACTION.WORKFLOW.ERROR");
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    broadcastReceiver, intentFilter);
        }
    }

    /**
     * Unregisters the broadcast receiver
     */
    private void unregisterBroadcastReceiver() {

        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    broadcastReceiver);
        }
    }

    /**
     * Requests the workflow cycle results for the current howto and workflow cycle
     */

    private void requestWorkflowCycle() {
        // Asks the service for a "find" with front "report" and the value "form" under the
        // manufacturing order key; the HowTo and cycle ids are added only when known.
        Intent intentWorkflowCycles = new Intent(this,
                WorkflowCycleIntentService.class);
        intentWorkflowCycles.putExtra("extra.workflow.action", "action.find");
        intentWorkflowCycles.putExtra("extra.workflow.front",  "report");
        intentWorkflowCycles.putExtra("extra.workflow.manufacturing.order.id",  "form");
        if(howTo != null){
            intentWorkflowCycles.putExtra("extra.workflow.howto.id", howTo.getId());
        }

        if(workflowCycle != null){
            intentWorkflowCycles.putExtra("extra.workflow.id", workflowCycle.getId());
        }

        startService(intentWorkflowCycles);
    }
    /**
     * Shows the error loading the results
     */
    private void showLoadingError(){

        // The flag is set first so that a later onSaveInstanceState keeps the error state across
        // recreation.
        errorLoading = true;
        ProgressBar loading = (ProgressBar) findViewById(R.id.loader_loading_results);
        if(loading != null){
            loading.setVisibility(View.GONE);
        }
        // The loading text view is reused to show the error message in place of the spinner.
        TextView errorLoadingTextView = (TextView) findViewById(R.id.loader_loading_text);
        if(errorLoadingTextView != null){
            errorLoadingTextView.setText(getResources().getString(R.string.error_loading_data));
        }
    }
    /**
     * Broadcast receiver for awaiting the workflow cycle results or an error
     */

    public class PicomtoResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Dispatches on the action string; any other action is ignored. LocalBroadcastManager
            // delivers on the main thread, so the handlers can update views directly.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("ACTION.WORKFLOW.CYCLE.FIND")) {
                    loadResultPage(intent);
                } else if (intent.getAction().equals("ACTION.WORKFLOW.ERROR")) {
                    showLoadingError();
                }
            }
        }
    }
}
