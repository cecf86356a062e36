/*
 * Lets the user pick meeting participants from a list of users fetched in the background, then
 * returns the checked ones to the caller. On a fresh start, onCreate builds a black list of ids
 * from the already-selected users passed in plus the session user, and asks UserIntentService for
 * all users along with that list. The answer comes back as a local broadcast that rebuilds the
 * adapter's rows. The users list, the adapter's position-keyed checked map and the black list are
 * saved across recreation, and a recreated activity shows the saved list instead of fetching
 * again.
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
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.user.UserIntentService;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.elvovik.peoplbrain.remote.meeting.recyclers.UsersRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectorUsersActivity extends AppCompatActivity {

    public static final Integer REQUEST_CODE_SELECT_USER = 2539;
    public static final String RESULT_EXTRA_USER_ADDED = "RESULT_EXTRA_USER_ADDED";
    public static final String EXTRA_RESTRICTED_GROUP = "EXTRA.RESTRICTED.GROUP";
    public static final String EXTRA_ALREADY_SELECTED_USERS = "EXTRA.ALREADY.SELECTED.USERS";
    private static final String ACTION_USER_FIND = "ACTION.USER.FIND";
    private static final String EXTRA_USER_OBJECT = "EXTRA.USER.OBJECT";
    private static final String SAVE_INSTANCE_SELECTED_USERS = "SAVE_INSTANCE_SELECTED_USERS";
    private static final String SAVE_INSTANCE_USERS = "SAVE_INSTANCE_USERS";
    private static final String SAVE_INSTANCE_BLACK_LIST = "SAVE_INSTANCE_BLACK_LIST";
    private Button addButton;
    /**
     * Checked state restored from a saved bundle, keyed by row position. It is null on a fresh
     * start, which makes setupRecyclerView seed every row as unchecked.
     */
    protected HashMap<Integer, Boolean> selectedUsers = null;
    /**
     * Current rows. Index i here must match adapter position i, because getSelectedUsers maps
     * checked positions back through this list.
     */
    private ArrayList<User> users = new ArrayList();
    private UsersRecyclerAdapter usersAdapter;
    /**
     * User ids sent to the find request as its black list extra. It is kept in saved state so a
     * recreated activity does not need the launching intent again.
     */
    private ArrayList<Integer> blackList = new ArrayList();

    private CustomBroadcastReceiver receiver;

    /**
     * Registered only with LocalBroadcastManager, so it hears broadcasts sent within this app
     * process, between onCreate and onDestroy.
     */
    public class CustomBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleFindResult(context, intent);
        }
    }

    private void handleFindResult(final Context context, Intent intent) {
        // Acts only on a find broadcast that carries the result collection; any other intent is
        // ignored and the list is left untouched.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_USER_FIND) && intent.getExtras() != null && intent.hasExtra(EXTRA_USER_OBJECT)) {
            PeoplbrainCollection collection = (PeoplbrainCollection) intent.getSerializableExtra(EXTRA_USER_OBJECT);
            // A null collection or a non-positive result count keeps the previous users, but the
            // list is still rebuilt below. So an empty first fetch turns the blank placeholder row
            // into the no-users message.
            if (!(collection == null || collection.getResult() == null || collection.getNbResults() <= 0L)) {
                this.users = (ArrayList) collection.getResult();
            }
            updateList();
        }
    }


    /**
     * Adds the ids of the given users, then the session user's id. Only the session id is checked
     * for duplicates, and a null list still adds the session user.
     */
    private void addToBlackList(ArrayList<User> users) {
        if (users != null) {
            for (User user : users) {
                this.blackList.add(user.getId().intValue());
            }
        }
        if (PeoplbrainUserSession.getInstance().getUser(this) != null && !this.blackList.contains(PeoplbrainUserSession.getInstance().getUser(this).getId().intValue())) {
            this.blackList.add(PeoplbrainUserSession.getInstance().getUser(this).getId().intValue());
        }
    }

    private void registerReceiver() {
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, createUserFindFilter());
        }
    }

    private IntentFilter createUserFindFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USER_FIND);
        return filter;
    }

    private ArrayList<Integer> getBlackList() {
        return this.blackList;
    }

    /**
     * Rebuilds the adapter from users. clear() also empties the checked map, so addItems seeds
     * every row as unchecked and earlier ticks are lost.
     */
    private void updateList() {
        this.usersAdapter.clear();
        this.usersAdapter.addItems(this.users);
        this.usersAdapter.notifyDataSetChanged();
    }

    private void unregisterReceiver() {
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        }
    }

    private void bindViews() {
        this.addButton = (Button) findViewById(R.id.button_add);
        setupRecyclerView();
    }

    /**
     * Builds the adapter from users and the restored selection. With no users yet it adds a blank
     * placeholder row, which stays until a find result rebuilds the list.
     */
    private void setupRecyclerView() {
        RecyclerView listRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        // Checkable rows without delete buttons.
        this.usersAdapter = new UsersRecyclerAdapter(true, false);
        this.usersAdapter.clear();
        this.usersAdapter.addItems(this.users, this.selectedUsers);
        if (this.users == null || this.users.size() == 0) {
            this.usersAdapter.addEmpty();
        }
        listRecyclerView.setAdapter(this.usersAdapter);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
    }

    private void setupListeners() {
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectorUsersActivity.this.confirmSelection();
            }
        });
    }

    private void cancelSelection() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The result extra holds an ArrayList of User built from the checked rows.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA_USER_ADDED, getSelectedUsers());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each map key is a row position used as an index into users. For a checked map {0=false,
     * 1=true, 2=true} this returns users 1 and 2, in the map's iteration order.
     */
    private ArrayList<User> getSelectedUsers() {
        ArrayList<User> selectedMeetingUsers = new ArrayList();
        for (Map.Entry<Integer, Boolean> entry : this.usersAdapter.getItemsChecked().entrySet()) {
            if (entry.getValue()) {
                selectedMeetingUsers.add(this.users.get(entry.getKey()));
            }
        }
        return selectedMeetingUsers;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.picomto_remote_users_availables));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Requests every user (query "*") from UserIntentService with the current black list. The
     * remote-only flag is added only when RemoteHelper.handleRemoteByGroup returns true, and the
     * result arrives later through CustomBroadcastReceiver.
     */
    protected void fetchUsers() {
        Intent findIntent = new Intent(this, UserIntentService.class);
        findIntent.putExtra("extra.user.action", "action.find");
        findIntent.putExtra("extra.user.query", "*");
        findIntent.putExtra("extra.user.limit", 0);
        findIntent.putExtra("extra.user.black.list", getBlackList());
        if (RemoteHelper.handleRemoteByGroup(this)) {
            findIntent.putExtra("extra.licence.remote.only", true);
        }
        startService(findIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored first so that setupRecyclerView, called from bindViews below, builds
        // the adapter from the saved users and selection.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVE_INSTANCE_SELECTED_USERS)) {
                this.selectedUsers = (HashMap) savedInstanceState.getSerializable(SAVE_INSTANCE_SELECTED_USERS);
            }
            if (savedInstanceState.containsKey(SAVE_INSTANCE_USERS)) {
                this.users = (ArrayList) savedInstanceState.getSerializable(SAVE_INSTANCE_USERS);
            }
            if (savedInstanceState.containsKey(SAVE_INSTANCE_BLACK_LIST)) {
                this.blackList = savedInstanceState.getIntegerArrayList(SAVE_INSTANCE_BLACK_LIST);
            }
        } else if (!(getIntent() == null || getIntent().getExtras() == null || !getIntent().hasExtra(EXTRA_ALREADY_SELECTED_USERS))) {
            addToBlackList((ArrayList) getIntent().getSerializableExtra(EXTRA_ALREADY_SELECTED_USERS));
        }
        setContentView(R.layout.picomto_selector_activity);
        setFinishOnTouchOutside(false);
        bindViews();
        setupListeners();
        setupToolbar();
        // The adapter exists by now, so a broadcast arriving after registration can rebuild it.
        // Registration also comes before the fetch request that leads to the broadcast.
        this.receiver = new CustomBroadcastReceiver();
        registerReceiver();
        // Fetch only on first creation and when online; otherwise the list stays as restored, or
        // as the blank placeholder.
        if (savedInstanceState == null && UtilsOffline.isOnline(this)) {
            fetchUsers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button cancels the selection, and super is still called afterwards for every
        // item.
        if (item.getItemId() == android.R.id.home) {
            cancelSelection();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // users is always saved; the checked map and black list are saved only when present,
        // matching the containsKey checks in onCreate.
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_INSTANCE_USERS, this.users);
        if (this.usersAdapter != null) {
            outState.putSerializable(SAVE_INSTANCE_SELECTED_USERS, this.usersAdapter.getItemsChecked());
        }
        if (this.blackList != null) {
            outState.putIntegerArrayList(SAVE_INSTANCE_BLACK_LIST, this.blackList);
        }
    }
}
