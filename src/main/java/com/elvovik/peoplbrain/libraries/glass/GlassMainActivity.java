/*
 * Main screen of the glass variant. A bottom bar of four buttons switches one container between a
 * guide list, a QR scan, a search screen and parameters, and the activity also reacts to logout,
 * network and offline-list broadcasts. On first creation it takes the client configuration and
 * server from launch extras, or from saved state after recreation, and hands the client to
 * SyncOffline. It then either launches GlassSynchroOffline when online or shows the guide list
 * directly, and a successful synchro result also leads to the guide list. Every fragment is
 * installed under the tag FRAGMENT_TAG_GLASS, which is how later calls find the current screen. QR
 * scans and guide lookups both end in showHowto, which opens GlassOperatorPlayerActivity.
 */
package com.elvovik.peoplbrain.libraries.glass;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.glass.fragment.HowtosGlassListFragment;
import com.elvovik.peoplbrain.libraries.glass.fragment.SearchFragment;
import com.elvovik.peoplbrain.libraries.glass.fragment.parameters.GlassParameters;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.ParentBottomSheetFragment;
import com.elvovik.peoplbrain.libraries.service.HowtoOfflineService;
import com.elvovik.peoplbrain.libraries.user.FinishActivity;
import com.elvovik.peoplbrain.libraries.utils.NetworkBroadcastReceiver;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.service.PeoplbrainService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.remote.RemoteActivity;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.elvovik.peoplbrain.service.HowToService;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlassMainActivity extends RemoteActivity implements View.OnClickListener
{
    /**
     * Built by PeoplbrainClientSession from the serialized PeoplbrainConfiguration in the launch
     * extras or saved state; it stays null when neither carries one, and onSaveInstanceState then
     * skips it.
     */
    private PeoplbrainClient client = null;

    /**
     * Server data taken from the launch extras or saved state and forwarded to the player in
     * showHowto; it is always written to saved state, even when null.
     */
    private Server server = null;

    /**
     * Bottom bar buttons; each is null if the layout lacks its id, so every use checks for null.
     */
    private Button guidesButton;
    private Button qrCodeButton;
    private Button searchButton;
    private Button paramsButton;

    private SessionReceiver sessionReceiver = null;

    /**
     * Set to this in onCreate; the background thread in showGuide uses it to reach the activity
     * and its UI thread.
     */
    private GlassMainActivity mainActivity;

    private OfflineReceiver offlineReceiver;

    private NetworkBroadcastReceiver networkReceiver;

    /**
     * Tracks whether networkReceiver is currently registered, so the onResume/onPause pair does
     * not register it twice or unregister it when it is not registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Local-broadcast receiver for the add/remove-offline actions; it drops intents with no action
     * and forwards only those two actions to handleOfflineIntent.
     */
    private class OfflineReceiver extends BroadcastReceiver
    {
        public OfflineReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                return;
            }
            if (intent.getAction() == null)
            {
                return;
            }
            if (intent.getAction().equals("ACTION.HOWTO.ADD.OFFLINE") || intent.getAction().equals("ACTION.HOWTO.REMOVE.OFFLINE"))
            {
                handleOfflineIntent(intent);
            }
        }
    }

    public void setClient(PeoplbrainClient client)
    {
        this.client = client;
    }

    public PeoplbrainClient getClient()
    {
        return this.client;
    }

    public void setServer(Server server)
    {
        this.server = server;
    }

    public Server getServer()
    {
        return this.server;
    }

    /**
     * Local-broadcast receiver for session events; the action code comes from an int extra that
     * defaults to 0, and only the logout code has an effect, sending the user back to the splash
     * screen.
     */
    private class SessionReceiver extends BroadcastReceiver
    {
        public SessionReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            System.out.println("LOGIN GLASS ACTIVITY: Received Session data !");
            if (intent != null)
            {
                int action = intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", 0);
                System.out.println("LOGIN GLASS ACTIVITY: Received Session data !");
                switch (action)
                {
                    case PeoplbrainService.SERVICE_ACTION_LOGOUT:
                        goToSplash();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the offline synchro screen opens the guide list; any other result
        // leaves the container as it was.
        if (requestCode == GlassParameters.REQUEST_CODE_SYNCHRO_OFFLINE)
        {
            if (resultCode == RESULT_OK)
            {
                showTab(1);
            }
        }
        // QR code scan result
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK)
        {
            // Only successful scans are parsed; a cancelled scan is dropped here without any
            // message.
            handleQrCodeResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // popFragmentBackStack returns false only when it catches EmptyStackException, and only
        // then does the default back behaviour run; in every other case the quit dialog is shown
        // instead of leaving.
        boolean pop = popFragmentBackStack();
        if (!pop)
        {
            super.onBackPressed();
        }
        else
        {
            showQuitDialog();
        }
    }

    /**
     * Non-cancelable dialog asking whether to quit. Confirming starts FinishActivity with
     * NEW_TASK, CLEAR_TOP and CLEAR_TASK, so the current task is cleared and replaced, and then
     * finishes this activity; cancelling only dismisses the dialog.
     */
    private void showQuitDialog()
    {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.picomto_quit_application)).setPositiveButton(getResources().getString(R.string.picomto_quit_application_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(getApplicationContext(), FinishActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }).setCancelable(false).setNegativeButton(getResources().getString(R.string.picomto_quit_application_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Pops the top back stack entry synchronously; if exactly one entry remains afterwards, the
     * quit dialog is shown from here as well. Returns true whenever no EmptyStackException is
     * thrown.
     */
    private boolean popFragmentBackStack()
    {
        try
        {
            getSupportFragmentManager().popBackStackImmediate();
            if (getSupportFragmentManager().getBackStackEntryCount() == 1)
            {
                showQuitDialog();
            }
            return true;
        }
        catch (EmptyStackException empty)
        {
            return false;
        }
    }

    /**
     * The splash activity class is resolved by name from the SPLASH_CLASS string resource, so the
     * target is chosen by resource rather than by a compile-time reference. SINGLE_TOP and
     * CLEAR_TOP bring an existing instance forward. If the name does not resolve, the stack trace
     * is printed and this activity stays open.
     */
    private void goToSplash()
    {
        try
        {
            Class<?> classApp = Class.forName(getString(R.string.SPLASH_CLASS));
            Intent intent = new Intent(this, classApp);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Maps the four bar buttons to tab numbers 1 (guides), 2 (QR code), 3 (search) and 4
        // (parameters); clicks from any other view return before showTab.
        int tabId = 0;
        if (v == this.guidesButton)
        {
            tabId = 1;
        }
        else if (v == this.qrCodeButton)
        {
            tabId = 2;
        }
        else if (v == this.searchButton)
        {
            tabId = 3;
        }
        else if (v == this.paramsButton)
        {
            tabId = 4;
        }
        else
        {
            return;
        }
        showTab(tabId);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picomto_libraries_glass_howto_list);
        mainActivity = this;
        // A fresh start reads the client and server from the launch intent; a recreation reads
        // them from the keys written in onSaveInstanceState and ignores the intent.
        if (savedInstanceState == null)
        {
            if (getIntent() != null)
            {
                if (getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT"))
                {
                    client = PeoplbrainClientSession.getInstance().getClient(getApplicationContext(), (PeoplbrainConfiguration) getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT"));
                }
                if (getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA"))
                {
                    server = (Server) getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA");
                }
            }
        }
        else
        {
            if (savedInstanceState.containsKey("peoplbrain.main.activity.save.instance.client"))
            {
                client = PeoplbrainClientSession.getInstance().getClient(getApplicationContext(), (PeoplbrainConfiguration) savedInstanceState.getSerializable("peoplbrain.main.activity.save.instance.client"));
            }
            if (savedInstanceState.containsKey("peoplbrain.main.activity.save.instance.server.data"))
            {
                server = (Server) savedInstanceState.getSerializable("peoplbrain.main.activity.save.instance.server.data");
            }
        }

        // The offline sync singleton gets the client before any offline lookup below uses it; the
        // client may still be null here.
        SyncOffline.getInstance().setClient(client);

        sessionReceiver = new SessionReceiver();
        networkReceiver = new NetworkBroadcastReceiver(this);
        offlineReceiver = new OfflineReceiver();
        // The buttons must be bound before the first showTab call, since highlightTab reads the
        // fields filled here.
        bindTabButtons();
        // Synchro offline
        getOfflineHowtoCollection();
        // When online, the synchro screen is started for a result, and onActivityResult shows the
        // guide list once it succeeds; when offline, the guide list is shown straight away.
        if (UtilsOffline.isOnline(this))
        {
            startOfflineSynchro();
        }
        else
        {
            showTab(1);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvovik.peoplbrain.libraries.service.session.ACTION");
        // The session and offline receivers use LocalBroadcastManager and stay registered until
        // onDestroy, while the network receiver follows onResume/onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.sessionReceiver, filter);
        registerOfflineReceiver();
        // Launch extras are handled only on a fresh start, so a recreation does not handle the
        // launch intent again.
        if (savedInstanceState == null && getIntent() != null && getIntent().getExtras() != null)
        {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Only the two local receivers are removed here; onPause has already unregistered the
        // network receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.sessionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(offlineReceiver);
    }

    /**
     * Called with the current connectivity state. It sets the banner's visibility from the flag,
     * refreshes its text for the fragment now shown, and forwards the change to SearchFragment
     * when that is the current screen. It does nothing if the layout has no banner view.
     */
    public void onNetworkChanged(boolean isConnected)
    {
        TextView offlineBannerTextView = (TextView) findViewById(R.id.offline_banner_glass);
        if (offlineBannerTextView != null)
        {
            offlineBannerTextView.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            try
            {
                // Exceptions from the lookup or the fragment callback are printed and not
                // rethrown.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_GLASS");
                updateOfflineBanner(fragment);
                if (fragment instanceof SearchFragment)
                {
                    ((SearchFragment) fragment).onNetworkChanged(isConnected);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterNetworkReceiver();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        registerNetworkReceiver();
        updateGlassHelper();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The client is saved only when it is set. The keys must match the ones read back in
        // onCreate.
        if (this.client != null)
        {
            outState.putSerializable("peoplbrain.main.activity.save.instance.client", this.client.getPeoplbrainConfiguration());
        }
        // The server is written unconditionally; if it is null, onCreate finds the key and
        // restores null.
        outState.putSerializable("peoplbrain.main.activity.save.instance.server.data", this.server);
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up the four bar buttons and makes this activity their click listener; missing views
     * are skipped.
     */
    private void bindTabButtons()
    {
        this.guidesButton = (Button) findViewById(R.id.action_bottom_guides);
        if (this.guidesButton != null)
        {
            this.guidesButton.setOnClickListener(this);
        }

        this.qrCodeButton = (Button) findViewById(R.id.action_bottom_qrcode);
        if (this.qrCodeButton != null)
        {
            this.qrCodeButton.setOnClickListener(this);
        }

        this.searchButton = (Button) findViewById(R.id.action_bottom_search);
        if (this.searchButton != null)
        {
            this.searchButton.setOnClickListener(this);
        }

        this.paramsButton = (Button) findViewById(R.id.action_bottom_params);
        if (this.paramsButton != null)
        {
            this.paramsButton.setOnClickListener(this);
        }
    }

    /**
     * The selected tab gets text color #455960 and all others #FFFFFF; a tab number outside 1 to 4
     * leaves every button white.
     */
    private void highlightTab(int tabId)
    {

        if (this.guidesButton != null)
        {
            this.guidesButton.setTextColor(tabId == 1 ? Color.parseColor("#455960") : Color.parseColor("#FFFFFF"));
        }

        if (this.qrCodeButton != null)
        {
            this.qrCodeButton.setTextColor(tabId == 2 ? Color.parseColor("#455960") : Color.parseColor("#FFFFFF"));
        }

        if (this.searchButton != null)
        {
            this.searchButton.setTextColor(tabId == 3 ? Color.parseColor("#455960") : Color.parseColor("#FFFFFF"));
        }

        if (this.paramsButton != null)
        {
            this.paramsButton.setTextColor(tabId == 4 ? Color.parseColor("#455960") : Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Builds the screen for a tab and swaps it into main_container under FRAGMENT_TAG_GLASS,
     * replacing what was there. Tab 2 creates no fragment: it launches the scanner, whose result
     * comes back through onActivityResult. The highlight still moves to the QR button, while the
     * previous fragment and banner text stay.
     */
    private void showTab(int tabId)
    {
        Fragment fragment = null;
        switch (tabId)
        {
            case 1:
                Log.i("Navigation", "Chargement des guides");
                fragment = new HowtosGlassListFragment();
                break;

            case 2:
                Log.i("Navigation", "QRCode");
                IntentIntegrator qrCode = new IntentIntegrator(this);
                // The scan screen is opened with its orientation unlocked and an empty prompt.
                qrCode.setOrientationLocked(false).setPrompt("").initiateScan();
                break;

            case 3:
                Log.i("Navigation", "Search");
                fragment = new SearchFragment();
                break;

            case 4:
                Log.i("Navigation", "Params");
                fragment = new GlassParameters();
                break;
        }
        {
            highlightTab(tabId);
        }
        // With a null fragment (tab 2 or an unknown number), updateOfflineBanner does nothing.
        updateOfflineBanner(fragment);

        // Show fragment
        if (fragment != null)
        {
            // The replacement is not added to the back stack, so switching tabs creates no entries
            // for popFragmentBackStack to undo.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment, "FRAGMENT_TAG_GLASS");
            transaction.commit();
        }
    }

    /**
     * Chooses the offline warning text: the search-specific string for a SearchFragment, and the
     * general one for any other non-null fragment. A null fragment or a missing banner view leaves
     * the text unchanged.
     */
    private void updateOfflineBanner(Fragment fragment)
    {
        TextView offlineBannerTextView = (TextView) findViewById(R.id.offline_banner_glass);
        if (offlineBannerTextView != null && fragment != null)
        {
            offlineBannerTextView.setText(fragment instanceof SearchFragment ? R.string.picomto_glass_warning_mode_offline_and_search : R.string.picomto_glass_warning_mode_offline);
        }
    }

    /**
     * Refreshes the banner text for the current tagged fragment and maps it back to the tab number
     * used by showTab (list 1, search 3, parameters 4) for GlassesHelper.showSearchHelp. If no
     * fragment matches, for example before the first commit, it returns after the banner step.
     */
    public void updateGlassHelper()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_GLASS");
        updateOfflineBanner(fragment);
        int index;
        if (fragment instanceof HowtosGlassListFragment)
        {
            index = 1;
        }
        else if (fragment instanceof SearchFragment)
        {
            index = 3;
        }
        else if (fragment instanceof GlassParameters)
        {
            index = 4;
        }
        else
        {
            return;
        }
        GlassesHelper.showSearchHelp(this, index);
    }

    /**
     * Asks SyncOffline for the current user's offline guide collection with the arguments 1 and
     * 16, and returns null when the session has no user. onCreate calls it without keeping the
     * result.
     */
    protected PeoplbrainCollection<Object> getOfflineHowtoCollection()
    {
        PeoplbrainCollection<Object> offlineHowtoCollection = null;

        if (PeoplbrainUserSession.getInstance().getUser(this) != null)
        {
            offlineHowtoCollection = SyncOffline.getInstance().getOfflineHowtoPeoplbrainCollection(PeoplbrainUserSession.getInstance().getUser(this).getId(), 1, 16);
        }

        return offlineHowtoCollection;
    }

    /**
     * Opens the offline synchro screen; its result code decides in onActivityResult whether the
     * guide list is shown.
     */
    protected void startOfflineSynchro()
    {
        Intent synchro = new Intent(this, GlassSynchroOffline.class);
        startActivityForResult(synchro, GlassParameters.REQUEST_CODE_SYNCHRO_OFFLINE);
    }

    /**
     * Loads a guide by id on a new thread and opens it in the player. Online, the HowToService
     * request runs on that thread and the first result is shown on the UI thread; an empty result
     * does nothing, and an exception shows the no-access snackbar. Offline, the local store is
     * checked on the UI thread under HowTo/<id> for the current user, so id 42 gives the key
     * HowTo/42.
     */
    public void showGuide(final long id)
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                System.out.println("QRCODE : Get guide :" + id);
                if (mainActivity == null)
                {
                    return;
                }
                if (UtilsOffline.isOnline(mainActivity))
                {
                    // The client comes from the session singleton at call time, not from this
                    // activity's client field.
                    final HowToService service = new HowToService(PeoplbrainClientSession.getInstance().getClient(mainActivity));
                    try
                    {
                        final PeoplbrainUserSession userSession = PeoplbrainUserSession.getInstance();
                        // execute runs synchronously on this background thread, and the first
                        // element of the result is taken as the guide.
                        final PeoplbrainCollection collection = service.get().setId(Long.valueOf(id)).setUserSession(userSession.getUser(mainActivity)).setCallbackParameterContext(mainActivity).execute();
                        if (collection.getResult().size() > 0)
                        {
                            System.out.println("QRCODE : FOUND :" + ((HowTo) collection.getResult().get(0)).getLocaleName("fr"));
                            mainActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showHowto((HowTo) collection.getResult().get(0));
                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println("QRCODE : " + e.getMessage());
                        // This error snackbar is requested from the background thread, not from
                        // the UI thread.
                        if (mainActivity != null)
                        {
                            GlobalUtils.displayNeutralSnackBar(mainActivity.findViewById(R.id.activity_content), mainActivity, mainActivity.getResources().getString(R.string.peoplbrain_qrcode_no_access), Snackbar.LENGTH_LONG);
                        }
                    }
                }
                else
                {
                    try
                    {
                        mainActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Offline
                                if (SyncOffline.getInstance().hasHowtosOffline(mainActivity, HowTo.class.getSimpleName() + "/" + id, PeoplbrainUserSession.getInstance().getUser(mainActivity).getId()))
                                {
                                    // A stored guide opens in the player. A null entry after a
                                    // positive check is skipped silently, while a guide that is
                                    // not stored shows the offline-unavailable snackbar.
                                    HowTo howTo = ((HowTo) SyncOffline.getInstance().get(mainActivity, HowTo.class.getSimpleName() + "/" + id, PeoplbrainUserSession.getInstance().getUser(mainActivity).getId().longValue()));
                                    if (howTo != null)
                                    {
                                        showHowto(howTo);
                                    }
                                }
                                else
                                {
                                    if (mainActivity != null)
                                    {
                                        GlobalUtils.displayNeutralSnackBar(mainActivity.findViewById(R.id.activity_content), mainActivity, mainActivity.getResources().getString(R.string.peoplbrain_howto_offline), Snackbar.LENGTH_LONG);
                                    }
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        System.out.println("Offline Show Guide  : " + e.getMessage());
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Collects the ids carried by the offline broadcast. The extra may hold a single Long or an
     * ArrayList of ids; any other type, or a missing extra, leaves the list empty and the call
     * ends. The add action adds, and every other action is treated as removal, which the receiver
     * limits to the remove action.
     */
    private void handleOfflineIntent(Intent intent)
    {
        ArrayList<Long> idsToChange = null;
        if (intent == null)
        {
            return;
        }
        if (intent.getAction() == null)
        {
            return;
        }
        idsToChange = new ArrayList<Long>();
        if (intent.getExtras() != null)
        {
            if (intent.getExtras().containsKey("HowtoIntentService.Extra.object"))
            {
                if (intent.getExtras().get("HowtoIntentService.Extra.object") instanceof Long)
                {
                    idsToChange.add(intent.getExtras().getLong("HowtoIntentService.Extra.object"));
                }
                else if (intent.getExtras().get("HowtoIntentService.Extra.object") instanceof ArrayList)
                {
                    // The list is added without an element check, so its elements are taken to be
                    // Long ids.
                    idsToChange.addAll((ArrayList<Long>) intent.getExtras().getSerializable("HowtoIntentService.Extra.object"));
                }
            }
        }
        if (idsToChange.size() > 0)
        {
            if (intent.getAction().equals("ACTION.HOWTO.ADD.OFFLINE"))
            {
                addOfflineHowtos(idsToChange);
            }
            else
            {
                removeOfflineHowtos(idsToChange);
            }
        }
    }

    /**
     * For each id, the guide stored under HowTo/<id> for the current user is marked as offline;
     * ids with no stored guide are skipped. When online, HowtoOfflineService is started with the
     * user session, the full id list, the set action and the session cookie. The plural form of
     * the success message follows the number of ids requested, not the number of guides found.
     */
    private void addOfflineHowtos(ArrayList<Long> idsToChange)
    {
        if (idsToChange != null)
        {
            for (Long id : idsToChange)
            {
                HowTo toOffline = ((HowTo) SyncOffline.getInstance().get(getApplicationContext(), HowTo.class.getSimpleName() + "/" + id, PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId().longValue()));
                if (toOffline != null)
                {
                    SyncOffline.getInstance().offlined(getApplicationContext(), toOffline, PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());
                }
            }

            if (UtilsOffline.isOnline(getApplicationContext()))
            {
                Intent intentToSend = new Intent(this, HowtoOfflineService.class);
                intentToSend.putExtra("com.elvovik.peoplbrain.libraries.service.USER.DATA", PeoplbrainUserSession.getInstance());
                intentToSend.putExtra("com.elvovik.peoplbrain.libraries.service.HOWTO_ID", idsToChange);
                intentToSend.putExtra("com.elvovik.peoplbrain.howto.offline.task.action", "com.elvovik.peoplbrain.howto.action.set");
                PeoplbrainClientSession.getInstance().insertCookieInIntent(intentToSend);
                startService(intentToSend);
            }
            showMessage("BottomSheetDialogFragment", getResources().getQuantityString(R.plurals.peoplbrain_howto_offline_success, idsToChange.size()));
        }
    }

    /**
     * Removes each stored guide from the user's offline list and deletes its pending DOWNLOAD task
     * from the offline database, keyed by guide id, type name and user id. Ids with no stored
     * guide are skipped but still count toward the plural in the message.
     */
    private void removeOfflineHowtos(ArrayList<Long> idsToChange)
    {
        if (idsToChange != null)
        {
            for (Long id : idsToChange)
            {
                HowTo howtoToRm = ((HowTo) SyncOffline.getInstance().get(getApplicationContext(), HowTo.class.getSimpleName() + "/" + id, PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId().longValue()));
                if (howtoToRm != null)
                {
                    SyncOffline.getInstance().removeHowtoOffline(getApplicationContext(), HowTo.class.getSimpleName() + "/" + howtoToRm.getId(), PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());
                    SyncOffline.getInstance().deleteTask(howtoToRm.getId().toString(), "" + OfflineDatabase.ActionType.DOWNLOAD.getValue(), HowTo.class.getSimpleName(), null, "" + PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());

                }
            }
            showMessage("BottomSheetDialogFragment", getResources().getQuantityString(R.plurals.peoplbrain_howto_unoffline_success, idsToChange.size()));
        }
    }

    /**
     * Shows the message inside the fragment with the given tag when one exists, casting it to
     * ParentBottomSheetFragment; a failed cast is printed and no message appears. Without such a
     * fragment, it falls back to a snackbar on activity_content if that view exists.
     */
    private void showMessage(String fragmentTag, String message)
    {
        if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(fragmentTag) != null)
        {
            try
            {
                ParentBottomSheetFragment parentBottomSheetFragment = (ParentBottomSheetFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (parentBottomSheetFragment != null)
                {
                    parentBottomSheetFragment.displaySnackBarInnerBottomSheet(message);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (findViewById(R.id.activity_content) != null)
        {
            GlobalUtils.displayNeutralSnackBar(findViewById(R.id.activity_content), this, message, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Only non-empty QR_CODE results are used, and other formats or empty contents return
     * silently. A remote-expert link starts the waiting room. Otherwise the id is everything after
     * the first /q/ in the text: a code ending in /q/123 gives 123 and opens that guide. No /q/, a
     * non-numeric tail such as 123/x, or an unparseable URI falls through to the invalid-format
     * snackbar.
     */
    private void handleQrCodeResult(int requestCode, int resultCode, Intent data)
    {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null)
        {
            if (scanResult.getContents() != null)
            {
                if (scanResult.getFormatName() != null)
                {
                    if (scanResult.getFormatName().equals("QR_CODE"))
                    {
                        Uri uri = null;
                        try
                        {
                            uri = Uri.parse(scanResult.getContents());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if (uri != null)
                        {
                            if (RemoteHelper.isRemoteExpertUrl(this, uri))
                            {
                                startWaitingRoom(uri);
                                return;
                            }
                            else
                            {
                                String id = "";
                                Pattern pattern = Pattern.compile("\\/q\\/(.*)");
                                Matcher matcher = pattern.matcher(scanResult.getContents());
                                if (matcher.find())
                                {
                                    id = matcher.group(1);
                                }
                                try
                                {
                                    long howToId = Long.parseLong(id);
                                    showGuide(howToId);
                                    return;
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                        GlobalUtils.displayNeutralSnackBar(findViewById(R.id.activity_content), this, getResources().getString(R.string.peoplbrain_qrcode_invalid_format), Snackbar.LENGTH_LONG);
                    }
                }
            }
        }
    }

    /**
     * Opens the operator player with the guide and this activity's server as extras; SINGLE_TOP
     * reuses a player already on top of the task.
     */
    public void showHowto(HowTo howTo)
    {
        final Intent intentOperator = new Intent(this, GlassOperatorPlayerActivity.class);

        intentOperator.putExtra("EXTRA_OPERATOR_HOWTO_OBJECT", howTo);
        intentOperator.putExtra("EXTRA_OPERATOR_SERVER", mainActivity.getServer());
        intentOperator.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intentOperator, 3693);
    }

    private void setReceiverRegistered(boolean isRegistered)
    {
        this.receiverRegistered = isRegistered;
    }

    private boolean isReceiverRegistered()
    {
        return this.receiverRegistered;
    }

    /**
     * Registers for the system connectivity-change broadcast; the flag is set only after
     * registration succeeds, and failures are printed.
     */
    private void registerNetworkReceiver()
    {
        if (networkReceiver != null && !isReceiverRegistered())
        {
            try
            {
                registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                setReceiverRegistered(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters and clears the flag; if unregistering throws, the flag stays true.
     */
    private void unregisterNetworkReceiver()
    {
        if (networkReceiver != null && isReceiverRegistered())
        {
            try
            {
                unregisterReceiver(networkReceiver);
                setReceiverRegistered(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the offline receiver with LocalBroadcastManager for the same two actions that
     * OfflineReceiver checks.
     */
    private void registerOfflineReceiver()
    {
        if (offlineReceiver != null)
        {
            try
            {
                IntentFilter filter = new IntentFilter();
                filter.addAction("ACTION.HOWTO.REMOVE.OFFLINE");
                filter.addAction("ACTION.HOWTO.ADD.OFFLINE");
                LocalBroadcastManager.getInstance(this).registerReceiver(offlineReceiver, filter);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
