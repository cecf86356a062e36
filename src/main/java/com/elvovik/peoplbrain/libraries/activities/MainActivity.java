/*
 * Hosts the main screen of the app. It rebuilds the client and server data from the launch intent
 * or the saved state, then sets up the toolbar, the navigation drawer and a NavigationManager that
 * swaps page fragments. Shortcuts, NFC messages, searches, notifications, QR scans and URIs are
 * routed to pages. Local broadcasts from the session and offline services arrive through two inner
 * receivers; they update the server, the user session, the sync loader, the offline lists and a
 * download notification that a Handler runnable redraws while downloads are tracked. Connectivity
 * changes and the offline switch go through onNetworkChanged, which enables or disables drawer
 * entries and tells the active page.
 */
package com.elvovik.peoplbrain.libraries.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SearchRecentSuggestionsProvider;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.client.PicomtoErrorHandlerListener;
import com.elvovik.peoplbrain.editor.libraries.actions.howto.ArchiveHowtoActivity;
import com.elvovik.peoplbrain.editor.libraries.actions.howto.DeleteHowtoActivity;
import com.elvovik.peoplbrain.editor.libraries.actions.howto.DuplicateHowtoActivity;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.fragment.PageFragment;
import com.elvovik.peoplbrain.libraries.howto.list.HowtoListFragment;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.ParentBottomSheetFragment;
import com.elvovik.peoplbrain.libraries.infinitescroll.InfiniteScrollFragment;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.infinitescroll.types.EmptyType;
import com.elvovik.peoplbrain.libraries.navigationmanager.NavigationManager;
import com.elvovik.peoplbrain.libraries.navigationmanager.PeoplbrainNavigationView;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.HomeNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.OfflineHowtoNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.SearchHowtoNavigation;
import com.elvovik.peoplbrain.libraries.notification.NotificationUtils;
import com.elvovik.peoplbrain.libraries.qrcode.ScannerActivity;
import com.elvovik.peoplbrain.libraries.service.HowtoOfflineService;
import com.elvovik.peoplbrain.libraries.settings.SettingsApplicationActivity;
import com.elvovik.peoplbrain.libraries.user.LoginActivity;
import com.elvovik.peoplbrain.libraries.utils.NetworkBroadcastReceiver;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Notification;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.ErrorHandler;
import com.elvovik.peoplbrain.player.libraries.offline.synchronization.SyncOfflineService;
import com.elvovik.peoplbrain.player.libraries.service.PeoplbrainService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.remote.RemoteActivity;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the main activity, it answers NFC push callbacks by asking the active page for a
 * message, forwards request errors to the shared error handler, and handles drawer item clicks. It
 * overrides handleIntent and handleUri from RemoteActivity and calls super in each before its own
 * routing.
 */
public class MainActivity extends RemoteActivity implements NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback, PicomtoErrorHandlerListener, NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Looked up once in onCreate. onResume restarts the application if it is still null, so every
     * later method may assume the layout was inflated.
     */
    private DrawerLayout drawerLayout;
    /**
     * Created in onCreate and attached to the drawer as a listener. onConfigurationChanged
     * forwards configuration changes to it.
     */
    public ActionBarDrawerToggle toggle;
    /**
     * The drawer's menu view. updateDrawerMenu, refreshOfflineSwitch and onActivityResult all read
     * its menu, and the session handler calls setActivity on it so it redraws for the current
     * user.
     */
    public PeoplbrainNavigationView navigationView;

    public static final int QRCODE_SCANNER = 151;
    /**
     * onActivityResult sends a result with this request code to handleQrCodeResult, which parses
     * it with IntentIntegrator.
     */
    public static final int SCANNER_REQUEST_CODE = 49374;
    /**
     * Request code used when the login screen is started. No branch in onActivityResult matches
     * it, so it only reaches the active page's own onActivityResult.
     */
    public static final int ACTIVITY_LOGIN_TYPE = 152;

    /**
     * Creates and shows page fragments and tracks the active page and its back stack. Almost every
     * routing method in this class goes through it.
     */
    private NavigationManager navigator;
    /**
     * Mandatory: onCreate restarts the application and returns early when this or server is still
     * null after restoration, and onSaveInstanceState and startLoginActivity read its
     * configuration without a null check.
     */
    private PeoplbrainClient client = null;
    /**
     * Replaced at run time by handlePeoplbrainReceiver when a server broadcast reports success, so
     * it may differ from the value the activity was launched with.
     */
    private Server server = null;
    /**
     * Becomes true in onSaveInstanceState and onStop and false in onStart and onResumeFragments.
     * It is public, so code outside this class can check whether the instance state has already
     * been saved.
     */
    public boolean mStateSaved = false;
    /**
     * The bundle that was passed to onCreate. onSaveInstanceState copies all of its keys into each
     * new save before writing current values, and a non-null value stops onCreate from creating
     * the home page.
     */
    private Bundle savedState;
    /**
     * Extra read by handleIntent. Its value is compared with the four SHORTCUT_KEY constants
     * below, and the extra is removed once it has been handled.
     */
    public static final String KEY_ACTION_SHORTCUT = "peoplbrain.main.activity.key.action.shorcut";
    public static final String SHORTCUT_KEY_MY_GUIDE = "my_guide";
    public static final String SHORTCUT_KEY_CREATE_GUIDE = "create_guide";
    public static final String SHORTCUT_KEY_CREATE_GUIDE_BURST_MODE = "create_guide_burst_mode";
    public static final String SHORTCUT_KEY_QRCODE = "qrcode";

    private HowtoActionReceiver howtoReceiver;
    private SessionReceiver sessionReceiver;
    /**
     * Each registration flag lets the register and unregister helpers be called repeatedly:
     * registering twice is skipped, and unregistering a receiver that was never registered is
     * skipped.
     */
    private boolean sessionReceiverRegistered = false;
    private boolean offlineReceiverRegistered = false;
    /**
     * Only read and cleared in handlePeoplbrainReceiver. While it is true, the next broadcast
     * carrying user data makes the active page run onUpdateSession once.
     */
    private boolean sessionUpdatePending = false;
    /**
     * Offline download task ids being tracked for the progress notification. An id is added on a
     * start broadcast and removed on an error, a finished download or an upload broadcast;
     * progressRunnable stops polling once the list is empty. Removals pass boxed longs, so
     * ArrayList.remove(Object) is used and not remove(int index).
     */
    private ArrayList<Long> downloadingIds = new ArrayList<>();
    /**
     * Exposed by getSynchroniseOfflineIds as the live list. No method in this class adds to it.
     */
    private ArrayList<Long> synchroniseOfflineIds = new ArrayList<>();

    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it run
     * on the main looper, like the local broadcasts that change downloadProgress.
     */
    private Handler handler = new Handler();

    /**
     * Extra key under which a serialized Notification travels. handleIntent and the
     * notification-clicked broadcast both read it.
     */
    public static final String NOTIFICATION_OBJECT = "com.elvovik.peoplbrain.libraries.notification.OBJECT";
    public static final String NOTIFICATION_ID = "com.elvovik.peoplbrain.libraries.notification.ID";
    /**
     * Created in initReceivers, registered in onResume and unregistered in onPause, so
     * connectivity broadcasts reach this activity only while it is in the foreground.
     */
    private NetworkBroadcastReceiver networkReceiver;
    private boolean networkReceiverRegistered = false;

    /**
     * Redraws the download notification from downloadProgress every 300 ms while downloadingIds
     * holds tasks. Once the list is empty, it removes pending copies of itself and schedules one
     * last draw 500 ms later with finish set. Example: if the last task is removed at 1.0 s and
     * the runnable next runs at 1.2 s, it draws the ended state at 1.2 s and schedules the closing
     * draw for 1.7 s.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            Log.e("Run", "---------------");
            // It draws before checking the list, so the state written by the latest broadcast,
            // such as the ended state, is shown at least once.
            displayNotification(false);

            if (downloadingIds == null || downloadingIds.isEmpty()) {

                if (handler != null) {
                    handler.removeCallbacks(progressRunnable);
                }

                // The closing draw passes finish=true, which makes the notification
                // auto-cancelling and not ongoing whatever state it shows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Log.e("Run", "---------displayNotification last time ------");

                        displayNotification(true);

                        Log.e("Run", "---------displayNotification last time  end ------");

                    }
                }, 500);

            } else {
                // Keeps polling: each run schedules the next one while any task is tracked.
                handler.postDelayed(this, 300);
            }
        }
    };

    /**
     * A single progress record shared by all tracked downloads. showDownloadProgress creates it,
     * the start, update and downloaded broadcasts overwrite its fields, and progressRunnable reads
     * it.
     */
    private DownloadProgress downloadProgress = null;

    /**
     * Mutable holder read by displayNotification. State 1 shows the started text, 2 shows a bar of
     * current out of total, and 3 shows the ended text with no bar. createDownloadNotification
     * treats taskId as a how-to id for the title lookup, so a value of 0 or below keeps the
     * generic title.
     */
    private class DownloadProgress {

        private long taskId;
        private int current;
        private int total;
        private int state;


        DownloadProgress() {
        }

        long getTaskId() {
            return taskId;
        }

        public void setState(int state) {
            this.state = state;
        }

        void setTaskId(long taskId) {
            this.taskId = taskId;
        }

        public int getState() {
            return state;
        }

        void setCurrent(int current) {
            this.current = current;
        }

        int getCurrent() {
            return current;
        }

        void setTotal(int total) {
            this.total = total;
        }

        int getTotal() {
            return total;
        }
    }

    /**
     * Copies the bundle from onCreate first, then writes the current client configuration, the
     * server and the user session singleton under fixed keys. Because these come last, they
     * overwrite any stale copies of the same keys. onCreate reads the first two keys back on
     * recreation. The client must be non-null here.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        mStateSaved = true;
        if(savedState != null)
        {
            savedInstanceState.putAll(savedState);
        }
        savedInstanceState.putSerializable("peoplbrain.main.activity.save.instance.client",
                client.getPeoplbrainConfiguration());
        savedInstanceState.putSerializable("peoplbrain.main.activity.save.instance.server.data",
                server);
        savedInstanceState.putSerializable("peoplbrain.main.activity.save.instance.user.session",
                PeoplbrainUserSession.getInstance());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept so later saves carry its keys forward and so the home page is not created again
        // over restored fragments.
        savedState = savedInstanceState;
        // Fresh start: the client configuration and the server must come as extras of the launch
        // intent. A missing extra leaves its field null and triggers the restart below.
        if(savedInstanceState == null)
        {
            if(getIntent() != null)
            {
                if(getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT"))
                {
                    // The client is obtained from the client session singleton for the given
                    // configuration, not built here.
                    client = PeoplbrainClientSession.getInstance().getClient(getApplicationContext(),
                            (PeoplbrainConfiguration)getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT"));
                }
                if(getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA"))
                {
                    server = (Server)getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA");
                }
            }
        }
        else
        {
            // Recreation: the same two values are read from the keys written by
            // onSaveInstanceState.
            if(savedInstanceState.containsKey("peoplbrain.main.activity.save.instance.client"))
            {
                client = PeoplbrainClientSession.getInstance().getClient(getApplicationContext(),
                        (PeoplbrainConfiguration)savedInstanceState.getSerializable("peoplbrain.main.activity.save.instance.client"));
            }

            if(savedInstanceState.containsKey("peoplbrain.main.activity.save.instance.server.data"))
            {
                server = (Server)savedInstanceState.getSerializable("peoplbrain.main.activity.save.instance.server.data");
            }
        }

        // restartApplication finishes this activity, so onCreate returns here and the setup
        // below does not run with the null client or server.
        if(client == null || server == null)
        {
            System.out.println("ERROR : some mandatory elements are null : " + client + " + " + server);
            restartApplication(getIntent());
            return;
        }
        // The layout must provide the ids looked up across this class: toolbar,
        // custom_drawer_layout, nav_view and activity_content.
        setContentView(R.layout.activity_main);

        // The offline sync singleton gets its client from the client session's context-only
        // getter, not from the client field restored above.
        SyncOffline.getInstance().setClient(PeoplbrainClientSession.getInstance().getClient(this));

        if(navigator == null)
        {
            navigator = new NavigationManager(this);
        }

        // The toolbar is optional: without it no support action bar is set, and the toggle is
        // built with a null toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
        }

        if (drawerLayout == null) {
            drawerLayout = (DrawerLayout)findViewById(R.id.custom_drawer_layout);
        }

            if(toggle == null)
            {
                toggle = new ActionBarDrawerToggle(
                        this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            }

        if(drawerLayout != null)
        {
            // Removing before adding keeps the toggle attached as a drawer listener only once.
            drawerLayout.removeDrawerListener(toggle);
            drawerLayout.addDrawerListener(toggle);
        }


        navigationView = (PeoplbrainNavigationView) findViewById(R.id.nav_view);
        if(navigationView != null)
        {
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.setActivity(this);
            // The offline switch lives inside the action view of the offline-mode menu item, so
            // each lookup step may find nothing and is checked for null.
            MenuItem item = navigationView.getMenu().findItem(R.id.nav_mode_offline);
            if (item != null && item.getActionView() != null) {
                Switch menuSwitch = item.getActionView().findViewById(R.id.drawer_switch);
                if (menuSwitch != null) {
                    // The switch shows the stored offline mode. updateDrawerMenu is called with
                    // launchRefresh false because no page has been shown yet at this point.
                    menuSwitch.setChecked(UtilsOffline.isModeOffline(this));
                    updateDrawerMenu(UtilsOffline.isModeOffline(this), false);

                    // When the user flips the switch, any running load of the active how-to list
                    // is cancelled, the new mode is stored, and onNetworkChanged runs with the
                    // switch value. Example: switching off gives onNetworkChanged(false), and the
                    // stored mode is now false too, so offlineMode is false and an offline sync
                    // starts.
                    menuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (navigator.getActivePage() instanceof HowtoListFragment && ((HowtoListFragment)navigator.getActivePage()).getPeoplbrainAsyncTask() != null) {
                                ((HowtoListFragment)navigator.getActivePage()).getPeoplbrainAsyncTask().cancel(true);
                            }
                            UtilsOffline.setModeOffline(getApplicationContext(), b);
                            onNetworkChanged(b);
                        }
                    });
                }
            }
        }


        // The home page is shown only on a fresh start with no active page. On recreation the
        // restored fragments are kept.
        if(savedState == null && navigator.getActivePage() == null)
        {
            PageFragment page = navigator.createPage(getString(R.string.HOME_CLASS));
            navigator.showPage(page, true);
        }

        // NFC callbacks are registered only when the device has an NFC adapter. Without one,
        // createNdefMessage is never asked for a message.
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        if(nfc == null)
        {
            System.out.println("NFC : NOT AVAILABLE");
        }
        else
        {
            System.out.println("NFC : Inited");
            nfc.setNdefPushMessageCallback(this, this);
            nfc.setOnNdefPushCompleteCallback(this, this);
        }

        // The session and offline receivers are registered here and unregistered in onDestroy. The
        // network receiver is only created here and follows onResume and onPause.
        initReceivers();

        // Offline sync starts only on a fresh start, not on recreation after a configuration
        // change.
        if(savedInstanceState == null) {
            SyncOfflineService.startNewSyncOffline(getApplicationContext());
        }

        configureJitsiServer();

        // Launch extras such as shortcuts, NFC or notifications are handled only on a fresh start.
        // handleIntent then clears the intent so a later read does not replay them.
        if (savedInstanceState == null && getIntent() != null && getIntent().getExtras() != null) {
            handleIntent(getIntent());
        }
    }

    private void configureJitsiServer() {
        JSONObject remoteExpert = GlobalUtils.getRemoteExpert(getApplicationContext());
        URL serverURL = null;
        if (remoteExpert != null) {
            if (remoteExpert.has("domain")) {
                try {
                    serverURL = new URL("https://" + remoteExpert.getString("domain"));
                } catch (MalformedURLException | JSONException e) {
                    e.printStackTrace();
                    throw new RuntimeException("Invalid server URL!");
                }
            }
        }

        JitsiMeet.setDefaultConferenceOptions(new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverURL)
                .build());
    }

    /**
     * The active page receives the permission result first, since pages request permissions, and
     * only then does the result go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(getNavigationManager() != null && getNavigationManager().getActivePage() != null) {
            getNavigationManager().getActivePage().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Unregisters both local receivers and removes pending progress redraws. The network receiver
     * is unregistered separately in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSessionReceiver();
        unregisterOfflineReceiver();
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Only logs the item id. All handling is left to super, which includes the drawer toggle's
     * home button through the action bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        System.out.println("PEOPLBRAIN- SETTINGS " + id + " !");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles drawer clicks. Any open selection mode in a how-to list is closed first. Home and
     * scan work without an account; the other page entries send the user to login when there is no
     * session, no user or a user id of 0 or less. The offline entry returns false before the
     * drawer is closed, so the item is not marked selected and the drawer stays open. Every other
     * path closes the drawer and returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        System.out.println("NAVIGATION ITEM SELECTED : " + id);

        PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();

        User user = null;
        if (session != null) {
            user = PeoplbrainUserSession.getInstance().getUser(getApplicationContext());
        }
        PageFragment page = null;
        long userId = 0;

        if(user != null)
        {
            userId = user.getId();
        }
        if (getNavigationManager() != null && getNavigationManager().getActivePage() instanceof HowtoListFragment) {
            ((HowtoListFragment) getNavigationManager().getActivePage()).getAdapter().clearSelections();
            ((HowtoListFragment) getNavigationManager().getActivePage()).getAdapter().actionModeOff();
        }
        if (id == R.id.nav_home) {
            // Home is shown with the extra true flag of showPage, used both here and for the first
            // page in onCreate.
            page = navigator.createPage(getString(R.string.HOME_CLASS));
            navigator.showPage(page, true);
        } else if (id == R.id.nav_notifications) {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                page = navigator.createPage(getString(R.string.NOTIFICATIONS_CLASS));
                navigator.showPage(page);
            }
        } else if (id == R.id.nav_remote_expert) {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                page = navigator.createPage(getString(R.string.REMOTE_EXPERT_CLASS));
                navigator.showPage(page);
            }
        } else if (id == R.id.nav_my_guides) {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                page = navigator.createPage(getString(R.string.MY_GUIDES_CLASS));
                navigator.showPage(page);
            }
        } else if (id == R.id.nav_create_guide) {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                // Creating a guide goes through showNewGuide, not through a page created by class
                // name.
                navigator.showNewGuide();
            }
        } else if(id == R.id.nav_shared) {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                page = navigator.createPage(getString(R.string.SHARED_GUIDES_CLASS));
                navigator.showPage(page);
            }
        } else if(id == R.id.nav_training_guides) {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                page = navigator.createPage(getString(R.string.TRAINING_GUIDES_CLASS));
                navigator.showPage(page);
            }
        } else if(id == R.id.nav_my_local_guides) {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                page = navigator.createPage(getString(R.string.MY_LOCAL_GUIDES_CLASS));
                navigator.showPage(page);
            }
        } else if(id == R.id.nav_publishing_guides) {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                page = navigator.createPage(getString(R.string.PUBLISHING_GUIDES_CLASS));
                navigator.showPage(page);
            }
        } else if(id == R.id.nav_offline_guides)
        {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                page = navigator.createPage(getString(R.string.OFFLINE_GUIDES_CLASS));
                navigator.showPage(page);
            }
        } else if(id == R.id.nav_mode_offline) {
            // A click on the offline row flips the stored mode against the switch's current state,
            // sets the switch from the stored value, and reports the new state. Example: if the
            // switch is checked, setModeOffline(false) runs, the switch is unchecked, and
            // onNetworkChanged(false) runs.
            if (item.getActionView() != null) {
                Switch menuSwitch = item.getActionView().findViewById(R.id.drawer_switch);
                if (menuSwitch != null) {
                    // A loading how-to list is cancelled before the mode changes, as the switch
                    // listener does with its async task.
                    if (navigator.getActivePage() instanceof HowtoListFragment) {
                        ((HowtoListFragment) navigator.getActivePage()).cancel();
                    }
                    UtilsOffline.setModeOffline(getApplicationContext(), !menuSwitch.isChecked());
                    menuSwitch.setChecked(UtilsOffline.isModeOffline(this));
                    onNetworkChanged(menuSwitch.isChecked());
                }
            }
           return false;
        } else if(id == R.id.nav_likes) {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                page = navigator.createPage(getString(R.string.FAVORITES_GUIDES_CLASS));
                navigator.showPage(page);
            }
        } else if(id == R.id.nav_archived) {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                page = navigator.createPage(getString(R.string.ARCHIVED_GUIDES_CLASS));
                navigator.showPage(page);
            }

        } else if(id == R.id.nav_subscriptions_reports) {
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                page = navigator.createPage(getString(R.string.SUBSCRIPTIONS_REPORTS_CLASS));
                navigator.showPage(page);
            }
        } else if (id == R.id.nav_groupes) {
            // these entries have no action here
        } else if (id == R.id.nav_account) {
        } else if (id == R.id.nav_settings) {
        } else if (id == R.id.nav_help) {
        } else if (id == R.id.nav_about) {
        } else if(id == R.id.nav_scan) {
            // Starts a ZXing scan with ScannerActivity as the capture screen, no beep and an empty
            // prompt. The result comes back through onActivityResult.
            new IntentIntegrator(
                    this).setBeepEnabled(false).setCaptureActivity(ScannerActivity.class)
                    .setPrompt("").initiateScan();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.custom_drawer_layout);
        if(drawer != null)
        {
            drawer.closeDrawer(Gravity.START);
        }
        return true;
    }

    /**
     * Builds the download notification from the shared progress record and posts it under the
     * fixed id 1, so each redraw replaces the same notification, and the error broadcast cancels
     * it by that id. Example: in state 2 with current 3 and total 10, the bar shows 3 of 10 and
     * the text is formatted with 3 and 10. Passing finish makes it auto-cancelling and not
     * ongoing, whatever the state.
     */
    private void displayNotification(boolean finish) {

        // Precondition: showDownloadProgress creates the record before it first posts
        // progressRunnable, so the record exists by the time this runs.
        DownloadProgress download = downloadProgress;

        NotificationCompat.Builder builder = createDownloadNotification(download);
        String text;
        if (download.getState() == 1) {
            builder.setAutoCancel(true);
            text = getString(R.string.peoplbrain_download_started);
            builder.setContentText(text);
            builder.setOngoing(false);
        } else if (download.getState() == 2) {
            builder.setOngoing(false);
            builder.setProgress(download.getTotal(), download.getCurrent(), false);
            text = getString(R.string.peoplbrain_download_progress, download.getCurrent(), download.getTotal());
            builder.setContentText(text);
            builder.setOngoing(false);
        } else if (download.getState() == 3) {
            builder.setOngoing(false);
            // A progress of zero out of zero, not indeterminate, clears the bar once the download
            // has ended.
            builder.setProgress(0, 0, false);
            text = getString(R.string.peoplbrain_download_ended);
            builder.setContentText(text);
            builder.setAutoCancel(true);
        }

        if (finish) {
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            Log.e("Run", "---------displayNotification setAutoCancel ------");
        }

        getNotifier().notify(1, builder.build());

    }

    /**
     * Builds the base notification: silent, not ongoing, with the generic title. When taskId is
     * positive, it looks up the cached how-to under "HowTo/<id>" for the current user; for
     * example, 42 gives "HowTo/42". If that how-to has a non-empty name for the device language,
     * the title is formatted with it. A logged-in user must exist for this lookup.
     */
    private NotificationCompat.Builder createDownloadNotification(DownloadProgress download) {

        String titleText = getString(R.string.peoplbrain_download_notification_title);

        if (download.getTaskId() > 0) {

            HowTo howTo = (HowTo) SyncOffline.getInstance().get(getApplicationContext(), HowTo.class.getSimpleName() + "/" + download.getTaskId(), PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());

            if (howTo != null) {
                String locale = Locale.getDefault().getLanguage();

                if (howTo.getLocaleName(locale) != null && !howTo.getLocaleName(locale).isEmpty()) {

                    titleText = getString(R.string.peoplbrain_download_notification_title_with_howto_title, howTo.getLocaleName(locale));
                }
            }
        }

        // Same channel id that showDownloadProgress creates on newer platform versions.
        // Notifications on an uncreated channel are not shown there.
        String CHANNEL_ID = "peoplbrain.notification.offline.channel.id.new";

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(titleText)
                .setContentText(getString(R.string.peoplbrain_download_started))
                .setSound((Uri)null)
                .setOngoing(false)
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_name);

    }

    /**
     * Request errors from the client are handled by the shared error handler with this activity as
     * context.
     */
    @Override
    public void onPicomtoRequestException(PeoplbrainException e) {
        ErrorHandler.onPicomtoRequestException(this, e);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // After the fragments are restored, the navigator resyncs its state from the restored back
        // stack.
        navigator.onBackStackChanged();

    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        mStateSaved = false;
    }

    public NavigationManager getNavigationManager()
    {
        return navigator;
    }

    public Server getServer()
    {
        return server;
    }

    public PeoplbrainClient getClient()
    {
        return client;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mStateSaved = false;
    }

    @Override
    protected void onResume()
    {
        // Restarts the application if any object that onCreate should have set up is still
        // missing, such as after onCreate returned early. The network receiver is registered on
        // every resume.
        super.onResume();
        if(PeoplbrainUserSession.getInstance() == null || client == null || server == null ||
                navigator == null || navigationView == null || drawerLayout == null) {
            restartApplication(null);
        }
        registerNetworkReceiver();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with registerNetworkReceiver in onResume.
        unregisterNetworkReceiver();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mStateSaved = true;
    }

    /**
     * Applies a session broadcast. The action extra is a bit mask, so one broadcast can ask for
     * more than one step. A server step replaces the server only when the server status extra
     * equals the success code. A user extra may carry a serialized session that replaces the local
     * reference, and the drawer header is refreshed. A logout step logs out that session, or the
     * singleton when no copy came, and refreshes the drawer.
     */
    public void handlePeoplbrainReceiver(Context context, Intent intent)
    {
        if(intent != null)
        {
            System.out.println("MAINACTIVITY: Received Session data ! " + intent.getExtras());
            int action = intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", 0);
            if((action & PeoplbrainService.SERVICE_ACTION_SERVER) != 0)
            {
                if(intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER") &&
                        intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER", PeoplbrainService.SESSION_ERROR) == PeoplbrainService.SESSION_SUCCESS)
                {
                    server = (Server) intent.getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA");
                }
            }
            // Starts from the singleton and is replaced below by the session copy carried in the
            // broadcast, if any. The logout branch uses whichever one remains.
            PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();
            if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER")) {
                if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA")) {
                    session = (PeoplbrainUserSession) intent.getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA");
                    if (sessionUpdatePending) {
                        sessionUpdatePending = false;
                        if (navigator != null) {
                            navigator.getActivePage().onUpdateSession();
                        }
                    }
                }
                if(session != null)
                {
                    System.out.println("MAINACTIVITY: User is connected");
                    navigationView.setActivity(this);

                }
            }
            if((action & PeoplbrainService.SERVICE_ACTION_LOGOUT) != 0)
            {
                if(session != null) {
                    session.logout(this);
                }
                navigationView.setActivity(this);
            }
        }
    }

    /**
     * Routes the intent after RemoteActivity's own handling. The checks run in a fixed order and
     * only the first match acts: the four shortcuts, an NFC NDEF message, a search, then a
     * notification. Shortcut actions that need an account fall back to login, as in the drawer.
     * The intent is cleared at the end so later reads of getIntent see no extras.
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();
        User user = null;
        if (session != null) {
            user = session.getUser(getApplicationContext());
        }

        long userId = 0;
        if (user != null) {
            userId = user.getId();
        }

        if (intent.hasExtra(KEY_ACTION_SHORTCUT) && intent.getStringExtra(KEY_ACTION_SHORTCUT).equals(SHORTCUT_KEY_CREATE_GUIDE)) {
            // The shortcut extra is removed before acting, so the same shortcut is not run twice
            // even if the intent is kept.
            intent.removeExtra(KEY_ACTION_SHORTCUT);
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                navigator.showNewGuide();
            }
        } else if (intent.hasExtra(KEY_ACTION_SHORTCUT) && intent.getStringExtra(KEY_ACTION_SHORTCUT).equals(SHORTCUT_KEY_CREATE_GUIDE_BURST_MODE)) {
            intent.removeExtra(KEY_ACTION_SHORTCUT);
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                // Same as the create-guide shortcut, with the burst mode action passed to the new
                // guide screen.
                navigator.showNewGuide("BURST_MODE_ACTION");
            }
        } else if (intent.hasExtra(KEY_ACTION_SHORTCUT) && intent.getStringExtra(KEY_ACTION_SHORTCUT).equals(SHORTCUT_KEY_MY_GUIDE)) {
            intent.removeExtra(KEY_ACTION_SHORTCUT);
            if(session == null || user == null || userId <= 0) {
                startLoginActivity();
            } else {
                PageFragment page = navigator.createPage(getString(R.string.MY_GUIDES_CLASS));
                navigator.showPage(page);
            }
        } else if (intent.hasExtra(KEY_ACTION_SHORTCUT) && intent.getStringExtra(KEY_ACTION_SHORTCUT).equals(SHORTCUT_KEY_QRCODE)) {
            intent.removeExtra(KEY_ACTION_SHORTCUT);
            new IntentIntegrator(
                    this).setBeepEnabled(false).setCaptureActivity(ScannerActivity.class)
                    .setPrompt("").initiateScan();
        } else if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            System.out.println("NFC : VALUES : " + intent.getExtras().size());

            Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if(messages.length > 0)
            {
                NdefMessage message = (NdefMessage)messages[0];
                String load = new String(message.getRecords()[0].getPayload());
                System.out.println("NFC : LOAD : " + load + " TYPE : " + message.getRecords()[0].toMimeType());
                if(!load.isEmpty())
                {
                    switch (message.getRecords()[0].toMimeType()) {
                        case "application/com.elvovik.peoplbrain.libraries.howto":
                            try {
                                int id = Integer.parseInt(load);
                                if (id > 0) {
                                    getNavigationManager().showGuide(id);
                                }
                            } catch (Exception e) {
                                System.err.println("NFC : ERROR : " + e.getMessage());
                            }
                            break;
                        case "application/com.elvovik.peoplbrain.libraries.notifications":
                            PageFragment page = getNavigationManager().createPage(
                                    getString(R.string.NOTIFICATIONS_CLASS));
                            getNavigationManager().showPage(page);
                            break;
                    }
                }
            }
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            System.out.println("SEARCH");
            String query = intent.getStringExtra(SearchManager.QUERY);
            // The query is saved to the recent suggestions provider at the package name plus
            // ".SuggestionProvider" in queries mode, so the search box can suggest it later.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, getApplicationInfo().packageName + ".SuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            suggestions.saveRecentQuery(query, null);
            PageFragment page = new SearchHowtoNavigation();
            ((SearchHowtoNavigation)page).setQuery(query);
            getNavigationManager().showPage(page);
        } else if(intent.hasExtra(NOTIFICATION_OBJECT)) {
            dismissBottomSheet("BottomSheetDialogFragment");
            Notification notification = (Notification)intent.getSerializableExtra(
                    NOTIFICATION_OBJECT);
            clearIntent();
            NotificationUtils.actionByLink(this, notification);
        }

        clearIntent();
    }

    /**
     * Remote expert URLs are left to RemoteActivity. Any other URI is treated as a guide link.
     */
    @Override
    protected void handleUri(Uri uri) {
        super.handleUri(uri);

        if (!RemoteHelper.isRemoteExpertUrl(this, uri)) {
            launchGuideFromUri(uri);
        }
    }

    /**
     * Opens a guide from a link path. The last segment is the key. When the segment before it is
     * "q", the key is parsed as a numeric id; otherwise it is passed on as a string. The "s" query
     * parameter gives the type, which stays -1 when it is absent or not a number. Example:
     * /q/123?s=2 gives showGuide(123, -1, 2), and /abc gives showGuide("abc", -1). /q/xyz only
     * logs the parse error.
     */
    public void launchGuideFromUri(Uri uri) {

        if (getNavigationManager() == null || uri == null) {
            return;
        }

        List<String> segments = uri.getPathSegments();

        if (segments == null || !(segments.size() > 0)) {
            return;
        }

        // A one-segment path has no segment before the key.
        String test = segments.size() > 1 ? segments.get(segments.size() - 2) : null;
        int type = -1;

        if (uri.getQueryParameter("s") != null) {
            try {
                type = Integer.valueOf(uri.getQueryParameter("s"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (test != null && test.equals("q")) {
            try {
                getNavigationManager().showGuide(Long.valueOf(uri.getPathSegments().get(segments.size() - 1)), -1, type);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            getNavigationManager().showGuide(uri.getPathSegments().get(segments.size() - 1), type);
        }
    }

    /**
     * Swaps in an empty intent, so getIntent no longer returns the handled extras and they are not
     * processed again.
     */
    private void clearIntent() {
        setIntent(new Intent());
    }

    private void setSessionReceiverRegistered(boolean register) {
        sessionReceiverRegistered = register;
    }

    private void setOfflineReceiverRegistered(boolean register) {
        offlineReceiverRegistered = register;
    }

    private boolean isSessionReceiverRegistered() {
        return sessionReceiverRegistered;
    }

    private boolean isNetworkReceiverRegistered() {
        return networkReceiverRegistered;
    }

    private void setNetworkReceiverRegistered(boolean register) {
        networkReceiverRegistered = register;
    }

    private boolean isOfflineReceiverRegistered() {
        return offlineReceiverRegistered;
    }

    /**
     * The active page decides what to share over NFC. A null return means no message is pushed.
     */
    @Override
    public NdefMessage createNdefMessage(NfcEvent event)
    {
        if(getNavigationManager() != null && getNavigationManager().getActivePage() != null)
        {
            return getNavigationManager().getActivePage().createNdefMessage(event);
        }
        System.out.println("NFC : NOTHING TO SHARE !");
        return null;
    }

    @Override
    public void onNdefPushComplete(NfcEvent event)
    {
        System.out.println("NFC : PUSH COMPLETED");
    }

    /**
     * Receives local broadcasts for the session action filter and hands them to
     * handlePeoplbrainReceiver.
     */
    private class SessionReceiver extends BroadcastReceiver {

        SessionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            handlePeoplbrainReceiver(context, intent);
        }
    }

    /**
     * Dispatches local offline broadcasts by action: service start and finish, adding or removing
     * offline how-tos, and download or upload events. An action that matches none of the branches,
     * such as ACTION.HOWTO.FIND, which is in the filter, is ignored.
     */
    private class HowtoActionReceiver extends BroadcastReceiver {

        public HowtoActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            if(intent.getAction() == null)
            {
                return;
            }
            if(intent.getAction().equals("ACTION.START.SERVICE") ||
                    intent.getAction().equals("ACTION.FINISH.SERVICE"))
            {
                handleServiceIntent(intent);

            } else if(intent.getAction().equals("ACTION.HOWTO.ADD.OFFLINE") ||
                    intent.getAction().equals("ACTION.HOWTO.REMOVE.OFFLINE"))
            {

                handleHowtoIntent(intent);

            } else if (intent.getAction().equals("com.elvovik.peoplbrain.start.howto.offline") ||
                        intent.getAction().equals("com.elvovik.peoplbrain.notifhowto.error") ||
                        intent.getAction().equals("com.elvovik.peoplbrain.update.howto") ||
                        intent.getAction().equals("com.elvovik.peoplbrain.offline.service.downloaded") ||
                        intent.getAction().equals("action.offline.notification.clicked") ||
                        intent.getAction().equals("com.elvovik.peoplbrain.offline.service.uploaded") ) {
                handleBroadcastIntent(intent);
            }
        }
    }

    /**
     * Applies download and upload events from the offline services to downloadingIds and
     * downloadProgress. progressRunnable picks up those changes on its next run.
     */
    private void handleBroadcastIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if(intent.getAction() == null)
        {
            return;
        }

        if (intent.getAction().equals("com.elvovik.peoplbrain.notifhowto.error")) {
            // Error: the task stops being tracked, polling stops once nothing is tracked, and the
            // shared notification with id 1 is cancelled.
            long taskId = 0;

            if (intent.hasExtra("com.elvovik.peoplbrain.howto.offline.task.id")) {
                taskId = intent.getLongExtra("com.elvovik.peoplbrain.howto.offline.task.id", 0);
            }

            if (downloadingIds != null) {
                downloadingIds.remove(taskId);
                if (downloadingIds.isEmpty()) {
                    handler.removeCallbacks(progressRunnable);
                }
            }

            getNotifier().cancel(1);
        } else if (intent.getAction().equals("com.elvovik.peoplbrain.start.howto.offline")) {
            // Start: a non-zero task id is tracked once, and a repeated start for the same id is
            // ignored. The how-to id, not the task id, goes to showDownloadProgress, which uses it
            // for the notification title.
            long taskId = 0;
            long howtoId = 0;

            if (intent.hasExtra("com.elvovik.peoplbrain.howto.offline.task.id")) {
                taskId = intent.getLongExtra("com.elvovik.peoplbrain.howto.offline.task.id", 0);
            }

            if (intent.hasExtra("com.elvovik.peoplbrain.howto.offline.howto.id")) {
                howtoId = intent.getLongExtra("com.elvovik.peoplbrain.howto.offline.howto.id", 0);
            }

            if (downloadingIds != null) {

                if (!downloadingIds.contains(taskId) && taskId != 0) {
                    downloadingIds.add(taskId);

                    showDownloadProgress(howtoId);
                }
            }
        } else if (intent.getAction().equals("com.elvovik.peoplbrain.update.howto")) {
            // Update: the task id comes as an int and is cast to long before contains, because an
            // Integer never equals the Long values stored in the list. The record's taskId is set
            // to the how-to id so the title lookup keeps working.
            int taskId = intent.getIntExtra("com.elvovik.peoplbrain.extra.task.id", 0);
            long howtoId = intent.getLongExtra("com.elvovik.peoplbrain.extra.howto.id", 0);

            if (downloadingIds != null && downloadingIds.contains((long)taskId)) {
                downloadProgress.setState(2);
                downloadProgress.setTaskId(howtoId);
                downloadProgress.setCurrent(intent.getIntExtra("com.elvovik.peoplbrain.extra.current", 0));
                downloadProgress.setTotal(intent.getIntExtra("com.elvovik.peoplbrain.extra.total", 0));
            }
        } else if (intent.getAction().equals("com.elvovik.peoplbrain.offline.service.downloaded")) {
            PeoplbrainTask task = null;
            if (intent.hasExtra("com.elvovik.peoplbrain.offline.service.downloaded.task")) {
                task = intent.getParcelableExtra("com.elvovik.peoplbrain.offline.service.downloaded.task");
            }

            // Downloaded: only DOWNLOAD tasks on HowTo objects count. The record moves to the
            // ended state, the task is untracked so the runnable can finish, and an open offline
            // guide list is refreshed.
            if (task != null && task.getType() == OfflineDatabase.ActionType.DOWNLOAD.getValue() && task.getObjectType().equals(HowTo.class.getSimpleName())) {
                if (downloadingIds != null && downloadingIds.contains((long) task.getId())) {
                    downloadProgress.setState(3);
                    downloadProgress.setCurrent(-1);
                    downloadProgress.setTotal(-1);

                    downloadingIds.remove((long) task.getId());
                    refreshOfflineList();
                }
            }
        } else if (intent.getAction().equals("action.offline.notification.clicked")) {
            // Notification clicked: the guide opens only if the extra carries a Notification
            // object.
            if (intent.hasExtra(NOTIFICATION_OBJECT) && intent.getSerializableExtra(NOTIFICATION_OBJECT) != null) {
                openGuideFromNotification(intent);
            }
        } else if (intent.getAction().equals("com.elvovik.peoplbrain.offline.service.uploaded") && intent.getExtras() != null) {
            Log.i("OfflineTag-MainActivity", " Etape --- ACTION_UPLOADED_OBJECT_MESSAGE --- ");
            PeoplbrainTask task = null;
            if (intent.hasExtra("com.elvovik.peoplbrain.offline.service.uploaded.task")) {
                task = intent.getParcelableExtra("com.elvovik.peoplbrain.offline.service.uploaded.task");
            }

            // Uploaded: for a tracked DOWNLOAD task on a how-to whose result object is an
            // Exception, an error notification is posted under the task's own id, so it does not
            // replace the shared progress notification with id 1. The task is untracked whether or
            // not it failed.
            if (task != null && task.getType() == OfflineDatabase.ActionType.DOWNLOAD.getValue() && task.getObjectType().equals(HowTo.class.getSimpleName())) {
                if (downloadingIds != null && downloadingIds.contains((long) task.getId())) {

                    if (intent.hasExtra("com.elvovik.peoplbrain.offline.service.uploaded.object") &&
                            intent.getSerializableExtra("com.elvovik.peoplbrain.offline.service.uploaded.object") != null &&
                            intent.getSerializableExtra("com.elvovik.peoplbrain.offline.service.uploaded.object") instanceof Exception) {
                        // A fresh record is used, not the shared one, with the task's object id as
                        // taskId so the title lookup finds the how-to.
                        DownloadProgress download = new DownloadProgress();
                        download.setTaskId(task.getObjectId());
                        NotificationCompat.Builder builder = createDownloadNotification(download);
                        builder.setContentText(getString(R.string.peoplbrain_download_error));
                        builder.setAutoCancel(true);
                        builder.setOngoing(false);
                        builder.setProgress(0, 0, false);

                        getNotifier().notify(task.getId(), builder.build());
                    }

                    downloadingIds.remove((long) task.getId());
                }
            }
        }
    }

    /**
     * The guide opens only while the active page is an InfiniteScrollFragment. The id comes from
     * the notification's story object id.
     */
    private void openGuideFromNotification(Intent intent) {
        if (getNavigationManager() != null && getNavigationManager().getActivePage() instanceof InfiniteScrollFragment) {
            getNavigationManager().showGuide(((Notification) intent.getSerializableExtra(NOTIFICATION_OBJECT)).getStory().getObjectId().longValue());
        }
    }

    /**
     * Turns the active page's sync loader on for a start broadcast and off for a finish broadcast.
     * Each requires the additional info key and a class extra equal to SyncOfflineService.class;
     * broadcasts from other services are ignored.
     */
    private void handleServiceIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals("ACTION.START.SERVICE")) {
            if (intent.getExtras() != null &&
                    intent.getExtras().containsKey("picomto.synchro.offline.additional.info") &&
                    intent.hasExtra("EXTRA.START.CLASS") &&
                    intent.getSerializableExtra("EXTRA.START.CLASS").equals(SyncOfflineService.class)) {
                if (navigator != null && navigator.getActivePage() != null) {
                    navigator.getActivePage().updateSynchroLoader(true);
                }
            }
        } else if (intent.getAction().equals("ACTION.FINISH.SERVICE")) {
            if (intent.getExtras() != null &&
                    intent.getExtras().containsKey("picomto.synchro.offline.additional.info") &&
                    intent.hasExtra("EXTRA.FINISH.CLASS") &&
                    intent.getSerializableExtra("EXTRA.FINISH.CLASS").equals(SyncOfflineService.class)) {
                if (navigator != null && navigator.getActivePage() != null) {
                    navigator.getActivePage().updateSynchroLoader(false);
                }
            }
        }
    }

    private void handleHowtoIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if(intent.getAction() == null)
        {
            return;
        }
        // The object extra holds a single Long or an ArrayList of ids. Any other type, or no
        // extra, leaves the list empty and nothing happens.
        ArrayList<Long> ids = new ArrayList<>();
        if (intent.getExtras() != null && intent.getExtras().containsKey("HowtoIntentService.Extra.object")) {
            if (intent.getExtras().get("HowtoIntentService.Extra.object") instanceof Long) {
                ids.add(intent.getExtras().getLong("HowtoIntentService.Extra.object"));
            } else if (intent.getExtras().get("HowtoIntentService.Extra.object") instanceof ArrayList) {
                ids.addAll((ArrayList)intent.getExtras().getSerializable("HowtoIntentService.Extra.object"));
            }
        }

        if (ids.size() > 0) {
            // Only the add action is tested here. Any other action reaching this method, which is
            // only the remove action in the receiver, removes the how-tos.
            if (intent.getAction().equals("ACTION.HOWTO.ADD.OFFLINE")) {
                addOfflineHowtos(ids);
            } else {
                removeOfflineHowtos(ids);
            }
        }
    }

    /**
     * Marks each cached how-to as offline for the current user, skipping ids with no cached copy.
     * When online, it starts HowtoOfflineService with the full id list, the session, the set
     * action and the client cookie; when offline, only the local marks are made. The message uses
     * the size of the whole list. Example: three ids with one not cached marks two but reports
     * three.
     */
    private void addOfflineHowtos(ArrayList<Long> id) {
        if (id != null) {
            for (Long i : id) {
                HowTo howTo = (HowTo) SyncOffline.getInstance().get(getApplicationContext(), HowTo.class.getSimpleName() + "/" + i, PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());

                if (howTo != null) {
                    SyncOffline.getInstance().offlined(getApplicationContext(), howTo, PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());
                }
            }

            if (UtilsOffline.isOnline(getApplicationContext())) {
                if (getMainActivity() != null) {
                    Intent howtoOffline = new Intent(getMainActivity(), HowtoOfflineService.class);
                    howtoOffline.putExtra("com.elvovik.peoplbrain.libraries.service.USER.DATA", PeoplbrainUserSession.getInstance());
                    howtoOffline.putExtra("com.elvovik.peoplbrain.libraries.service.HOWTO_ID", id);
                    howtoOffline.putExtra("com.elvovik.peoplbrain.howto.offline.task.action", "com.elvovik.peoplbrain.howto.action.set");
                    PeoplbrainClientSession.getInstance().insertCookieInIntent(howtoOffline);
                    getMainActivity().startService(howtoOffline);
                }
            }

            showBottomSheetMessage("ActionBottomSheetDialogFragment",
                    getResources().getQuantityString(R.plurals.peoplbrain_howto_offline_success,
                            id.size()));
        }
    }

    /**
     * For each cached how-to, removes its offline copy and deletes its pending DOWNLOAD task for
     * the current user; the task ids are passed as strings. It then removes the row from the
     * visible list when the active page is a how-to list while offline or the offline guide page.
     * When that leaves the adapter empty, an EmptyType placeholder row is added. The message uses
     * the size of the whole list.
     */
    private void removeOfflineHowtos(ArrayList<Long> id) {
        if (id != null) {
            for (Long i : id) {
                HowTo howTo = (HowTo) SyncOffline.getInstance().get(getApplicationContext(), HowTo.class.getSimpleName() + "/" + i,
                        PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());

                if (howTo != null) {
                    SyncOffline.getInstance().removeHowtoOffline(getApplicationContext(),
                            HowTo.class.getSimpleName() + "/" + howTo.getId(),
                            PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());

                    SyncOffline.getInstance().deleteTask(howTo.getId().toString(), "" + OfflineDatabase.ActionType.DOWNLOAD.getValue(), HowTo.class.getSimpleName(), null, "" + PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());

                    if (getMainActivity() != null
                            && ((getMainActivity().getNavigationManager().getActivePage() instanceof HowtoListFragment && !UtilsOffline.isOnline(getApplicationContext()))
                            || getMainActivity().getNavigationManager().getActivePage() instanceof OfflineHowtoNavigation)
                            && ((HowtoListFragment) getMainActivity().getNavigationManager().getActivePage()).getList() != null) {
                        PeoplbrainListAdapter adapter = (PeoplbrainListAdapter) ((HowtoListFragment) getMainActivity().getNavigationManager().getActivePage()).getList().getAdapter();

                        // Rows are matched by the how-to's own equals, and only when the row is
                        // present is it removed.
                        if (adapter != null && adapter.getItems().getResult().contains(howTo)) {
                            adapter.remove(howTo);

                            if (adapter.getItemCount() == 0) {
                                adapter.add(new EmptyType());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            showBottomSheetMessage("ActionBottomSheetDialogFragment",
                    getResources().getQuantityString(R.plurals.peoplbrain_howto_unoffline_success, id.size()));
        }
    }

    /**
     * A fresh compat manager for this context. It posts and cancels the download notifications.
     */
    private NotificationManagerCompat getNotifier() {
        return NotificationManagerCompat.from(this);
    }

    /**
     * Every result first refreshes the drawer, its enabled entries and the offline switch. A
     * successful scan is handled and returns, and a cancelled scan returns too; neither reaches
     * the active page or super. Settings OK refreshes the home list. Single-item duplicate, delete
     * or archive results go to the sheet tagged BottomSheetDialogFragment, and multi-item ones to
     * ActionBottomSheetDialogFragment. All other results then go to the active page and to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        navigationView.update();
        // Uses actual connectivity, not the stored offline mode, to decide which entries are
        // enabled.
        updateDrawerMenu(!UtilsOffline.isOnline(this), false);
        refreshOfflineSwitch();

        if (requestCode == SCANNER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                handleQrCodeResult(requestCode, resultCode, data);
                return;
            } else if (resultCode == RESULT_CANCELED) {
                return;
            }
        } else if (requestCode == SettingsApplicationActivity.SETTINGS_ACTIVITY) {
            if (resultCode == RESULT_OK && navigator.getActivePage() instanceof HomeNavigation) {
                ((HomeNavigation) navigator.getActivePage()).refreshList();
            }
        } else if(requestCode == DuplicateHowtoActivity.EXTRA_ACTIVITY_REQUEST_DUPLICATE ||
                requestCode == DeleteHowtoActivity.EXTRA_ACTIVITY_REQUEST_DELETE ||
                requestCode == ArchiveHowtoActivity.EXTRA_ACTIVITY_REQUEST_ARCHIVE) {
            handleBottomSheetResult(requestCode, resultCode, data, "BottomSheetDialogFragment");
        } else if(requestCode == DeleteHowtoActivity.EXTRA_ACTIVITY_REQUEST_DELETE_MULTI ||
                requestCode == ArchiveHowtoActivity.EXTRA_ACTIVITY_REQUEST_ARCHIVE_MULTI) {
            handleBottomSheetResult(requestCode, resultCode, data, "ActionBottomSheetDialogFragment");
        }

        if(getNavigationManager() != null && getNavigationManager().getActivePage() != null)
        {
            getNavigationManager().getActivePage().onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On OK, it refreshes the active how-to list, lets its adapter see the result and dismisses
     * the sheet with the given tag. In either case, if result data came back, its action result
     * text is shown as a message. A non-OK result with data shows the message without dismissing.
     */
    private void handleBottomSheetResult(int requestCode, int resultCode, Intent data, String tag) {
        if (resultCode == RESULT_OK) {
            if (navigator.getActivePage() instanceof HowtoListFragment) {
                ((HowtoListFragment) navigator.getActivePage()).refreshList();
                ((HowtoListFragment) navigator.getActivePage()).getAdapter().onActivityResult(requestCode, resultCode, data);
            }
            dismissBottomSheet(tag);
            if (data == null) {
                return;
            }
        } else if (data == null) {
            return;
        }


        showBottomSheetMessage(tag, data.getStringExtra("peoplbrain.editor.action.result"));
    }

    /**
     * Acts only on scans whose format is QR_CODE. A remote expert URL opens the waiting room; any
     * other URI is opened as a guide link. If the contents cannot be parsed into a URI, an invalid
     * format snackbar is shown.
     */
    private void handleQrCodeResult(int requestCode, int resultCode, Intent data) {
        Log.i("MainActivity", "onActivityResult Scan QRCode");
        IntentResult result =
                IntentIntegrator.parseActivityResult(
                        requestCode, resultCode, data);
        if (result != null && result.getContents() != null && result.getFormatName() != null) {

            if (result.getFormatName().equals("QR_CODE")) {
                Uri uri = null;

                try {
                    uri = Uri.parse(result.getContents());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (uri != null) {
                    if (RemoteHelper.isRemoteExpertUrl(this, uri)) {
                        startWaitingRoom(uri);
                    } else {
                        launchGuideFromUri(Uri.parse(result.getContents()));
                    }
                } else {
                    GlobalUtils.displayNeutralSnackBar(findViewById(R.id.activity_content), this, getResources().getString(R.string.peoplbrain_qrcode_invalid_format), Snackbar.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Back press order: an open drawer is closed; otherwise the active page may consume the press;
     * otherwise the navigator steps back through its pages; only when it has none left does the
     * default behaviour run.
     */
    @Override
    public void onBackPressed()
    {
        System.out.println("BACK PRESSED !");
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.custom_drawer_layout);
        if(drawer != null)
        {
            if (drawer.isDrawerOpen(Gravity.START))
            {
                drawer.closeDrawer(Gravity.START);
            } else
            {
                PageFragment page = navigator.getActivePage();
                if(page == null || !page.onBackPressed())
                {
                    if(!navigator.goBack())
                    {
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Closes any how-to list selection mode before going up. The navigator's result decides
     * whether the up press was handled.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        System.out.println("NAVIGATION UP !");
        if (getNavigationManager() != null && getNavigationManager().getActivePage() instanceof HowtoListFragment) {
            ((HowtoListFragment) getNavigationManager().getActivePage()).getAdapter().clearSelections();
            ((HowtoListFragment) getNavigationManager().getActivePage()).getAdapter().actionModeOff();
        }
        return navigator.goUp();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The toggle must be told about configuration changes so its drawer icon stays in step
        // with the action bar.
        toggle.onConfigurationChanged(newConfig);
    }

    /**
     * Starts the class named by the SPLASH_CLASS string resource with FLAG_ACTIVITY_CLEAR_TOP and
     * finishes this activity. A given intent is retargeted rather than replaced, so its extras and
     * data travel with it. If the class cannot be found, the error is only logged and the activity
     * is not finished.
     */
    public void restartApplication(Intent intent)
    {
        try
        {
            Class<?> myClass = Class.forName(getString(R.string.SPLASH_CLASS));
            if(intent != null)
            {
                intent.setClass(this, myClass);
            }
            else
            {
                intent = new Intent(this, myClass);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens login with the current client configuration as an extra, under ACTIVITY_LOGIN_TYPE.
     * The client must be non-null.
     */
    public void startLoginActivity()
    {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT",
                client.getPeoplbrainConfiguration());
        startActivityForResult(intent, ACTIVITY_LOGIN_TYPE);
    }

    /**
     * Creates the three receivers. Only the two local ones are registered here, since the network
     * one follows onResume and onPause.
     */
    private void initReceivers() {

        sessionReceiver = new SessionReceiver();
        registerSessionReceiver();

        howtoReceiver = new HowtoActionReceiver();
        registerOfflineReceiver();

        networkReceiver = new NetworkBroadcastReceiver(this);
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent within this app process, on the main
     * thread.
     */
    private void registerSessionReceiver() {
        if (sessionReceiver != null && !isSessionReceiverRegistered()) {
            try {
                IntentFilter intentFilter = new IntentFilter("com.elvovik.peoplbrain.libraries.service.session.ACTION");
                LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, intentFilter);

                setSessionReceiverRegistered(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers one receiver for every offline and service action that HowtoActionReceiver tests.
     * An action missing from this filter never reaches it.
     */
    private void registerOfflineReceiver() {
        if (howtoReceiver != null && !isOfflineReceiverRegistered()) {

            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.elvovik.peoplbrain.start.howto.offline");
                intentFilter.addAction("com.elvovik.peoplbrain.notifhowto.error");
                intentFilter.addAction("com.elvovik.peoplbrain.update.howto");
                intentFilter.addAction("com.elvovik.peoplbrain.offline.service.downloaded");
                intentFilter.addAction("action.offline.notification.clicked");
                intentFilter.addAction("com.elvovik.peoplbrain.offline.service.uploaded");
                intentFilter.addAction("ACTION.HOWTO.FIND");
                intentFilter.addAction("ACTION.HOWTO.ADD.OFFLINE");
                intentFilter.addAction("ACTION.HOWTO.REMOVE.OFFLINE");
                intentFilter.addAction("ACTION.START.SERVICE");
                intentFilter.addAction("ACTION.FINISH.SERVICE");
                LocalBroadcastManager.getInstance(this).registerReceiver(howtoReceiver, intentFilter);

                setOfflineReceiverRegistered(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The connectivity receiver is registered on the context, not locally, because
     * CONNECTIVITY_ACTION is a system broadcast. It must therefore be unregistered with
     * unregisterReceiver.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver != null && !isNetworkReceiverRegistered()) {
            try {
                registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

                setNetworkReceiverRegistered(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterSessionReceiver() {
        if (sessionReceiver != null && isSessionReceiverRegistered()) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);

                setSessionReceiverRegistered(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterOfflineReceiver() {
        if (howtoReceiver != null && isOfflineReceiverRegistered()) {

            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(howtoReceiver);
                setOfflineReceiverRegistered(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null && isNetworkReceiverRegistered()) {

            try {
                unregisterReceiver(networkReceiver);
                setNetworkReceiverRegistered(false);
            } catch (Exception e) {
                e.printStackTrace();
            }        }
    }

    /**
     * The app counts as offline when disconnected or when the stored offline mode is on. Example:
     * disconnected false with the mode on gives true, so no sync starts. The active page is told
     * first, a sync starts only when online, and then the drawer entries are updated with a list
     * refresh and the options menu is rebuilt.
     */
    public void onNetworkChanged(boolean disconnected) {
        boolean offlineMode = disconnected || UtilsOffline.isModeOffline(this);

        if (navigator != null && navigator.getActivePage() != null) {
            navigator.getActivePage().networkChanged(offlineMode);
        }

        if (!offlineMode) {
            SyncOfflineService.startNewSyncOffline(getApplicationContext());
        }

        updateDrawerMenu(offlineMode, true);
        invalidateOptionsMenu();
    }
    /**
     * Disables the eight entries that need the server while offline and re-enables them otherwise.
     * Entries not listed here, such as home, scan and the offline guides, keep their state. The
     * active page is then told the state and, when launchRefresh is set, a how-to list reloads.
     */
    private void updateDrawerMenu(boolean offline, boolean launchRefresh) {
        Menu menu = navigationView.getMenu();

        if (menu != null) {

            if (menu.findItem(R.id.nav_notifications) != null) {
                menu.findItem(R.id.nav_notifications).setEnabled(!offline);
            }

            if (menu.findItem(R.id.nav_my_guides) != null) {
                menu.findItem(R.id.nav_my_guides).setEnabled(!offline);
            }

            if (menu.findItem(R.id.nav_remote_expert) != null) {
                menu.findItem(R.id.nav_remote_expert).setEnabled(!offline);
            }

            if (menu.findItem(R.id.nav_shared) != null) {
                menu.findItem(R.id.nav_shared).setEnabled(!offline);
            }

            if (menu.findItem(R.id.nav_likes) != null) {
                menu.findItem(R.id.nav_likes).setEnabled(!offline);
            }

            if (menu.findItem(R.id.nav_archived) != null) {
                menu.findItem(R.id.nav_archived).setEnabled(!offline);
            }

            if (menu.findItem(R.id.nav_publishing_guides) != null) {
                menu.findItem(R.id.nav_publishing_guides).setEnabled(!offline);
            }

            if (menu.findItem(R.id.nav_training_guides) != null) {
                menu.findItem(R.id.nav_training_guides).setEnabled(!offline);
            }
        }
        if (navigator != null && navigator.getActivePage() != null) {
            navigator.getActivePage().networkChanged(offline);

            if (navigator.getActivePage() instanceof HowtoListFragment && launchRefresh) {
                ((HowtoListFragment)navigator.getActivePage()).refreshList();
            }
        }
    }

    /**
     * Brings the drawer switch back in line with the stored offline mode, for example after
     * another screen has changed it.
     */
    private void refreshOfflineSwitch() {
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_mode_offline);
        if (item != null && item.getActionView() != null) {
            Switch menuSwitch = item.getActionView().findViewById(R.id.drawer_switch);
            if (menuSwitch != null) {
                menuSwitch.setChecked(UtilsOffline.isModeOffline(this));
            }
        }
    }

    /**
     * Only the offline guide page is reloaded after a download finishes. Other pages keep their
     * current rows.
     */
    private void refreshOfflineList() {
        if (navigator.getActivePage() instanceof OfflineHowtoNavigation) {
            ((OfflineHowtoNavigation)navigator.getActivePage()).refreshList();
        }
    }

    /**
     * Returns this activity itself, used by the offline add and remove methods.
     */
    private MainActivity getMainActivity() {
        return this;
    }

    /**
     * On newer platform versions, creates the silent notification channel once with default
     * importance, since notifications need an existing channel there. It then creates the shared
     * record if needed, sets the started state, stores the given id as taskId for the title
     * lookup, and posts progressRunnable to begin polling.
     */
    private void showDownloadProgress(long taskId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "peoplbrain.notification.offline.channel.id.new";
            String CHANNEL_NAME = "Picomto Notification";

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null &&
                    notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if (downloadProgress == null) {
            downloadProgress = new DownloadProgress();
        }

        downloadProgress.setState(1);
        downloadProgress.setTaskId(taskId);

        handler.post(progressRunnable);

    }

    /**
     * If a fragment with the tag exists, the message is shown as a snackbar inside that bottom
     * sheet; a failed cast is only logged. Otherwise it is shown on the activity's content view,
     * and if that view is missing nothing is shown.
     */
    private void showBottomSheetMessage(String tag, String message) {
        if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(tag) != null) {
            try {

                ((ParentBottomSheetFragment)getSupportFragmentManager().findFragmentByTag(tag)).displaySnackBarInnerBottomSheet(message);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (findViewById(R.id.activity_content) != null) {
            GlobalUtils.displayNeutralSnackBar(findViewById(R.id.activity_content), this, message, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Dismisses the bottom sheet with this tag if one is attached. A fragment of another type only
     * logs the cast failure.
     */
    private void dismissBottomSheet(String tag) {
        if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(tag) != null) {
            try {
                ((ParentBottomSheetFragment) getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the current user's session id, or null when there is no session singleton or no
     * user.
     */
    public String getSessionId() {

        User user = null;
        PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();
        if (session != null) {
            user = session.getUser(getApplicationContext());
        }
        if (user != null) {
            return user.getSessionId();
        }

        return null;
    }

    /**
     * Returns the live list rather than a copy, so callers' changes are seen by this activity.
     */
    public ArrayList<Long> getSynchroniseOfflineIds() {
        return synchroniseOfflineIds;
    }

}
