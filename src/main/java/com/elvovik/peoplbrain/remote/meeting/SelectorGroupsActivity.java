/*
 * Keeps the ids of groups the caller already chose in a black list, starts GroupIntentService when
 * online, and fills the list from the group broadcast without the black-listed ids. Checked state
 * lives in the adapter as a map from position to boolean, so groups must stay in adapter order for
 * getCheckedGroups to map positions back to groups. The group list, checked map and black list are
 * saved on recreation, and loading is skipped in that case. The receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.elvovik.peoplbrain.remote.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.libraries.suggestion.GroupIntentService;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.remote.meeting.recyclers.GroupsRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the groups loaded through GroupIntentService, except those the caller already chose, and
 * returns the checked ones with RESULT_OK.
 * The groups arrive by local broadcast, not as a return value.
 */
public class SelectorGroupsActivity extends AppCompatActivity {

    private GroupsRecyclerAdapter groupsAdapter;
    private ArrayList<Group> groups = new ArrayList<>();
    /**
     * Checked state restored from saved state, keyed by position. It is null on a fresh start and
     * is passed to the adapter only when the list is built.
     */
    protected HashMap<Integer, Boolean> selectedGroups = null;
    public static final String RESULT_EXTRA_GROUPS_ADDED = "RESULT_EXTRA_GROUPS_ADDED";
    public static final String EXTRA_ALREADY_SELECTED_GROUPS = "EXTRA.ALREADY.SELECTED.GROUPS";
    public static final Integer REQUEST_CODE_SELECT_GROUP = 2540;
    /**
     * Ids of the groups the caller had already chosen. On a fresh start they come from the launch
     * extra; after recreation they are restored from saved state.
     */
    private ArrayList<Integer> blackListIds = new ArrayList<>();
    private CustomBroadcastReceiver groupReceiver;
    private Button addButton;

    /**
     * Acts only on ACTION.GROUP.GET carrying EXTRA.GROUP.OBJECT. A non-empty collection replaces
     * groups with a new list keeping groups whose id is null or not black-listed; for example, ids
     * 1, 2 and 3 with black list [2] keep 1 and 3. An empty or null collection keeps the previous
     * list, but the adapter is still refilled.
     */
    private void onGroupsReceived(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("ACTION.GROUP.GET")
                && intent.getExtras() != null) {
            if (intent.hasExtra("EXTRA.GROUP.OBJECT")) {
                PeoplbrainCollection collection = (PeoplbrainCollection) intent.getSerializableExtra("EXTRA.GROUP.OBJECT");
                if (collection != null && collection.getResult() != null && collection.getNbResults() > 0L) {
                    // Manage the data
                    ArrayList<Group> received = (ArrayList<Group>) collection.getResult();
                    groups = new ArrayList<>();
                    for (Group group : received) {
                        if (group.getId() == null
                                || !blackListIds.contains(group.getId().intValue())) {
                            groups.add(group);
                        }
                    }
                }
                refreshGroupsList();
            }
        }
    }

    private void addToBlackList(ArrayList<Group> groups) {
        if (groups != null) {
            for (Group group : groups) {
                // Ids are stored as Integer values, so contains in onGroupsReceived matches on the
                // same intValue.
                blackListIds.add(group.getId().intValue());
            }
        }
    }

    private void registerReceiver() {
        if (groupReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(groupReceiver,
                    createReceiverFilter());
        }
    }

    private IntentFilter createReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION.GROUP.GET");
        return filter;
    }

    private void refreshGroupsList() {
        groupsAdapter.clear();
        groupsAdapter.addItems(groups);
        groupsAdapter.notifyDataSetChanged();
    }

    private void unregisterReceiver() {
        if (groupReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupReceiver);
        }
    }

    private void findViews() {
        addButton = (Button) findViewById(R.id.button_add);
        setupGroupsList();
    }

    private void setupGroupsList() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_view);
        groupsAdapter = new GroupsRecyclerAdapter(true, false);
        groupsAdapter.clear();
        groupsAdapter.addItems(groups, selectedGroups);
        // With no groups, the adapter shows an empty placeholder row instead of a blank list.
        if (groups == null || groups.size() == 0) {
            groupsAdapter.addEmpty();
        }
        recyclerView.setAdapter(groupsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
    }

    private void setupClickListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }

    private void cancelSelection() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    private void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA_GROUPS_ADDED, getCheckedGroups());
        this.setResult(RESULT_OK, intent);
        this.finish();

    }

    /**
     * The keys of the checked map are adapter positions and serve directly as indexes into groups.
     * Only entries whose value is true are returned.
     */
    private ArrayList<Group> getCheckedGroups() {
        ArrayList<Group> checkedGroups = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : groupsAdapter.getItemsChecked().entrySet()) {
            if (entry.getValue()) {
                checkedGroups.add(groups.get(entry.getKey()));
            }
        }
        return checkedGroups;
    }

    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.picomto_remote_groups_availables));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Requests groups matching "*". The result does not come back here; it arrives later by local
     * broadcast.
     */
    protected void loadGroups() {
        Intent intent = new Intent(this, GroupIntentService.class);
        intent.putExtra("extra.group.action", "action.find");
        intent.putExtra("extra.group.query", "*");
        intent.putExtra("extra.group.limit", 0);
        startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreation restores the three saved values. A fresh start only fills the black list from
        // the caller's extra.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SAVE_INSTANCE_SELECTED_GROUPS")) {
                selectedGroups = (HashMap<Integer, Boolean>) savedInstanceState.getSerializable("SAVE_INSTANCE_SELECTED_GROUPS");
            }

            if (savedInstanceState.containsKey("SAVE_INSTANCE_GROUPS")) {
                groups = (ArrayList<Group>) savedInstanceState.getSerializable("SAVE_INSTANCE_GROUPS");
            }

            if (savedInstanceState.containsKey("SAVE_INSTANCE_BLACK_LIST")) {
                blackListIds = savedInstanceState.getIntegerArrayList("SAVE_INSTANCE_BLACK_LIST");
            }
        } else if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().hasExtra(EXTRA_ALREADY_SELECTED_GROUPS)) {
            //  Add the current groups to the black list
            addToBlackList((ArrayList<Group>) getIntent().getSerializableExtra(EXTRA_ALREADY_SELECTED_GROUPS));
        }
        // Called after the restore because findViews builds the adapter from groups and
        // selectedGroups.
        setContentView(R.layout.picomto_selector_activity);

        // Touching outside the window does not close the selector.
        setFinishOnTouchOutside(false);

        findViews();
        setupClickListeners();
        setupToolbar();

        // Broadcast receiver
        groupReceiver = new CustomBroadcastReceiver();
        registerReceiver();

        // After recreation the saved groups are shown with no reload. On a fresh start while
        // offline, the list stays empty.
        if (savedInstanceState == null) {
            // Load the groups only if necessary
            if (UtilsOffline.isOnline(this)) {
                loadGroups();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the receiver is unregistered only here, broadcasts that arrive while the
        // activity is in the background still update the list.
        unregisterReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelSelection();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving the list keeps the restored checked positions pointing at the same groups.
        savedInstanceState.putSerializable("SAVE_INSTANCE_GROUPS", groups);

        if (groupsAdapter != null) {
            savedInstanceState.putSerializable("SAVE_INSTANCE_SELECTED_GROUPS", groupsAdapter.getItemsChecked());
        }

        if (blackListIds != null) {
            savedInstanceState.putIntegerArrayList("SAVE_INSTANCE_BLACK_LIST", blackListIds);
        }
    }

    /**
     * Declared as an inner class so it can forward each broadcast to this activity's
     * onGroupsReceived.
     */
    public class CustomBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onGroupsReceived(context, intent);
        }
    }
}
