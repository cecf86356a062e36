/*
 * Lets the user choose users and groups for a private remote room, then create that room, join it
 * and open the meeting. The chosen users and groups are kept in two lists. These lists are saved
 * when the activity is recreated, shown through two adapters whose rows can be removed, and passed
 * to the selector and room creation screens. Any change to either list clears the current room, so
 * a new room must be created. Creating a room returns a RemoteExpert, which turns the call button
 * into a join button. Joining returns the room again, opens the meeting and finishes this
 * activity; every result arrives through onActivityResult, keyed by request code.
 */
package com.elvovik.peoplbrain.remote.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.model.remote.RemoteExpert;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.remote.PicomtoMeetActivity;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.elvovik.peoplbrain.remote.RemoteQRCodeActivity;
import com.elvovik.peoplbrain.remote.RoomConnectionActivity;
import com.elvovik.peoplbrain.remote.RoomCreationActivity;
import com.elvovik.peoplbrain.remote.meeting.recyclers.GroupsRecyclerAdapter;
import com.elvovik.peoplbrain.remote.meeting.recyclers.RecyclerAdapterInterface;
import com.elvovik.peoplbrain.remote.meeting.recyclers.SelectorRecyclerAdapter;
import com.elvovik.peoplbrain.remote.meeting.recyclers.UsersRecyclerAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class PrivateRoomActivity extends AppCompatActivity
        implements RecyclerAdapterInterface {

    public static int REQUEST_CODE_CREATE_PRIVATE_ROOM = 5742;
    /**
     * The room that has been created or joined. Null means no room exists yet, and then the call
     * button creates one.
     */
    protected RemoteExpert roomRemoteExpert;
    private Button addGroupButton;
    private Button addUserButton;
    private Button createCallButton;
    private Button qrCodeButton;
    /**
     * Layout group around the group controls. It is hidden when RemoteHelper.handleRemoteByGroup
     * returns true.
     */
    private Group groupVisibility;

    private UsersRecyclerAdapter usersAdapter;
    private GroupsRecyclerAdapter groupsAdapter;
    /**
     * Rows in the users adapter follow the order of this list, and onItemRemovedAtPosition relies
     * on that. In onCreate the list is replaced by the saved one when the activity is recreated.
     */
    private ArrayList<User> users = new ArrayList<>();
    private ArrayList<com.elvovik.peoplbrain.model.Group> groups = new ArrayList<>();

    /**
     * Must run after setContentView. It also builds both lists, so users and groups must already
     * hold any restored values.
     */
    private void initViews() {
        addGroupButton = findViewById(R.id.button_add_group);
        addUserButton = findViewById(R.id.button_add_user);
        createCallButton = findViewById(R.id.button_create_call);
        qrCodeButton = findViewById(R.id.button_qrcode);
        groupVisibility = findViewById(R.id.group_group_visibility);

        setupLists();
    }

    /**
     * When the layout has no main_container, no snackbar is shown and the message is dropped.
     */
    private void showError(String message) {
        if (findViewById(R.id.main_container) != null) {
            GlobalUtils.displayErrorSnackBar(findViewById(R.id.main_container), this,
                    message, Snackbar.LENGTH_LONG);
        }
    }

    private void setupLists() {
        setupUsersList();
        setupGroupsList();
    }

    /**
     * Stores the returned room and relabels the buttons, so the call button reads join and the QR
     * button can appear.
     */
    private void handleRoomResult(Intent intent) {
        if (intent != null) {
            setRoomRemoteExpert((RemoteExpert) intent.getExtras()
                    .getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT));
            updateButtons();
        }
    }

    private void setupGroupsList() {
        RecyclerView recyclerView = findViewById(R.id.list_view_groups);
        // The adapter gets this activity as its listener, so removing a row calls back into
        // onItemRemovedAtPosition.
        groupsAdapter = new GroupsRecyclerAdapter(false, true, this);
        groupsAdapter.clear();
        groupsAdapter.addItems(groups);
        recyclerView.setAdapter(groupsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
    }

    private void setupUsersList() {
        RecyclerView recyclerView = findViewById(R.id.list_view_users);
        usersAdapter = new UsersRecyclerAdapter(false, true, this);
        usersAdapter.clear();
        usersAdapter.addItems(users);
        recyclerView.setAdapter(usersAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Needs the buttons that initViews found. It ends with refreshCallButton so the button's
     * enabled state and label match the current lists.
     */
    private void setupClickListeners() {
        if (RemoteHelper.handleRemoteByGroup(this)) {
            groupVisibility.setVisibility(View.GONE);
        }
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserSelector();
            }
        });
        addGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroupSelector();
            }
        });
        createCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both steps: it creates a room when none exists, and joins the
                // room once it does.
                if (getRoomRemoteExpert() == null) {
                    openRoomCreation();
                } else {
                    joinRoom();
                }
            }
        });

        qrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrCode();
            }
        });

        refreshCallButton();
    }

    /**
     * The QR screen opens only when the room has a QR code; otherwise the click does nothing.
     */
    private void showQrCode() {
        if (getRoomRemoteExpert() != null && getRoomRemoteExpert().getQrcode() != null) {
            Intent intent = new Intent(PrivateRoomActivity.this, RemoteQRCodeActivity.class);
            intent.putExtra("extra.remote.qrcode.activity.qrcodes", getRoomRemoteExpert().getQrcode());
            intent.putExtra("extra.remote.qrcode.activity.type", "private");
            startActivity(intent);
        }
    }

    /**
     * Sends the current selection to the creation screen. Its result is handled in
     * onActivityResult under RoomCreationActivity.REQUEST_CODE_CREATE_PRIVATE_ROOM.
     */
    private void openRoomCreation() {
        Intent intent = new Intent(PrivateRoomActivity.this, RoomCreationActivity.class);
        intent.putExtra(RoomCreationActivity.EXTRA_TYPE, "private");
        intent.putExtra(RoomCreationActivity.EXTRA_USERS, users);
        intent.putExtra(RoomCreationActivity.EXTRA_GROUPS, groups);
        startActivityForResult(intent, RoomCreationActivity.REQUEST_CODE_CREATE_PRIVATE_ROOM);
    }

    private void openGroupSelector() {
        Intent intent = new Intent(PrivateRoomActivity.this, SelectorGroupsActivity.class);
        // Passes the groups already chosen so the selector can leave them out of its list.
        intent.putExtra(SelectorGroupsActivity.EXTRA_ALREADY_SELECTED_GROUPS, groups);
        startActivityForResult(intent, SelectorGroupsActivity.REQUEST_CODE_SELECT_GROUP);
    }

    private void openUserSelector() {
        Intent intent = new Intent(PrivateRoomActivity.this, SelectorUsersActivity.class);
        intent.putExtra("EXTRA.ALREADY.SELECTED.USERS", users);
        startActivityForResult(intent, SelectorUsersActivity.REQUEST_CODE_SELECT_USER);
    }

    /**
     * A room with a non-empty QR code shows the QR button, and any room labels the call button
     * join. If a room exists but has no QR code, the QR button's visibility is left unchanged.
     * With no room, the QR button is hidden and the label reads create.
     */
    private void updateButtons() {
        if (getRoomRemoteExpert() != null) {
            if (qrCodeButton != null && getRoomRemoteExpert().getQrcode() != null &&
                    !getRoomRemoteExpert().getQrcode().isEmpty()) {
                qrCodeButton.setVisibility(View.VISIBLE);
            }
            if (createCallButton != null) {
                createCallButton.setText(R.string.picomto_remote_join_call);
            }
        } else {
            createCallButton.setText(R.string.picomto_remote_create_private_room);
            if (qrCodeButton != null) {
                qrCodeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The owner and the username both take the connected user's name. The room id is added only
     * when the room has one.
     */
    private void joinRoom() {
        Intent intent = new Intent(PrivateRoomActivity.this, RoomConnectionActivity.class);
        intent.putExtra(RoomConnectionActivity.EXTRA_OWNER, RemoteHelper.getConnectedUserName(this));
        intent.putExtra(RoomConnectionActivity.EXTRA_ANONYME, false);
        intent.putExtra(RoomConnectionActivity.EXTRA_TYPE, "private");
        intent.putExtra(RoomConnectionActivity.EXTRA_USERNAME, RemoteHelper.getConnectedUserName(this));
        if (getRoomRemoteExpert() != null && getRoomRemoteExpert().getId() != null) {
            intent.putExtra(RoomConnectionActivity.EXTRA_ROOM_ID, getRoomRemoteExpert().getId());
        }
        startActivityForResult(intent, RoomConnectionActivity.REQUEST_CODE_JOIN_PRIVATE_ROOM);
    }

    private void showCreationError() {
        GlobalUtils.displayErrorSnackBar(findViewById(R.id.main_container), this,
                getString(R.string.picomto_remote_room_creation_error), Snackbar.LENGTH_LONG);
    }

    /**
     * Refills the adapter from the list, then drops the room because it was built for the old
     * selection. refreshCallButton then sets the label back to create.
     */
    private void onUsersChanged() {
        usersAdapter.clear();
        usersAdapter.addItems(users);
        usersAdapter.notifyDataSetChanged();
        setRoomRemoteExpert(null);
        refreshCallButton();
    }

    private void onGroupsChanged() {
        groupsAdapter.clear();
        groupsAdapter.addItems(groups);
        groupsAdapter.notifyDataSetChanged();
        setRoomRemoteExpert(null);
        refreshCallButton();
    }

    /**
     * The button is enabled when at least one user or group is chosen. For example, 0 users and 2
     * groups enables it, while 0 users and 0 groups disables it and dims it to half opacity.
     */
    private void refreshCallButton() {
        if (createCallButton != null) {
            // Handle create call button
            if (groups == null || groups.size() == 0) {
                if (users == null || users.size() == 0) {
                    createCallButton.setEnabled(false);
                    createCallButton.setAlpha(0.5f);
                } else {
                    createCallButton.setEnabled(true);
                    createCallButton.setAlpha(1.0f);
                }
            } else {
                createCallButton.setEnabled(true);
                createCallButton.setAlpha(1.0f);
            }
        }
        // Always runs, so the label and the QR button stay in step with the room.
        updateButtons();
    }

    private void setupToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.picomto_remote_launch_private_room));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Going up reports RESULT_CANCELED to the caller.
     */
    private void closeActivity() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Opens the meeting for the stored room under the connected user's name and then finishes.
     * Nothing happens if the data or the room is null.
     */
    protected void launchMeeting(Intent data) {
        if (data != null && roomRemoteExpert != null) {
            PicomtoMeetActivity.launch(this, roomRemoteExpert, RemoteHelper.getConnectedUserName(this));
            finish();
        }
    }

    public RemoteExpert getRoomRemoteExpert() {
        return roomRemoteExpert;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SelectorUsersActivity.REQUEST_CODE_SELECT_USER) {
            // Handle selector result
            if (resultCode == RESULT_OK) {
                // User has accepted it
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("RESULT_EXTRA_USER_ADDED")) {
                        // The returned users are added to the current selection rather than
                        // replacing it.
                        users.addAll((ArrayList<User>) data.getExtras()
                                .getSerializable("RESULT_EXTRA_USER_ADDED"));
                        onUsersChanged();
                    }
                }
            }
        } else if (requestCode == SelectorGroupsActivity.REQUEST_CODE_SELECT_GROUP) {
            // User has accepted it
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey(SelectorGroupsActivity.RESULT_EXTRA_GROUPS_ADDED)) {
                        // The returned groups are appended; the selector already left out groups
                        // that were chosen before.
                        groups.addAll((ArrayList<com.elvovik.peoplbrain.model.Group>) data.getExtras()
                                .getSerializable(SelectorGroupsActivity.RESULT_EXTRA_GROUPS_ADDED));
                        onGroupsChanged();
                    }
                }
            }
        } else if (requestCode == RoomCreationActivity.REQUEST_CODE_CREATE_PRIVATE_ROOM) {
            if (resultCode == RESULT_OK) {
                // The room is kept only when the extra is present and is a RemoteExpert.
                // RESULT_ERROR shows the creation error, and any other result is ignored.
                if (data != null && data.getExtras() != null &&
                        data.getExtras().getSerializable(RoomCreationActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT) != null) {
                    if (data.getExtras().getSerializable(RoomCreationActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT) instanceof RemoteExpert) {
                        handleRoomResult(data);
                    }
                }
            } else if (resultCode == RoomCreationActivity.RESULT_ERROR) {
                showCreationError();
            }
        } else if (requestCode == RoomConnectionActivity.REQUEST_CODE_JOIN_PRIVATE_ROOM) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null &&
                        data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT) != null) {
                    if (data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT) instanceof RemoteExpert) {
                        // The field is set first because launchMeeting reads roomRemoteExpert, not
                        // the intent.
                        roomRemoteExpert = (RemoteExpert) data.getExtras()
                                .getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT);
                        launchMeeting(data);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (data != null && data.getExtras() != null &&
                        data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_ERROR) instanceof PeoplbrainException) {
                    PeoplbrainRequestException exception = (PeoplbrainRequestException)
                            data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_ERROR);
                    // Starts from the generic connection message. The error code, compared through
                    // getCode, can swap it for the messages for a room that does not exist or has
                    // expired.
                    int errorMessage = R.string.picomto_remote_room_connection_error;
                    if (exception == null || exception.getPeoplbrainError() == null) {
                        errorMessage = R.string.picomto_remote_room_connection_error;
                    } else if (exception.getPeoplbrainError().getCode() == PeoplbrainError.REMOTE_EXPERT_DOESNT_EXIST.getCode()) {
                        errorMessage = R.string.picomto_remote_room_connection_error_no_exist;
                    } else if (exception.getPeoplbrainError().getCode() == PeoplbrainError.REMOTE_EXPERT_EXPIRED.getCode()) {
                        errorMessage = R.string.picomto_remote_room_connection_error_expire;
                    }
                    showError(getString(errorMessage));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picomto_remote_create_room_activity);
        // Only the user and group lists are restored, not the room, so after recreation the call
        // button starts in its create state.
        if (savedInstanceState != null) {
            // Restore the saved values
            if (savedInstanceState.containsKey("SAVE_INSTANCE_SELECTED_USERS")) {
                users = (ArrayList<User>) savedInstanceState.getSerializable("SAVE_INSTANCE_SELECTED_USERS");
            }
            if (savedInstanceState.containsKey("SAVE_INSTANCE_SELECTED_GROUPS")) {
                groups = (ArrayList<com.elvovik.peoplbrain.model.Group>) savedInstanceState.getSerializable("SAVE_INSTANCE_SELECTED_GROUPS");
            }
        }

        // Order matters: the views must exist before updateButtons, and setupClickListeners uses
        // them too.
        setupToolbar();

        initViews();
        updateButtons();
        setupClickListeners();
    }

    @Override
    public void onItemRemovedAtPosition(SelectorRecyclerAdapter adapter, int position) {
        // Compares adapters by identity to pick the list. The position indexes the list directly
        // because adapter rows follow list order. Any removal clears the room, so a new room must
        // be created.
        if (adapter == usersAdapter) {
            users.remove(position);
        } else if (adapter == groupsAdapter) {
            groups.remove(position);
        }
        setRoomRemoteExpert(null);
        refreshCallButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes with RESULT_CANCELED. The case has no break, so it falls through to
        // the superclass call.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("SAVE_INSTANCE_SELECTED_USERS", users);
        savedInstanceState.putSerializable("SAVE_INSTANCE_SELECTED_GROUPS", groups);
    }

    public void setRoomRemoteExpert(RemoteExpert roomRemoteExpert) {
        this.roomRemoteExpert = roomRemoteExpert;
    }
}
