/*
 * Hosts the remote-assistance home screen, where a bottom bar of up to three buttons swaps one
 * fragment in a shared container. The tabs are tracked by the codes 1, 2 and 4, which onClick,
 * showFragment, highlightTab and getFragmentPosition all share. The client and server come from
 * the launch intent on a fresh start and from the saved bundle after recreation, and
 * onSaveInstanceState writes them back. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, sends the user to the splash screen or closes this screen when the session
 * ends. Each tab switch also resets the default video-conference server, and QR scan results can
 * start a waiting room.
 */
package com.elvovik.peoplbrain.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.remote.fragment.RemoteExpertFragment;
import com.elvovik.peoplbrain.remote.fragment.RemoteNotifications;
import com.elvovik.peoplbrain.remote.fragment.RemoteParameters;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.net.MalformedURLException;
import java.net.URL;

import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteMainActivity extends RemoteActivity implements View.OnClickListener {

    /**
     * Built from a serialized configuration through the shared client session. Only that
     * configuration, not the client itself, is saved across recreation.
     */
    private PeoplbrainClient client = null;
    private Server server = null;
    private RemoteMainActivity.SessionReceiver sessionReceiver = null;

    private Button remoteExpertButton;
    private Button notificationsButton;
    private Button parametersButton;

    /**
     * Null when the layout has no banner view, in which case showConnectedUser skips the name.
     */
    protected TextView connectedUserBanner;


    @Override
    protected int getContentLayoutId() {
        return R.layout.picomto_remote_main_activity;
    }

    /**
     * Fills the banner with the connected user's name, then hides restricted tabs. It must run
     * after initViews, which looks up the banner and the buttons.
     */
    private void showConnectedUser(){
        if(connectedUserBanner!=null) {
            String connectedUserName = RemoteHelper.getConnectedUserName(this);
            connectedUserBanner.setText(getString(R.string.picomto_connected_as, connectedUserName));
        }
        hideButtonsInAnonymousMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
        // A fresh start reads client and server from the intent extras. A recreation reads them
        // from the bundle that onSaveInstanceState wrote, under different keys.
        if(savedInstanceState == null){
            if(getIntent() != null){
                if(getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT")) {
                    this.client = PeoplbrainClientSession.getInstance().getClient(getApplicationContext(), (PeoplbrainConfiguration) getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT"));
                }
                if(getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA")) {
                    this.server = (Server) getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA");
                }
            }
        }else{
            if(savedInstanceState.containsKey("picomto.remote.main.activity.save.instance.client")) {
                this.client = PeoplbrainClientSession.getInstance().getClient(getApplicationContext(), (PeoplbrainConfiguration) savedInstanceState.getSerializable("picomto.remote.main.activity.save.instance.client"));
            }
            if(savedInstanceState.containsKey("picomto.remote.main.activity.save.instance.server.data")){
                this.server = (Server) savedInstanceState.getSerializable("picomto.remote.main.activity.save.instance.server.data");
            }
        }

        initViews();
        // Paired with the unregister call in onDestroy.
        registerSessionReceiver();

        // Starts on the remote experts tab (code 1). After recreation the code saved from
        // getFragmentPosition is restored, still defaulting to 1.
        int fragmentToShow = 1;
        if(savedInstanceState!=null){
            fragmentToShow = savedInstanceState.getInt("picomto.remote.main.activity.save.instance.current.fragment", 1);
        }
        showFragment(fragmentToShow);

        showConnectedUser();

        // The launch intent is handled only on a fresh start with extras, so a recreated activity
        // does not process it a second time.
        if(savedInstanceState==null){
            if(getIntent()!=null && getIntent().getExtras()!=null){
                handleIntent(getIntent());
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
    }


    /**
     * Each button maps to a tab code: experts 1, notifications 2, parameters 4. A click on any
     * other view does nothing.
     */
    @Override
    public void onClick(View view) {
        if(view == remoteExpertButton){
            showFragment(1);
        }else if(view == notificationsButton){
            showFragment(2);
        }else if(view == parametersButton){
            showFragment(4);
        }
    }


    private void registerSessionReceiver(){
        sessionReceiver = new SessionReceiver();
        if (sessionReceiver != null) {
            // The filter's action string is also the extra key that onReceive reads the numeric
            // action from.
            IntentFilter filter = new IntentFilter("com.elvovik.peoplbrain.libraries.service.session.ACTION");
            LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, filter);
        }
    }

    private class SessionReceiver extends BroadcastReceiver {

        public SessionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("LOGIN GLASS ACTIVITY: Received Session data !");
            if (intent != null) {
                // A missing action extra reads as 0, which matches no case.
                int action = intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", 0);
                System.out.println("LOGIN GLASS ACTIVITY: Received Session data !");
                // Action 4 leaves for the splash screen, but the forced-logout check below still
                // runs for the same intent.
                if (action == 4) {
                    goToSplash();
                }

                // gestion logout forcé
                if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER")) {

                    PeoplbrainUserSession currentUserSession = null;
                    if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA")) {
                        currentUserSession = (PeoplbrainUserSession) intent.getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA");
                    }
                    // Any missing link counts as logged out: no session object, no user, no id, or
                    // an id of 0 or below. For example, a user with id 0 closes the screen, while
                    // id 12 keeps it open.
                    if(currentUserSession == null || currentUserSession.getUser(context) == null || currentUserSession.getUser(context).getId() == null || currentUserSession.getUser(context).getId() <= 0L){
                        System.out.println("MAINACTIVITY: User has been logged out");
                        finish();
                    }
                }
            }
        }

    }

    /**
     * A code outside 1, 2 and 4 still turns every tab white and resets the conference defaults,
     * but it leaves the current fragment in place.
     */
    private void showFragment(int itemClicked){
        Fragment fragment = null;
        switch (itemClicked){
            case 1:
                Log.i("Navigation", "Remote experts");
                fragment = new RemoteExpertFragment();
                break;
            case 2:
                Log.i("Navigation", "Notifications");
                fragment = new RemoteNotifications();
                break;


            case 4:
                Log.i("Navigation","Parameters");
                fragment = new RemoteParameters();
                break;
        }
        highlightTab(itemClicked);
        // Runs on every tab switch, so the conference server follows the latest stored
        // remote-expert settings.
        configureJitsi();

        if (fragment == null) return;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // getFragmentPosition later finds the visible fragment through this fixed tag. replace
        // drops whichever fragment held the container.
        fragmentTransaction.replace(R.id.main_container, fragment, "FRAGMENT_TAG_GLASS");
        fragmentTransaction.commit();
    }

    /**
     * The selected tab's text turns to the dark colour and every other tab to white. Buttons
     * missing from the layout are skipped.
     */
    private void highlightTab(int itemClicked){

        if(remoteExpertButton!=null){
            int color = itemClicked==1 ? Color.parseColor("#455960") : Color.parseColor("#FFFFFF");
            remoteExpertButton.setTextColor(color);
        }

        if(notificationsButton!=null){
            int color = itemClicked==2 ? Color.parseColor("#455960") : Color.parseColor("#FFFFFF");
            notificationsButton.setTextColor(color);
        }

        if(parametersButton!=null){
            int color = itemClicked==4 ? Color.parseColor("#455960") : Color.parseColor("#FFFFFF");
            parametersButton.setTextColor(color);
        }
    }


    private void initViews(){
        remoteExpertButton = (Button) findViewById(R.id.action_bottom_remote_expert);
        if(remoteExpertButton!=null) remoteExpertButton.setOnClickListener(this);

        notificationsButton = (Button) findViewById(R.id.action_bottom_notifications);
        if(notificationsButton!=null) {
            // Notifications appear only when a user is loaded and their operator flag is set and
            // false. With no user, or an unset flag, the button is hidden and gets no listener.
            if (PeoplbrainUserSession.getInstance().getUser(RemoteMainActivity.this) != null && PeoplbrainUserSession.getInstance().getUser(RemoteMainActivity.this).getOperator() != null && !PeoplbrainUserSession.getInstance().getUser(RemoteMainActivity.this).getOperator()) {
                notificationsButton.setOnClickListener(this);
                notificationsButton.setVisibility(View.VISIBLE);
            } else {
                notificationsButton.setVisibility(View.GONE);
            }
        }

        parametersButton = (Button) findViewById(R.id.action_bottom_parameters);
        if(parametersButton!=null) parametersButton.setOnClickListener(this);

        connectedUserBanner = (TextView) findViewById(R.id.connected_user_banner);

    }



    /**
     * Anonymous mode hides notifications and parameters even when initViews showed them, which is
     * why this runs after initViews.
     */
    private void hideButtonsInAnonymousMode(){
        if(RemoteHelper.isAnonymousMode(this)){
            notificationsButton.setVisibility(View.GONE);
            parametersButton.setVisibility(View.GONE);
        }
    }

    private void goToSplash(){
        try {
            // The splash class is named in a string resource and resolved by reflection. If it
            // cannot be loaded, the stack trace is printed and this screen stays open.
            Class splashActivity = Class.forName(getString(R.string.SPLASH_CLASS));
            Intent splashIntent = new Intent(this, splashActivity);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing splash instance and removes
            // the activities above it.
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(splashIntent);
            finish();
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 49374 is the QR code scanner request code
        if (requestCode == IntentIntegrator.REQUEST_CODE){
            // Cancelled scans and other request codes fall through with no action.
            if (resultCode == RESULT_OK){
                handleQrCodeResult(requestCode, resultCode, intent);
                return;
            }
        }



    }

    /**
     * Handle the QRCode string reading by the camera
     * we expect the uri to be the link to the remote expert
     */
    private void handleQrCodeResult(int requestCode, int resultCode, Intent intent){
        // Only a QR_CODE result that has contents is used; other barcode formats are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null) {
            if (result.getContents() != null && result.getFormatName() != null && result.getFormatName().equals("QR_CODE")) {
                // it should an url
                Uri uri = null;
                try {
                    uri = Uri.parse(result.getContents());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A URI that parses but is not a remote-expert link is dropped without a message.
                // The snackbar appears only when parsing threw and uri stayed null.
                if (uri != null) {
                    if (RemoteHelper.isRemoteExpertUrl(RemoteMainActivity.this, uri)) {
                        startWaitingRoom(uri);
                    }
                } else {
                    GlobalUtils.displayNeutralSnackBar(findViewById(R.id.activity_content), RemoteMainActivity.this, getResources().getString(R.string.peoplbrain_qrcode_invalid_format), Snackbar.LENGTH_LONG);
                }
            }
        }
    }

    private void configureJitsi(){

        URL serverUrl = null;

        JSONObject remoteExpertV3 = GlobalUtils.getRemoteExpert(getApplicationContext());
        if (remoteExpertV3 != null && remoteExpertV3.has("domain")) {
            try {
                serverUrl = new URL("https" + "://" + remoteExpertV3.getString("domain"));
            } catch (MalformedURLException | JSONException e) {
                e.printStackTrace();
                throw new RuntimeException("Invalid server URL!");
            }
        }

        JitsiMeetConferenceOptions defaultOptions
                = new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverUrl)
                .build();
        // Sets the process-wide defaults that later conferences start from.
        JitsiMeet.setDefaultConferenceOptions(defaultOptions);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The client is saved as its configuration, so that onCreate can rebuild it through the
        // client session.
        if(this.client != null) {
            outState.putSerializable("picomto.remote.main.activity.save.instance.client", this.client.getPeoplbrainConfiguration());
        }
        if(this.server!=null) {
            outState.putSerializable("picomto.remote.main.activity.save.instance.server.data", this.server);
        }
        // The tab code is boxed as an Integer, which the getInt call in onCreate reads back.
        outState.putSerializable("picomto.remote.main.activity.save.instance.current.fragment", getFragmentPosition());
        super.onSaveInstanceState(outState);
    }

    public PeoplbrainClient getClient() {
        return this.client;
    }

    public void setClient(PeoplbrainClient client) {
        this.client = client;
    }

    public Server getServer(){
        return this.server;
    }

    public void setServer(Server serverData){
        this.server = serverData;
    }



    /**
     * Maps the fragment holding the fixed tag back to its tab code. With no such fragment, or one
     * of another type, it answers 1, the experts tab.
     */
    public int getFragmentPosition(){
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_GLASS");
        if(currentFragment instanceof RemoteExpertFragment){
            return 1;
        }else if(currentFragment instanceof RemoteNotifications){
            return 2;
        }else if(currentFragment instanceof RemoteParameters){
            return 4;
        }
        return 1;
    }


}
