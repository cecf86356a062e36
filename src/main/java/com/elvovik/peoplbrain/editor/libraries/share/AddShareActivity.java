/*
 * Shows a form for creating or editing one share permission on a guide, for a user, a group or an
 * IP address, and hands it to ShareService. onCreate reads its inputs from the launching intent or
 * from saved state, builds the checkable rights list, and wires the autocomplete and the buttons;
 * the mutable Permission and the saveInstanceMode flag, which tells a new share from an existing
 * one, are shared by all later steps. Add mode copies the checked rights and starts the service at
 * once, while edit mode first goes through FdaActivity and sends from onActivityResult with a
 * reason and secondary password. The outcome comes back by local broadcast, or from the status
 * ShareService holds when the activity rebinds, and either ends the activity with RESULT_OK or
 * shows an error snackbar.
 */
package com.elvovik.peoplbrain.editor.libraries.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.share.autocomplete.DelayAutoCompleteTextView;
import com.elvovik.peoplbrain.editor.libraries.share.autocomplete.GroupAutocompleteAdapter;
import com.elvovik.peoplbrain.editor.libraries.share.autocomplete.ObjectAutocompleteAdapter;
import com.elvovik.peoplbrain.editor.libraries.share.autocomplete.UserAutocompleteAdapter;
import com.elvovik.peoplbrain.editor.libraries.utils.PeoplbrainArrayAdapter;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.PeoplbrainObject;
import com.elvovik.peoplbrain.model.Permission;
import com.elvovik.peoplbrain.model.SecondaryPasswordObject;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.player.libraries.fda.FdaActivity;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The share receiver lives from onCreate to onDestroy, while the service binding lives only from
 * onStart to onStop.
 */
public class AddShareActivity extends AppCompatActivity {
    /**
     * These keys serve both as launching intent extras and as saved-instance bundle keys, so
     * onCreate reads the same five values from either source.
     */
    public static final String EXTRA_SESSION_ID = "peoplbrain.add.share.extra.SESSION_ID";
    public static final String EXTRA_AUTHOR_ID = "peoplbrain.add.share.extra_AUTHOR_ID";
    public static final String EXTRA_TYPE = "peoplbrain.add.share.extra_TYPE";
    public static final String EXTRA_ID_GUIDE = "peoplbrain.add.share.extra.ID_GUIDE";
    /**
     * The Permission travels as a Serializable, both in the intent and in the saved-instance
     * bundle.
     */
    public static final String EXTRA_PERMISSION = "peoplbrain.add.share.extra_PERMISSION";

    /**
     * Holds the string value of a Permission.PermissionType. IP skips the rights list and
     * autocomplete adapter, while USER and GROUP get both.
     */
    private String permissionType = null;
    private String sessionId;
    /**
     * Set only from a non-negative extra; isOwnUserPermission compares it with the shared user's
     * id.
     */
    private Long authorId;
    /**
     * Stays null unless a non-zero id is given. It is copied into a fresh Permission as its diapo
     * id and sent to the service as the howto id.
     */
    private Long guideId = null;
    /**
     * Only the autocomplete pick listener assigns this, so it stays null in edit mode and when
     * text is typed without a pick.
     */
    private PeoplbrainObject selectedObject;
    /**
     * The permission being built or edited. The rights checks, the picked or typed value and the
     * service request all read and write this one object.
     */
    private Permission permission;
    /**
     * Stays null for IP shares because setupListView is not called for them; the pre-check block
     * in onCreate and saveCheckedRights test for null before using it.
     */
    private ListView checkableListView;
    /**
     * Lazily filled cache behind getRightsList. Several adapters and findRightIndex share this
     * same list object.
     */
    private ArrayList rightsList = null;
    private AddShareBroadcast shareReceiver;
    private ShareService shareService;
    /**
     * True for a new share and false once a permission with an id was passed in. It survives
     * recreation under its own bundle key and is read through isNewShare, isAddMode and
     * isEditMode.
     */
    private boolean saveInstanceMode = true;
    /**
     * Holds what bindService returned, so onStop only unbinds a binding that was actually made.
     */
    private boolean serviceBound = false;

    private void setSaveInstanceMode(boolean value) {
        this.saveInstanceMode = value;
    }

    private boolean isNewShare() {
        return saveInstanceMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.peoplbrian_editor_share_create_activity);
        setFinishOnTouchOutside(false);
        // A null bundle means a first launch, so inputs come from the intent; on recreation they
        // come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                if (getIntent().hasExtra(EXTRA_SESSION_ID) && getIntent().getExtras().getString(EXTRA_SESSION_ID) != null) {
                    sessionId = getIntent().getExtras().getString(EXTRA_SESSION_ID);
                } else {
                    // finish does not return from onCreate, so the remaining setup still runs with
                    // sessionId left null.
                    finish();
                }
                if (getIntent().hasExtra(EXTRA_AUTHOR_ID) && getIntent().getExtras().getLong(EXTRA_AUTHOR_ID) >= 0) {
                    authorId = getIntent().getExtras().getLong(EXTRA_AUTHOR_ID);
                }
                if (getIntent().hasExtra(EXTRA_TYPE) && getIntent().getExtras().getString(EXTRA_TYPE) != null) {
                    permissionType = getIntent().getExtras().getString(EXTRA_TYPE);
                }
                // A zero guide id is treated like a missing one and leaves guideId null.
                if (getIntent().hasExtra(EXTRA_ID_GUIDE) && getIntent().getExtras().getLong(EXTRA_ID_GUIDE) != 0) {
                    guideId = getIntent().getExtras().getLong(EXTRA_ID_GUIDE);
                }
                if (getIntent().hasExtra(EXTRA_PERMISSION) && getIntent().getExtras().get(EXTRA_PERMISSION) != null) {
                    permission = (Permission) getIntent().getExtras().get(EXTRA_PERMISSION);

                    // A permission with an id is an existing share and switches the activity to
                    // edit mode. One without an id is replaced by a fresh object from
                    // initPermission, which takes only this activity's guide id and type. Without
                    // EXTRA_PERMISSION at all, permission stays null and the mode stays add.
                    if (permission != null && permission.getId() != null) {
                        setSaveInstanceMode(false);
                    } else {
                        initPermission();
                    }
                }
            }
        } else {
            // Each key exists only if its field was non-null when saved, so a missing key leaves
            // the field at its default.
            if (savedInstanceState.containsKey(EXTRA_SESSION_ID)) {
                sessionId = savedInstanceState.getString(EXTRA_SESSION_ID);
            }
            if (savedInstanceState.containsKey(EXTRA_AUTHOR_ID)) {
                authorId = savedInstanceState.getLong(EXTRA_AUTHOR_ID);
            }
            if (savedInstanceState.containsKey(EXTRA_TYPE)) {
                permissionType = savedInstanceState.getString(EXTRA_TYPE);
            }
            if (savedInstanceState.containsKey(EXTRA_ID_GUIDE)) {
                guideId = savedInstanceState.getLong(EXTRA_ID_GUIDE);
            }
            if (savedInstanceState.containsKey(EXTRA_PERMISSION)) {
                permission = (Permission) savedInstanceState.getSerializable(EXTRA_PERMISSION);
            }
            if (savedInstanceState.containsKey("peoplbrain.add.share.save.instance.mode")) {
                setSaveInstanceMode(savedInstanceState.getBoolean("peoplbrain.add.share.save.instance.mode"));
            }
        }
        // Registering here and unregistering in onDestroy means results are received while the
        // activity is stopped too, not only while it is visible.
        shareReceiver = new AddShareBroadcast();
        registerShareReceiver();
        // IP shares have no rights list, so checkableListView stays null and the pre-check block
        // below is skipped.
        if (permissionType != null && !permissionType.equals(Permission.PermissionType.IP.getValue())) {
            setupListView();
        }
        // The pre-check positions come from the list's current adapter, as in saveCheckedRights.
        if (checkableListView != null && !checkableListView.getAdapter().isEmpty()) {
            // Read is checked in every case. Update is also checked for the author's own
            // permission, and each flag the permission already carries checks its right. A new
            // share has all three flags false from initPermission, so only read starts checked.
            checkableListView.setItemChecked(indexOfListedRight(getResources().getString(R.string.right_read)), true);

            if (isOwnUserPermission()) {
                checkableListView.setItemChecked(indexOfListedRight(getResources().getString(R.string.right_update)), true);
            }
            if (permission.getUpdate())
                checkableListView.setItemChecked(indexOfListedRight(getResources().getString(R.string.right_update)), true);
            if (permission.getVerifier()) {
                checkableListView.setItemChecked(indexOfListedRight(getResources().getString(R.string.right_verifier)), true);
            }
            if (permission.getValidator()) {
                checkableListView.setItemChecked(indexOfListedRight(getResources().getString(R.string.right_validator)), true);
            }
        }

        // The title depends on both type and mode. For example, a GROUP permission that came in
        // with an id shows the edit-group title, and a new one shows the add-group title.
        if (permissionType != null) {
            if (permissionType.equals(Permission.PermissionType.USER.getValue())) {
                if (isAddMode()) {
                    setTitle(getResources().getString(R.string.peoplbrain_share_add_user));
                } else {
                    setTitle(getResources().getString(R.string.peoplbrain_share_edit_user));
                }
            }
            if (permissionType.equals(Permission.PermissionType.GROUP.getValue())) {
                if (isAddMode()) {
                    setTitle(getResources().getString(R.string.peoplbrain_share_add_group));
                } else {
                    setTitle(getResources().getString(R.string.peoplbrain_share_edit_group));
                }
            }
            if (permissionType.equals(Permission.PermissionType.IP.getValue())) {
                if (isAddMode()) {
                    setTitle(getResources().getString(R.string.peoplbrain_share_add_ip_address));
                } else {
                    setTitle(getResources().getString(R.string.peoplbrain_share_edit_ip_address));
                }
            }
        }
        // Cancel finishes without calling setResult, so the caller receives the default canceled
        // result.
        Button leaveButton = findViewById(R.id.peoplbrain_editor_form_share_cancel);
        if (leaveButton != null)
            leaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        final DelayAutoCompleteTextView objectInput = findViewById(R.id.autocomplete_object);
        // Autocomplete is wired only in add mode; in edit mode the field just shows the existing
        // value.
        if (objectInput != null && isAddMode()) {
            ObjectAutocompleteAdapter adapter = null;
            // adds an adapter in case of user.
            if (permissionType.equals(Permission.PermissionType.USER.getValue())) {
                adapter = new UserAutocompleteAdapter(this, getSessionId());
            }
            // overwrites the adapter in case of Group.
            if (permissionType.equals(Permission.PermissionType.GROUP.getValue())) {
                adapter = new GroupAutocompleteAdapter(this, getSessionId());
            }
            // Suggestions are requested only once at least three characters have been typed.
            objectInput.setThreshold(3);
            objectInput.setAdapter(adapter);
            objectInput.setLoadingIndicator(
                    (ProgressBar) findViewById(R.id.pb_loading_indicator));
            objectInput.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // Stores the pick for the add button. Picking a user can rebuild the rights
                    // list twice: setupUserRights acts only when the user's creator flag is false,
                    // then setupRestrictedUserRights replaces that list when restricted group
                    // permissions are on. A picked group changes the list only in restricted mode.
                    selectedObject = (PeoplbrainObject) parent.getItemAtPosition(position);
                    if (selectedObject instanceof User) {
                        objectInput.setText(((User) selectedObject).getUsername());
                        setupUserRights((User) selectedObject);
                        setupRestrictedUserRights((User) permission.getValue());
                    } else if (selectedObject instanceof Group) {
                        objectInput.setText(((Group) selectedObject).getName());
                        setupGroupRights((Group) selectedObject);
                    }
                    // Hides the keyboard after a pick so the rights list below is visible.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(objectInput.getWindowToken(), 0);
                    }
                }
            });
        }
        Button addButton = findViewById(R.id.peoplbrain_editor_form_share_add);
        if (addButton != null)
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if search field is not empty, new Object(user, group or IP) and permission are sent to API.
                    if (objectInput != null && objectInput.getText() != null && !objectInput.getText().toString().trim().equals("")) {
                        // verification in the case of IP address.
                        if (permissionType.equals(Permission.PermissionType.IP.getValue())) {
                            // IP values are stored exactly as typed, without the trim applied on
                            // the user and group text path.
                            permission.setValue(objectInput.getText().toString());
                        } else {
                            // if a selection has been made, in case of existing user or group, selection is sent.
                            // if no selection, the typed text is sent.
                            if (selectedObject instanceof User || selectedObject instanceof Group) {
                                permission.setValue(selectedObject);
                            } else {
                                permission.setValue(objectInput.getText().toString().trim());
                            }
                        }

                        // Edit mode first collects a reason and secondary password in FdaActivity,
                        // and the request is sent from onActivityResult. Add mode copies the
                        // checked rights into permission and sends straight away, without a reason
                        // or password.
                        if (isEditMode()) {
                            openFdaDialog();
                        } else {
                            // a list of checked rights is returned from the list and sent to the API.
                            saveCheckedRights();
                            submitShare();
                        }
                    } else {
                        //error, displays a snackbar
                        GlobalUtils.displayErrorSnackBar(findViewById(R.id.share_activity), getApplicationContext(),
                                getResources().getString(R.string.peoplbrain_share_add_search_field_empty), Snackbar.LENGTH_LONG);
                    }
                }
            });
        // In edit mode the button is relabelled and the keyboard is kept hidden, since the value
        // field is filled from the existing permission.
        if (isEditMode() && addButton != null && objectInput != null) {
            addButton.setText(getString(R.string.peoplbrain_share_edit));


            // Disallowing system keyboard apparition on Edit Mode
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // For users and groups only the rights can change, so the field is disabled and shows
            // the existing user name or group name.
            if (permissionType.equals(Permission.PermissionType.GROUP.getValue()) || permissionType.equals(Permission.PermissionType.USER.getValue())) {
                objectInput.setEnabled(false);
                if (permission == null) {
                    return;
                }
                if (permission.getValue() instanceof User) {
                    objectInput.setText(((User) permission.getValue()).getUsername());
                    // Only a User value rebuilds the rights list here. For a Group, the list built
                    // in setupListView stays in place.
                    setupUserRights((User) permission.getValue());
                } else if (permission.getValue() instanceof Group) {
                    objectInput.setText(((Group) permission.getValue()).getName());
                } else {
                    // Nothing follows in onCreate, so these early returns only skip filling the
                    // field.
                    return;
                }

            } else {
                if (permission == null) {
                    return;
                }
                // IP values stay editable and show the value's toString.
                objectInput.setText(permission.getValue().toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; onStop does not unregister the receiver.
        unregisterShareReceiver();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the FdaActivity request is handled here, and only when a result intent came back;
        // the reason and secondary password are both optional extras. The request is sent only on
        // RESULT_OK, so in every other case nothing is sent and the form stays open.
        if (requestCode == FdaActivity.REQUEST_CODE_UPDATE_PERMISSIONS && data != null) {
            String reason = null;
            SecondaryPasswordObject spo = null;
            if (data.hasExtra("picomto.result.extra.reason")) {
                reason = data.getStringExtra("picomto.result.extra.reason");
            }
            if (data.hasExtra("picomto.result.extra.secondary.password")) {
                spo = (SecondaryPasswordObject) data.getSerializableExtra("picomto.result.extra.secondary.password");
            }
            if (resultCode == RESULT_OK) {
                // a list of checked rights is returned from the list and sent to the API.
                saveCheckedRights();
                // The rights are copied again right before sending, so the request carries the
                // list's state at that moment.
                sendShareRequest(reason, spo);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The mode flag is always saved, and the other fields only when non-null, which matches
        // the containsKey checks in onCreate.
        outState.putBoolean("peoplbrain.add.share.save.instance.mode", isNewShare());
        if (sessionId != null) {
            outState.putString(EXTRA_SESSION_ID, sessionId);
        }
        if (authorId != null) {
            outState.putLong(EXTRA_AUTHOR_ID, authorId);
        }
        if (permissionType != null) {
            outState.putString(EXTRA_TYPE, permissionType);
        }
        if (guideId != null) {
            outState.putLong(EXTRA_ID_GUIDE, guideId);
        }
        if (permission != null) {
            outState.putSerializable(EXTRA_PERMISSION, permission);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to the ShareService
        Intent intent = new Intent(this, ShareService.class);
        // Binding lets onServiceConnected pick up the status of a request started before this
        // instance was stopped or recreated. BIND_AUTO_CREATE creates the service for the binding
        // if it is not running.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbind from the service
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Methode who init permission
     */
    private void initPermission() {
        // Starts a blank permission. Only update, verifier and validator are stored as flags, and
        // this class never writes a read flag to it.
        permission = new Permission();
        if (guideId != null) {
            permission.setDiapoId(guideId);
        }
        if (permissionType != null) {
            permission.setType(permissionType);
        }
        permission.setUpdate(false);
        permission.setVerifier(false);
        permission.setValidator(false);
    }

    /**
     * Save checked items to the permission model object.
     */
    private void saveCheckedRights() {
        // Does nothing for IP shares, where the list is null. It runs after every item click and
        // again before each send, so permission mirrors the current checks.
        if (checkableListView != null) {
            // Positions come from the list's current adapter. A right missing from it gives index
            // -1, and SparseBooleanArray.get(-1) returns false, so that right is saved as false.
            SparseBooleanArray itemsChecked = checkableListView.getCheckedItemPositions();
            if (itemsChecked != null) {
                permission.setUpdate(itemsChecked.get(indexOfListedRight(getResources().getString(R.string.right_update))));
                permission.setVerifier(itemsChecked.get(indexOfListedRight(getResources().getString(R.string.right_verifier))));
                permission.setValidator(itemsChecked.get(indexOfListedRight(getResources().getString(R.string.right_validator))));
            }
        }
    }

    /**
     * Method returning list of allowed user or group rights. This method is called to fill the
     * list (with a string-array). It is accessed through a getter to make sure the list is filled
     * only once.
     *
     * @return the right List.
     */
    private ArrayList getRightsList() {
        // if rightList is null, we fill it and set it to avoid further filling of it.
        // then we return it.
        if (rightsList == null) {
            // The list is built from the shared rights string array, and verifier and validator
            // are dropped in restricted mode. indexOfRight returns an int, so
            // ArrayList.remove(int) is the overload used and items are removed by position.
            rightsList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.peoplbrain_share_rights)));
            if (GlobalUtils.isGroupPermissionsRestricted(this)) {
                permissionType.equals(Permission.PermissionType.USER.getValue());
                // The validator index is looked up after the verifier is removed, so it is a
                // position in the already shortened list.
                rightsList.remove(indexOfRight(rightsList, getResources().getString(R.string.right_verifier)));
                rightsList.remove(indexOfRight(rightsList, getResources().getString(R.string.right_validator)));
            }
        }
        return rightsList;
    }

    /**
     * Init and setup Checkable Listview.
     */
    private void setupListView() {
        checkableListView = findViewById(R.id.checkable_list_view);
        if (checkableListView != null) {
            PeoplbrainArrayAdapter listAdapter;
            // In restricted mode with an existing value, the group or restricted-user setup builds
            // and sets its own adapter. Any non-Group value is cast to User; IP values never reach
            // here because onCreate skips setupListView for them.
            if (GlobalUtils.isGroupPermissionsRestricted(this) && permission != null && permission.getValue() != null) {
                if (permission.getValue() instanceof Group) {
                    setupGroupRights((Group) permission.getValue());
                } else {
                    setupRestrictedUserRights((User) permission.getValue());
                }
            } else {
                // Otherwise the cached rights list is shown. The adapter is given the read index
                // plus the update index for the author's own permission, or the read index alone.
                if (isOwnUserPermission()) {
                    listAdapter = new PeoplbrainArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice,
                            getRightsList(), new ArrayList<Integer>(Arrays.asList(findRightIndex(getResources().getString(R.string.right_read)), findRightIndex(getResources().getString(R.string.right_update)))));
                } else {
                    listAdapter = new PeoplbrainArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, getRightsList(), findRightIndex(getResources().getString(R.string.right_read)));
                }
                // Multiple choice mode is what makes getCheckedItemPositions, used by
                // saveCheckedRights, report every checked row.
                checkableListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                checkableListView.setAdapter(listAdapter);
            }
            // The listener is set in both branches, so every toggle is copied into permission at
            // once.
            checkableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    saveCheckedRights();
                }
            });
        }
    }

    /**
     * Sets up the rights list for a group: read is mandatory; a verifier or approver group loses
     * the update right and gets its role right pre-checked, any other group loses the verifier
     * and validator rights.
     *
     * @param group the group object with his rights.
     */
    private void setupGroupRights(Group group) {
        // Does nothing unless restricted group permissions are on, and then the current list
        // stays.
        if (GlobalUtils.isGroupPermissionsRestricted(this)) {
            ArrayList<Integer> mandatoryItems = new ArrayList<>();
            // default view
            ArrayList groupRights = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.peoplbrain_share_rights)));
            // mandatory rights - read access for group
            mandatoryItems.add(indexOfRight(groupRights, getResources().getString(R.string.right_read)));
            // Example: if the array held read, update, verifier, validator, a verifier group drops
            // update and then validator, leaving read, verifier, with mandatory indexes 0 and 1.
            // Each index is taken after the removals before it, so it matches the final list.
            if ((group != null && group.isVerifier() != null && group.isVerifier()) || (group != null && group.isApprover() != null && group.isApprover())) {
                // The update right is removed for any verifier or approver group.
                groupRights.remove(indexOfRight(groupRights, getResources().getString(R.string.right_update)));
                if (group.isVerifier() != null && group.isVerifier()) {
                    groupRights.remove(indexOfRight(groupRights, getResources().getString(R.string.right_validator)));
                    // add mandatory rights - verifier role obligatory for this group.
                    mandatoryItems.add(indexOfRight(groupRights, getResources().getString(R.string.right_verifier)));
                }
                if (group.isApprover() != null && group.isApprover()) {
                    groupRights.remove(indexOfRight(groupRights, getResources().getString(R.string.right_verifier)));
                    // add mandatory rights - approver role obligatory for this group.
                    mandatoryItems.add(indexOfRight(groupRights, getResources().getString(R.string.right_validator)));
                }
            } else {
                // user role (group without other role).
                groupRights.remove(indexOfRight(groupRights, getResources().getString(R.string.right_verifier)));
                // A group with neither role keeps only read and update.
                groupRights.remove(indexOfRight(groupRights, getResources().getString(R.string.right_validator)));
            }
            // The mandatory indexes collected above are handed to the adapter along with the
            // reduced list.
            PeoplbrainArrayAdapter listAdapter = new PeoplbrainArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, groupRights, mandatoryItems);
            checkableListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            checkableListView.setAdapter(listAdapter);
            // The checks come after setAdapter because the positions refer to groupRights as set.
            // Read and the group's role right are checked.
            checkableListView.setItemChecked(indexOfRight(groupRights, getResources().getString(R.string.right_read)), true);
            if (group != null && group.isVerifier() != null && group.isVerifier()) {
                checkableListView.setItemChecked(indexOfRight(groupRights, getResources().getString(R.string.right_verifier)), true);
            }
            if (group != null && group.isApprover() != null && group.isApprover()) {
                checkableListView.setItemChecked(indexOfRight(groupRights, getResources().getString(R.string.right_validator)), true);
            }
        }
    }

    /**
     * Method who setup view rights for user.
     *
     * @param user the user object + user rights
     */
    private void setupUserRights(User user) {
        if (user != null) {
            // Only a user whose creator flag is false gets a new list; a null or true flag leaves
            // the current list unchanged. The read position comes from getRightsList, the same
            // list given to this adapter.
            if (user.getCreator() != null && !user.getCreator()) {
                PeoplbrainArrayAdapter listAdapter = new PeoplbrainArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, getRightsList());
                checkableListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                checkableListView.setAdapter(listAdapter);
                checkableListView.setItemChecked(findRightIndex(getResources().getString(R.string.right_read)), true);
            }
        }
    }

    /**
     * Method who setup rights regarding user.
     *
     * @param user the user object + user rights
     */
    private void setupRestrictedUserRights(User user) {
        // Runs only in restricted mode. Verifier and validator are removed and read is mandatory;
        // update is mandatory too for the author's own permission, and its index is taken after
        // the removals.
        if (GlobalUtils.isGroupPermissionsRestricted(this)) {
            ArrayList userRights = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.peoplbrain_share_rights)));
            ArrayList<Integer> mandatoryItems = new ArrayList<>();
            // mandatory rights
            mandatoryItems.add(indexOfRight(userRights, getResources().getString(R.string.right_read)));
            userRights.remove(indexOfRight(userRights, getResources().getString(R.string.right_verifier)));
            userRights.remove(indexOfRight(userRights, getResources().getString(R.string.right_validator)));

            if (isOwnUserPermission()) {
                mandatoryItems.add(indexOfRight(userRights, getResources().getString(R.string.right_update)));
            }
            PeoplbrainArrayAdapter listAdapter = new PeoplbrainArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, userRights, mandatoryItems);
            checkableListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            checkableListView.setAdapter(listAdapter);
            checkableListView.setItemChecked(indexOfRight(userRights, getResources().getString(R.string.right_read)), true);
        }
    }

    /**
     * ArrayList.indexOf compares with equals and returns -1 when the right is not in the list.
     */
    private int indexOfRight(ArrayList arrayList, String item) {
        return arrayList.indexOf(item);
    }

    /**
     * Gives positions in the cached rights list, which match the list view only while its adapter
     * holds that same list.
     */
    private int findRightIndex(String item) {
        return indexOfRight(getRightsList(), item);
    }

    private int indexOfListedRight(String item) {
        // Searches the adapter that is currently set, which may hold a reduced group or user list
        // rather than getRightsList. For example, if the adapter lists only read and update,
        // looking up the verifier gives -1. checkableListView must be non-null here.
        ListAdapter adapter = checkableListView.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (item.equals(adapter.getItem(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Add mode is true unless an existing permission (with an id) was passed in.
     * @return boolean
     */
    private boolean isAddMode() {
        return isNewShare();
    }

    /**
     * Edit mode is true when an existing permission (with an id) was passed in.
     * @return boolean
     */
    private boolean isEditMode() {
        return !isNewShare();
    }

    /**
     * Method call when Add button is clicked - opens Fda Dialog.
     */
    private void openFdaDialog() {
        // The result comes back to onActivityResult under REQUEST_CODE_UPDATE_PERMISSIONS.
        FdaActivity.launchFdaActivity(this, FdaActivity.REQUEST_CODE_UPDATE_PERMISSIONS);
    }

    /**
     * Method call when Add button is clicked - submits a new share.
     */
    private void submitShare() {
        // This is the add-mode send, so the reason and secondary password extras are omitted.
        sendShareRequest(null, null);
    }

    private String getSessionId() {
        return sessionId;
    }

    private boolean isOwnUserPermission() {
        // True only in edit mode for a USER share whose value is a User with a non-null id equal
        // to authorId; a null authorId never matches. The result decides whether update is
        // pre-checked and passed to the adapter with read.
        if (isEditMode() && permissionType.equals(Permission.PermissionType.USER.getValue())) {
            if (permission != null && permission.getValue() != null && permission.getValue() instanceof User) {
                if (((User) permission.getValue()).getId() != null && ((User) permission.getValue()).getId().equals(authorId)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Declared as a non-static inner class so it can call the activity's own methods.
     */
    public class AddShareBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // A success ends the form with RESULT_OK, while an error keeps it open and shows a
                // message.
                if (intent.getAction().equals("ACTION.SHARE.SET")) {
                    finishWithResult();
                } else if (intent.getAction().equals("ACTION.SHARE.ERROR")) {
                    showShareError(intent);
                }
            }
        }
    }

    /**
     * Method who manage the display of message depending of the code analyse.
     *
     * @param intent the intent which generate error
     */
    private void showShareError(Intent intent) {
        // The loader is hidden first, so every error stops the progress display, even one that
        // shows no message. Only a PeoplbrainRequestException that has a response produces a
        // snackbar.
        hideLoader();
        if (intent.getExtras() != null && intent.hasExtra("EXTRA.RESULT.ERRORS")) {
            if (intent.getSerializableExtra("EXTRA.RESULT.ERRORS") != null && intent.getSerializableExtra("EXTRA.RESULT.ERRORS") instanceof PeoplbrainException) {
                PeoplbrainException exception = (PeoplbrainException) intent.getSerializableExtra("EXTRA.RESULT.ERRORS");
                if (exception instanceof PeoplbrainRequestException) {
                    PeoplbrainRequestException requestException = (PeoplbrainRequestException) exception;
                    if (requestException.getResponse() != null) {
                        Integer errorCode = requestException.getResponse().getErrorCode();
                        // The message starts as the generic text and is replaced when the error
                        // code matches a known one; an unmatched code keeps the generic text.
                        String message = getResources().getString(R.string.peoplbrain_share_error_message);
                        if (errorCode.equals(PeoplbrainError.USER_DOESNT_EXISTS.getCode())) {
                            message = getResources().getString(R.string.peoplbrain_share_error_user_does_not_exist);
                        } else if (errorCode.equals(PeoplbrainError.GROUP_DOESNT_EXISTS.getCode())) {
                            message = getResources().getString(R.string.peoplbrain_share_error_group_does_not_exist);
                        } else if (errorCode.equals(-5)) {
                            message = getResources().getString(R.string.peoplbrain_share_error_session_id_null);
                        } else if (errorCode.equals(PeoplbrainError.WRONG_PERMISSION.getCode())) {
                            message = getResources().getString(R.string.peoplbrain_share_error_wrong_permissions);
                        } else if (errorCode.equals(PeoplbrainError.REDACTOR_CANNOT_PUBLISH.getCode())) {
                            message = getResources().getString(R.string.peoplbrain_share_error_redactor_cannot_publish);
                        } else if (errorCode.equals(PeoplbrainError.BAD_REQUEST.getCode())) {
                            message = getResources().getString(R.string.peoplbrain_share_error_bad_request);
                        } else if (errorCode.equals(PeoplbrainError.EMPTY_USER.getCode())) {
                            message = getResources().getString(R.string.peoplbrain_share_error_empty_user);
                        } else if (errorCode.equals(PeoplbrainError.MISSING_TUTORIAL_ID.getCode())) {
                            message = getResources().getString(R.string.peoplbrain_share_error_missing_tutorial_id);
                        } else if (errorCode.equals(PeoplbrainError.EMPTY_REASON.getCode())) {
                            message = getResources().getString(R.string.picomto_fda_error_empty_reason);
                        } else if (errorCode.equals(PeoplbrainError.WRONG_SECONDARY_PASSWORD.getCode())) {
                            message = getResources().getString(R.string.picomto_fda_error_wrong_secondary_password);
                        }
                        //show info
                        GlobalUtils.displayErrorSnackBar(findViewById(R.id.share_activity), getApplicationContext(), message, Snackbar.LENGTH_LONG);
                    }
                }
            }
        }
    }

    private void sendShareRequest(String reason, SecondaryPasswordObject spo) {
        // The loader stays visible until a success or error arrives, either by broadcast or
        // through the status restored in serviceConnection.
        showLoader(getResources().getString(R.string.peoplbrain_share_message_progressbar_add));
        Intent msgIntent = new Intent(this, ShareService.class);
        msgIntent.putExtra("extra.share.action", "action.share.method.set");
        // guideId is a boxed Long, so Java picks the Serializable overload of putExtra, and a null
        // id is sent as null.
        msgIntent.putExtra("extra.share.howto.id", guideId);
        msgIntent.putExtra("extra.share.session", sessionId);
        msgIntent.putExtra("extra.share.permission.object", permission);
        // The type is sent as its own extra alongside the permission object.
        msgIntent.putExtra("extra.share.permission.type", permission.getType());
        // These optional extras are only present on the edit path that goes through FdaActivity.
        if (reason != null) {
            msgIntent.putExtra("extra.fda.reason", reason);
        }
        if (spo != null) {
            msgIntent.putExtra("extra.secondary.password.object", spo);
        }

        // As a started service, it is not stopped by the unbind in onStop, so the binding and the
        // request are separate.
        startService(msgIntent);
    }

    private void registerShareReceiver() {
        if (shareReceiver != null) {
            // These action strings must match the ones tested in AddShareBroadcast.onReceive.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION.SHARE.SET");
            intentFilter.addAction("ACTION.SHARE.ERROR");
            // LocalBroadcastManager delivers only within this app's process.
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(shareReceiver, intentFilter);
        }
    }

    private void unregisterShareReceiver() {
        if (shareReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(shareReceiver);
        }
    }


    /**
     * Method who finish the current activity when request is done.
     */
    private void finishWithResult() {
        hideLoader();
        // RESULT_OK tells the caller that the share request succeeded.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Method who displays the loader.
     */
    private void showLoader(String message) {
        // The loader view is optional in the layout; if it is missing, nothing is shown.
        LinearLayout loader = findViewById(R.id.view_loader);
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
            TextView loaderText = findViewById(R.id.text_loading);
            if (loaderText != null) {
                loaderText.setText(message);
            }
        }
    }

    /**
     * Method who hide the loader.
     */
    private void hideLoader() {
        LinearLayout loader = findViewById(R.id.view_loader);
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Connection used to bind to the ShareService and restore the state of a running request.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast to ShareBinder gives the activity direct access to the service object and
            // its stored status.
            ShareService.ShareBinder binder = (ShareService.ShareBinder) service;
            shareService = binder.getInstance();
            // A null status means there is nothing to restore. SET finishes the form, ERROR builds
            // an intent shaped like the error broadcast so showShareError handles it the same way,
            // and LAUNCHED shows the loader again. This covers results produced while this
            // instance had no receiver registered, such as during recreation.
            if (shareService.getServiceStatus() != null) {
                switch (shareService.getServiceStatus()) {
                    case ShareService.SERVICE_SET:
                        finishWithResult();
                        break;
                    case ShareService.SERVICE_ERROR:
                        Intent resultIntent = new Intent();
                        resultIntent.setAction("ACTION.SHARE.ERROR");
                        resultIntent.putExtra("EXTRA.RESULT.ERRORS", shareService.getError());
                        resultIntent.putExtra("EXTRA.RESULT.ERROR.ACTION", "action.share.method.set");
                        showShareError(resultIntent);
                        break;
                    case ShareService.SERVICE_LAUNCHED:
                        showLoader(getResources().getString(R.string.peoplbrain_share_message_progressbar_add));
                        break;
                }
            }
            // The binding made in onStart is still held, so onStop unbinds it.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the service reference is cleared; serviceBound stays true because the binding
            // itself remains until onStop unbinds it.
            shareService = null;
        }
    };
}
