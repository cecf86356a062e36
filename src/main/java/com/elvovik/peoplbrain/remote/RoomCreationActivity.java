/*
 * Shows a progress screen while a background service creates a remote room, then either hands the
 * created RemoteExpert back to the caller or joins the room at once. onCreate reads the selection
 * (user and group objects, or comma-separated id strings), the room type and the log-directly
 * flag, from the launching intent on a fresh start or from the saved bundle on recreation. It then
 * registers a local broadcast receiver and, on a fresh start, asks UserIntentService to create the
 * room. The service answers with a local broadcast handled by handleBroadcast, which goes either
 * to handleExpert or to finishWithError. In log-directly mode RoomConnectionActivity is started
 * for a result, and onActivityResult launches the meeting when that join succeeds.
 */
package com.elvovik.peoplbrain.remote;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.model.remote.RemoteExpert;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.user.UserIntentService;

import java.util.ArrayList;

public class RoomCreationActivity extends Activity {

    /**
     * Extra keys read by onCreate: object lists go under EXTRA_USERS and EXTRA_GROUPS, and
     * comma-separated id strings go under the _STRING keys.
     */
    public static String EXTRA_USERS = "EXTRA.USERS";
    public static String EXTRA_GROUPS = "EXTRA.GROUPS";
    public static String EXTRA_TYPE = "EXTRA.TYPE";
    public static String EXTRA_USERS_STRING = "EXTRA.USERS.STRING";
    public static String EXTRA_GROUPS_STRING = "EXTRA.GROUPS.STRING";
    public static String EXTRA_LOG_DIRECTLY = "EXTRA.LOG.DIRECTLY";
    public static int REQUEST_CODE_CREATE_PRIVATE_ROOM = 716;
    public static int REQUEST_CODE_CREATE_PUBLIC_ROOM = 717;
    /**
     * -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a failed
     * creation from a cancelled one.
     */
    public static int RESULT_ERROR = -2;
    /**
     * Key under which handleExpert returns the created RemoteExpert to the caller when logDirectly
     * is false.
     */
    public static String RESULT_EXTRA_REMOTE_EXPERT_OBJECT = "RESULT_EXTRA_REMOTE_EXPERT_OBJECT";

    private TextView titleView;
    private TextView messageView;
    private ProgressBar progressBar;
    /**
     * initTexts fills these two fields, and bindViews then copies them into the views.
     */
    private String progressTitle = null;
    private String message = null;
    /**
     * When both forms are set, startRoomCreation uses the object lists rather than the id strings.
     */
    private ArrayList<User> selectedUsers = null;
    private ArrayList<Group> selectedGroups = null;
    private String usersString = null;
    private String groupsString = null;
    private String type = null;
    // When true, the created room is joined right away instead of being returned to the caller
    private Boolean logDirectly = false;
    /**
     * Created in onCreate before registerReceiver runs; both registerReceiver and
     * unregisterReceiver do nothing while it is null.
     */
    private CustomBroadcastReceiver receiver;
    /**
     * Set once the service has been started, and saved and restored under the "state" key.
     */
    public boolean taskRunned = false;


    /**
     * Splits on commas and parses each piece with Integer.valueOf, so "3,12,7" gives [3, 12, 7].
     * Pieces are not trimmed, so "3, 12" throws NumberFormatException on " 12", and an empty
     * string splits to [""], which throws as well.
     */
    private ArrayList<Integer> parseIdList(String ids) {
        String[] usersArray = ids.split(",");
        ArrayList<Integer> users = new ArrayList<>();
        for (String user : usersArray) {
            users.add(Integer.valueOf(user));
        }

        return users;
    }

    /**
     * Narrows each user's id to an int, keeping the order of the selection.
     */
    private ArrayList<Integer> toUserIds(ArrayList<User> selectedUsers) {
        ArrayList<Integer> users = new ArrayList<>();
        for (User user : selectedUsers) {
            users.add(user.getId().intValue());
        }

        return users;
    }

    /**
     * Reacts only to the two actions that createReceiverFilter registers. A create-room broadcast
     * that lacks the expert extra is ignored, and the screen stays open waiting.
     */
    private void handleBroadcast(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("ACTION.USER.REMOTE.CREATE.ROOM")) {
                Log.i("RoomCreationActivity", "ACTION_USER_REMOTE_CREATE_ROOM");
                if (intent.getExtras() != null && intent.getExtras().containsKey("EXTRA.REMOTE.EXPERT.OBJECT")) {
                    RemoteExpert remoteExpert = (RemoteExpert) intent.getExtras().getSerializable("EXTRA.REMOTE.EXPERT.OBJECT");
                    handleExpert(remoteExpert);
                }
            } else if (intent.getAction().equals("ACTION.USER.ERROR")) {
                Log.e("RoomCreationActivity", "ACTION_USER_ERROR");
                finishWithError();
            }
        }
    }

    /**
     * In log-directly mode the activity stays open so that onActivityResult can receive the join
     * result. Otherwise it ends with RESULT_OK and the expert.
     */
    private void handleExpert(RemoteExpert remoteExpert) {
        if (logDirectly) {
            startRoomConnection(remoteExpert);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(RESULT_EXTRA_REMOTE_EXPERT_OBJECT, remoteExpert);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Converts groups to int ids in the same way as toUserIds.
     */
    private ArrayList<Integer> toGroupIds(ArrayList<Group> selectedGroups) {
        ArrayList<Integer> groups = new ArrayList<>();
        for (Group group : selectedGroups) {
            groups.add(group.getId().intValue());
        }

        return groups;
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent through the same manager
     * inside the app reach the receiver.
     */
    private void registerReceiver() {
        if (receiver != null) {
            IntentFilter filter = createReceiverFilter();
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }

    }

    /**
     * Passes the connected user name as both the owner and the username, marks the join as not
     * anonymous and keeps the same room type. The room id is added only when the expert carries
     * one, and the answer comes back to onActivityResult under REQUEST_CODE_JOIN_PRIVATE_ROOM.
     */
    private void startRoomConnection(RemoteExpert remoteExpert) {
        Intent roomConnectionIntent = new Intent(this, RoomConnectionActivity.class);
        roomConnectionIntent.putExtra(RoomConnectionActivity.EXTRA_OWNER, RemoteHelper.getConnectedUserName(this));
        roomConnectionIntent.putExtra(RoomConnectionActivity.EXTRA_ANONYME, false);
        roomConnectionIntent.putExtra(RoomConnectionActivity.EXTRA_TYPE, type);
        roomConnectionIntent.putExtra(RoomConnectionActivity.EXTRA_USERNAME, RemoteHelper.getConnectedUserName(this));
        if (remoteExpert != null && remoteExpert.getId() != null) {
            roomConnectionIntent.putExtra(RoomConnectionActivity.EXTRA_ROOM_ID, remoteExpert.getId());
        }

        startActivityForResult(roomConnectionIntent, RoomConnectionActivity.REQUEST_CODE_JOIN_PRIVATE_ROOM);
    }

    private void setMessage(String string) {
        message = string;
    }

    /**
     * These action strings must match the ones compared in handleBroadcast, or the broadcasts are
     * never delivered.
     */
    private IntentFilter createReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION.USER.REMOTE.CREATE.ROOM");
        filter.addAction("ACTION.USER.ERROR");
        return filter;
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

    }

    /**
     * Must run after initTexts, or the getters still return null and the views keep their layout
     * text. Each view is null-checked before it is set.
     */
    private void bindViews() {
        titleView = findViewById(R.id.title);
        if (titleView != null && getProgressTitle() != null) {
            titleView.setText(getProgressTitle());
        }

        messageView = findViewById(R.id.message);
        if (messageView != null && getMessage() != null) {
            messageView.setText(getMessage());
        }

        progressBar = findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
        }

    }

    /**
     * Only the exact type "public" selects the public title; any other value, null included, gets
     * the private-room title.
     */
    private void initTexts() {
        setProgressTitle(getString(type != null && type.equals("public") ? R.string.picomto_remote_public_room_creation_title : R.string.picomto_remote_private_room_creation_title));
        setMessage(getString(R.string.picomto_remote_room_creation_text));
    }

    /**
     * Reports failure to the caller with RESULT_ERROR, not RESULT_CANCELED.
     */
    private void finishWithError() {
        setResult(RESULT_ERROR);
        finish();
    }

    private String getProgressTitle() {
        return progressTitle;
    }

    private String getMessage() {
        return message;
    }

    /**
     * Sends the create-room request to UserIntentService. When neither the users list nor the
     * users string is set, the users extra is left out entirely, and the same holds for groups.
     * The type is sent even when it is null.
     */
    protected void startRoomCreation() {
        Intent serviceIntent = new Intent(this, UserIntentService.class);
        serviceIntent.putExtra("extra.user.action", "action.remote.create.room");
        ArrayList userIds;
        if (selectedUsers != null) {
            userIds = toUserIds(selectedUsers);
            serviceIntent.putExtra("extra.user.users.list", userIds);
        } else if (usersString != null) {
            userIds = parseIdList(usersString);
            serviceIntent.putExtra("extra.user.users.list", userIds);
        }

        ArrayList groupIds;
        if (selectedGroups != null) {
            groupIds = toGroupIds(selectedGroups);
            serviceIntent.putExtra("extra.user.groups.list", groupIds);
        } else if (groupsString != null) {
            groupIds = parseIdList(groupsString);
            serviceIntent.putExtra("extra.user.groups.list", groupIds);
        }

        serviceIntent.putExtra("extra.user.type", type);
        startService(serviceIntent);
        taskRunned = true;
    }

    /**
     * Does nothing when data or expert is null, which leaves this screen open.
     */
    protected void launchMeeting(Intent data, RemoteExpert expert) {
        if (data != null && expert != null) {
            PicomtoMeetActivity.launch(this, expert, RemoteHelper.getConnectedUserName(this));
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Launches the meeting only for a successful (-1, RESULT_OK) join started by
        // startRoomConnection, in the log-directly mode, and only when the result carries a
        // RemoteExpert. Any other outcome of that join closes this screen with a result.
        if (requestCode == RoomConnectionActivity.REQUEST_CODE_JOIN_PRIVATE_ROOM && resultCode == RESULT_OK && logDirectly && data != null && data.getExtras() != null && data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT) != null && data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT) instanceof RemoteExpert) {
            launchMeeting(data, (RemoteExpert) data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT));
        } else if (requestCode == RoomConnectionActivity.REQUEST_CODE_JOIN_PRIVATE_ROOM && logDirectly) {
            // A cancelled join is passed back as RESULT_CANCELED. Every other code, including
            // RESULT_OK without a usable expert, becomes RESULT_ERROR.
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                finishWithError();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picomto_remote_loading_activity);
        // Keeps a touch outside the window from closing the screen while the room is still being
        // created.
        setFinishOnTouchOutside(false);
        // A fresh start reads the launching intent. On recreation the same values come back from
        // the keys that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra(EXTRA_USERS)) {
                    selectedUsers = (ArrayList) getIntent().getSerializableExtra(EXTRA_USERS);
                }

                if (getIntent().hasExtra(EXTRA_GROUPS)) {
                    selectedGroups = (ArrayList) getIntent().getSerializableExtra(EXTRA_GROUPS);
                }

                if (getIntent().hasExtra(EXTRA_GROUPS_STRING)) {
                    groupsString = getIntent().getStringExtra(EXTRA_GROUPS_STRING);
                }

                if (getIntent().hasExtra(EXTRA_USERS_STRING)) {
                    usersString = getIntent().getStringExtra(EXTRA_USERS_STRING);
                }

                if (getIntent().hasExtra(EXTRA_TYPE)) {
                    type = getIntent().getStringExtra(EXTRA_TYPE);
                }

                if (getIntent().hasExtra(EXTRA_LOG_DIRECTLY)) {
                    logDirectly = getIntent().getBooleanExtra(EXTRA_LOG_DIRECTLY, false);
                }
            }
        } else {
            if (savedInstanceState.containsKey("SAVE_INSTANCE_SELECTED_USERS")) {
                selectedUsers = (ArrayList) savedInstanceState.getSerializable("SAVE_INSTANCE_SELECTED_USERS");
            }

            if (savedInstanceState.containsKey("SAVE_INSTANCE_SELECTED_GROUPS")) {
                selectedGroups = (ArrayList) savedInstanceState.getSerializable("SAVE_INSTANCE_SELECTED_GROUPS");
            }

            if (savedInstanceState.containsKey("SAVE_INSTANCE_SELECTED_USERS_STRING")) {
                usersString = savedInstanceState.getString("SAVE_INSTANCE_SELECTED_USERS_STRING");
            }

            if (savedInstanceState.containsKey("SAVE_INSTANCE_SELECTED_GROUPS_STRING")) {
                groupsString = savedInstanceState.getString("SAVE_INSTANCE_SELECTED_GROUPS_STRING");
            }

            if (savedInstanceState.containsKey("SAVE_INSTANCE_TYPE")) {
                type = savedInstanceState.getString("SAVE_INSTANCE_TYPE");
            }

            if (savedInstanceState.containsKey("SAVE_INSTANCE_LOG_DIRECTLY")) {
                logDirectly = savedInstanceState.getBoolean("SAVE_INSTANCE_LOG_DIRECTLY");
            }
        }

        initTexts();
        bindViews();
        receiver = new CustomBroadcastReceiver();
        registerReceiver();
        // Restores the flag that startRoomCreation set before the activity was recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("state")) {
            taskRunned = savedInstanceState.getBoolean("state");
        }

        // Only a fresh start sends the request, so recreation does not create a second room. If
        // UtilsOffline.isOnline returns false on a fresh start, the screen ends at once with
        // RESULT_ERROR.
        if (savedInstanceState == null && UtilsOffline.isOnline(this)) {
            startRoomCreation();
        } else if (savedInstanceState == null) {
            finishWithError();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate, so the receiver stays registered for this
        // instance's whole life.
        unregisterReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state", taskRunned);
        if (type != null) {
            outState.putString("SAVE_INSTANCE_TYPE", type);
        }

        outState.putBoolean("SAVE_INSTANCE_LOG_DIRECTLY", logDirectly);

        if (selectedGroups != null) {
            outState.putSerializable("SAVE_INSTANCE_SELECTED_GROUPS", selectedGroups);
        }

        if (selectedUsers != null) {
            outState.putSerializable("SAVE_INSTANCE_SELECTED_USERS", selectedUsers);
        }

        if (usersString != null) {
            outState.putString("SAVE_INSTANCE_SELECTED_USERS_STRING", usersString);
        }

        if (groupsString != null) {
            outState.putString("SAVE_INSTANCE_SELECTED_GROUPS_STRING", groupsString);
        }

    }

    /**
     * Stores the title only. It reaches the title view only through the next bindViews call.
     */
    public void setProgressTitle(String string) {
        progressTitle = string;
    }

    /**
     * A non-static inner class: it forwards each broadcast to this activity's handleBroadcast and
     * holds a reference to the activity.
     */
    public class CustomBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(context, intent);
        }
    }
}
