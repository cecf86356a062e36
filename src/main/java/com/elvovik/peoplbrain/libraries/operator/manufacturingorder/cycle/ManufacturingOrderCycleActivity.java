/*
 * Activity listing the workflow cycles of one how-to within one manufacturing order. onCreate
 * restores the how-to and order from saved state or the intent, builds the list, and registers a
 * local broadcast receiver before asking WorkflowIntentService for the cycles; the service answers
 * with a FIND or ERROR broadcast, and showCycles turns the answer into a header, the cycle rows
 * and placeholder rows. A row tap opens the new-cycle screen for a result, and its return reloads
 * the list. Pull-to-refresh, the parent's refresh hook and the scroll commands all act on the same
 * list and adapter.
 */
package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.glasses.component.ListScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.ListScrollerListener;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.OperatorManufacturingActivity;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.model.HeaderCycleObject;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.model.RowCycleObject;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos.ManufacturingOrderHowtosActivity;
import com.elvovik.peoplbrain.libraries.operator.service.WorkflowIntentService;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.ManufacturingOrder;
import com.elvovik.peoplbrain.model.WorkflowCycle;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Cycles of one guide within one manufacturing order. Each existing cycle is a row (started ones
 * can be resumed); the rows after them, up to the order's quantity, wait for a new cycle, and the
 * first of them starts one through the new-cycle screen.
 */
public class ManufacturingOrderCycleActivity extends OperatorManufacturingActivity {

    /**
     * Key used both for the launching intent and for the saved instance state.
     */
    public static final String EXTRA_CYCLE_HOWTO = "manufacturing.order.cycle.activity.extra.howto";

    /**
     * Both stay null when neither the saved state nor the intent carries them; loadCycles then
     * asks the service for nothing.
     */
    private HowTo howTo = null;
    private ManufacturingOrder manufacturingOrder = null;

    protected RecyclerView list;
    private ManufacturingOrderCycleListRecyclerAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListScrollerComponent listScroller;

    private WorkflowReceiver workflowReceiver;
    /**
     * Tracks whether the receiver is registered so that unregistering happens once and registering
     * can be repeated.
     */
    private boolean receiverRegistered = false;

    /**
     * The screen that creates or resumes a cycle; subclasses open their own variant.
     */
    protected Class getNewCycleClass() {
        return NewCycleActivity.class;
    }

    @Override
    public ManufacturingOrder getManufacturingOrder() {
        return manufacturingOrder;
    }

    @Override
    public void setManufacturingOrder(ManufacturingOrder manufacturingOrder) {
        this.manufacturingOrder = manufacturingOrder;
    }

    public HowTo getHowTo() {
        return howTo;
    }

    /**
     * The parent's refresh hook reloads the cycles through the same service request as a
     * pull-to-refresh.
     */
    @Override
    protected void refresh() {
        loadCycles();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order must be known before super.onCreate, which fetches its current version.
        Bundle source = savedInstanceState != null ? savedInstanceState
                : (getIntent() != null ? getIntent().getExtras() : null);
        if (source != null) {
            howTo = (HowTo) source.getSerializable(EXTRA_CYCLE_HOWTO);
            manufacturingOrder = (ManufacturingOrder) source.getSerializable(ManufacturingOrderHowtosActivity.MANUFACTURING_ORDER_OBJECT);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picomto_manufacturing_order_cycle_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (howTo != null && howTo.getName() != null) {
                    // The title uses the language chosen by getLang; a how-to without that name
                    // gets an empty title.
                    String name = howTo.getName().get(getLang());
                    getSupportActionBar().setTitle(name != null ? name : "");
                }
            }
        }

        list = findViewById(R.id.listView);
        adapter = new ManufacturingOrderCycleListRecyclerAdapter(this);
        // Shown while the cycles load
        adapter.addEmpty();
        if (list != null) {
            // A grid of one column, which ListScrollerComponent pages through.
            list.setLayoutManager(new GridLayoutManager(this, 1));
            // The list exists before the receiver is registered, as the first load starts from
            // registerManufacturingReceiver below.
            list.setAdapter(adapter);
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadCycles();
                }
            });
        }

        View scroller = findViewById(R.id.scroll_component_list_cycle);
        // The scroller is attached only when this instance implements ListScrollerListener;
        // otherwise the scroll methods below do nothing.
        if (scroller instanceof ListScrollerComponent && this instanceof ListScrollerListener) {
            listScroller = (ListScrollerComponent) scroller;
            listScroller.setScrollerComponentInterface((ListScrollerListener) this);
        }

        // The receiver must exist before registerManufacturingReceiver, which registers it and
        // then starts the first load, so the service's answer cannot arrive unheard.
        workflowReceiver = new WorkflowReceiver();
        registerManufacturingReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops showCycles from running on a destroyed screen when a late answer
        // arrives.
        unregisterManufacturingReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both objects are saved so that onCreate can restore them before super.onCreate after
        // recreation.
        outState.putSerializable(EXTRA_CYCLE_HOWTO, howTo);
        outState.putSerializable(ManufacturingOrderHowtosActivity.MANUFACTURING_ORDER_OBJECT, manufacturingOrder);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the new-cycle screen reloads the cycles; only a cancel carrying a cause
        // shows that cause first.
        if (requestCode == NewCycleActivity.REQUEST_CODE_NEW_CYCLE_ACTIVITY) {
            if (resultCode == RESULT_CANCELED && data != null
                    && data.getStringExtra(NewCycleActivity.EXTRA_RESULT_ERROR_CAUSE) != null) {
                showError(data.getStringExtra(NewCycleActivity.EXTRA_RESULT_ERROR_CAUSE));
            }
            loadCycles();
        }
    }

    /**
     * (Re)registers the receiver of the workflow service, then asks it for the cycles of this
     * order and guide; they come back as ACTION.WORKFLOW.FIND.
     */
    protected void registerManufacturingReceiver() {
        // Unregistering first keeps repeated calls from registering the receiver twice.
        unregisterManufacturingReceiver();
        if (workflowReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WorkflowIntentService.ACTION_WORKFLOW_FIND);
            filter.addAction(WorkflowIntentService.ACTION_WORKFLOW_ERROR);
            LocalBroadcastManager.getInstance(this).registerReceiver(workflowReceiver, filter);
            receiverRegistered = true;
        }
        loadCycles();
    }

    private void unregisterManufacturingReceiver() {
        if (receiverRegistered && workflowReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(workflowReceiver);
            receiverRegistered = false;
        }
    }

    private void loadCycles() {
        // Without both the how-to and the order no request is made: with no order the not-found
        // row is shown; with an order but no how-to, placeholder rows are shown from cycle 1.
        if (howTo == null || manufacturingOrder == null) {
            showCycles(null);
            return;
        }
        if (swipeRefreshLayout != null) {
            // The refresh indicator stays on until showCycles answers the service's broadcast.
            swipeRefreshLayout.setRefreshing(true);
        }
        Intent intent = new Intent(this, WorkflowIntentService.class);
        intent.putExtra(WorkflowIntentService.EXTRA_ACTION, WorkflowIntentService.ACTION_FIND);
        intent.putExtra(WorkflowIntentService.EXTRA_HOWTO_ID, howTo.getId());
        intent.putExtra(WorkflowIntentService.EXTRA_MANUFACTURING_ORDER_ID, manufacturingOrder.getId());
        // The answer arrives later through WorkflowReceiver, not as a return value.
        startService(intent);
    }

    /**
     * Rows: the header, the cycles, then one row per cycle still to run up to the order's
     * quantity, of which only the first can be started. Without cycles and without any cycle left
     * to run, the not-found row is shown.
     */
    private void showCycles(PeoplbrainCollection<WorkflowCycle> cycles) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Clearing first drops the loading row and any previous result.
        adapter.clear();

        ArrayList<Object> rows = new ArrayList<>();
        int count = cycles != null && cycles.getResult() != null ? cycles.getResult().size() : 0;
        if (count > 0) {
            rows.addAll(cycles.getResult());
        }
        // Without a quantity on the order, count + 1 gives exactly one startable row; without an
        // order no placeholder is added. With quantity 5 and 2 cycles, rows 3, 4 and 5 are added
        // and only row 3 can be started; with count at or above the quantity, none are added.
        long quantity = manufacturingOrder != null && manufacturingOrder.getQuantity() != null
                ? manufacturingOrder.getQuantity() : (manufacturingOrder != null ? count + 1 : 0);
        for (long cycle = count + 1; cycle <= quantity; cycle++) {
            rows.add(new RowCycleObject(cycle == count + 1));
        }

        if (rows.isEmpty()) {
            // The not-found row is added alone, without the header.
            adapter.addNotFoundObject();
            adapter.notifyDataSetChanged();
        } else {
            // The header goes first and is added only when there is at least one row below it.
            rows.add(0, new HeaderCycleObject());
            adapter.addItems(rows);
        }
    }

    private void showError(String message) {
        // Errors show only when the content container exists; a null message falls back to the
        // generic list error.
        if (findViewById(R.id.activity_content) != null) {
            GlobalUtils.displayErrorSnackBar(findViewById(R.id.activity_content), this,
                    message != null ? message : getString(R.string.picomto_error_list_operator), Snackbar.LENGTH_LONG);
        }
    }

    private String getLang() {
        String lang = Locale.getDefault().getLanguage();
        // The device language is kept when the how-to lists it or lists no languages; otherwise
        // the first listed language is used.
        if (howTo != null && howTo.getLangs() != null && !howTo.getLangs().isEmpty() && !howTo.getLangs().contains(lang)) {
            lang = howTo.getLangs().get(0);
        }
        return lang;
    }

    /**
     * Label of a cycle status, given in lower case.
     */
    public String getStatus(String status) {
        // The status must not be null, since a switch on a null String throws
        // NullPointerException; an unknown status is returned as given.
        switch (status) {
            case "created":
                return getString(R.string.picomto_cycle_status_created);
            case "started":
                return getString(R.string.picomto_cycle_status_started);
            case "paused":
                return getString(R.string.picomto_cycle_status_paused);
            case "stopped":
                return getString(R.string.picomto_cycle_status_stopped);
            case "completed":
                return getString(R.string.picomto_cycle_status_completed);
            default:
                return status;
        }
    }

    /**
     * A row was tapped: a null cycle starts a new one, any other resumes it.
     */
    public void onClick(View view, WorkflowCycle workflowCycle) {
        // getNewCycleClass lets a subclass open its own screen; howTo must be set here, since its
        // id is read unguarded.
        Intent intent = new Intent(this, getNewCycleClass());
        intent.putExtra(NewCycleActivity.EXTRA_CYCLE_WORKFLOW_CYCLE, workflowCycle);
        intent.putExtra(NewCycleActivity.EXTRA_CYCLE_HOWTO_ID, howTo.getId());
        intent.putExtra(NewCycleActivity.EXTRA_CYCLE_LANG, getLang());
        intent.putExtra(NewCycleActivity.EXTRA_CYCLE_MANUFACTURING_ORDER, manufacturingOrder);
        intent.putExtra(NewCycleActivity.EXTRA_CYCLE_SERVER, getServer());
        startActivityForResult(intent, NewCycleActivity.REQUEST_CODE_NEW_CYCLE_ACTIVITY);
    }

    //region SCROLL (voice commands on glasses)
    public void onScrollTop() {
        // Does nothing when no scroller was attached in onCreate or the list is missing.
        if (listScroller != null && list != null) {
            listScroller.scrollToTop(list);
        }
    }

    public void onScrollUp() {
        if (listScroller != null && list != null) {
            listScroller.scrollPageUp(list);
        }
    }

    public void onScrollDown() {
        if (listScroller != null && list != null) {
            listScroller.scrollPageDown(list);
        }
    }

    public void onScrollBottom() {
        if (listScroller != null && list != null) {
            listScroller.scrollToBottom(list);
        }
    }

    public int getItemDecorationHeight() {
        // The list has no item decoration, so the scroller adds no extra height per row.
        return 0;
    }
    //endregion

    private class WorkflowReceiver extends BroadcastReceiver {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // FIND carries the collection of cycles; ERROR clears the list down to placeholder
            // rows and shows the generic error message.
            if (intent.getAction().equals(WorkflowIntentService.ACTION_WORKFLOW_FIND)) {
                showCycles((PeoplbrainCollection<WorkflowCycle>) intent.getSerializableExtra(WorkflowIntentService.EXTRA_WORKFLOW_OBJECT));
            } else if (intent.getAction().equals(WorkflowIntentService.ACTION_WORKFLOW_ERROR)) {
                showCycles(null);
                showError(null);
            }
        }
    }
}
