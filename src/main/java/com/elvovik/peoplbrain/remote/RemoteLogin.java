/*
 * Login choice screen for the remote feature, where the user continues anonymously or signs in
 * with an account. onCreate takes the client and server from the launching intent on first
 * creation, or from the saved state afterwards. It then binds the two buttons and registers a
 * local receiver for session broadcasts. The anonymous button and the glasses login go straight
 * on, with the client configuration and server as extras. On other devices the account login is
 * started for a result and this screen stays open. When a session broadcast reports a logged user
 * with user data, the receiver opens RemoteMainActivity and this screen finishes.
 */
package com.elvovik.peoplbrain.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.user.LoginActivity;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;

/**
 * Class purpose : Handle authentication with a user account or anonymously.
 */

public class RemoteLogin extends AppCompatActivity implements View.OnClickListener{

    // Layout
    private Button picomtoLoginButton;
    /**
     * onClick compares by reference against this and the account button to tell which one was
     * tapped.
     */
    private Button anonymousLoginButton;

    // Peoplbrain Client
    private PeoplbrainClient client = null;
    // Specified Server
    private Server server = null;

    // Receiver for user session broadcasts
    private SessionReceiver sessionReceiver;


    /*******************************************
     ******* INITIALIZE LAYOUT BINDERS *********
     *******************************************/
    private void bindButtons(){
        this.picomtoLoginButton = findViewById(R.id.button_log_with_picomto_account);
        if(picomtoLoginButton != null)
            picomtoLoginButton.setOnClickListener(this);

        this.anonymousLoginButton = findViewById(R.id.button_log_anonymous);
        if(anonymousLoginButton != null)
            anonymousLoginButton.setOnClickListener(this);


    }

    /*******************************************
     ******* PEOPLBRAIN SESSION RECEIVER ************
     *******************************************/

    private void registerSessionReceiver(){
        this.sessionReceiver = new SessionReceiver();
        if(this.sessionReceiver != null) {
            // Session broadcasts stay within the app process, and the receiver is unregistered in
            // onDestroy.
            IntentFilter filter = new IntentFilter("com.elvovik.peoplbrain.libraries.service.session.ACTION");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.sessionReceiver, filter);
        }
    }

    private void startMainActivity(){
        Intent mainIntent;
        if(getIntent() == null){
            mainIntent = new Intent(this, RemoteMainActivity.class);
        } else {
            // Reusing the launching intent keeps its data and extras while retargeting it at
            // RemoteMainActivity; setFlags below replaces its old flags.
            mainIntent = getIntent();
            mainIntent.setClass(this,RemoteMainActivity.class);
        }
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mainIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
        mainIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", server);
        startActivity(mainIntent);
        finish();
    }

    /*******************************************
     ************** SESSION RECEIVER ***********
     *******************************************/

    private class SessionReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("RemoteLogin", "onReceive");

            if(intent != null){
                System.out.println("RemoteLogin: Received Session data !");
                // A missing action reads as 0, which fails the logged-in test below.
                int sessionAction = intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION",0);

                // 4: network error
                if( sessionAction != 4){

                    // If the user is correctly logged (flag 8)
                    if((sessionAction & 8) != 0
                            && intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA")){

                        RemoteLogin.this.startMainActivity();
                    }

                }
            }
        }
    }

    /*******************************************
     *************** ON CLICK ******************
     *******************************************/

    @Override
    public void onClick(View v) {
        Intent startIntent;

        // The anonymous route also opens RemoteMainActivity, but with a new intent that carries
        // only the flags and extras set below, not the launching intent.
        if(v == anonymousLoginButton){
            startIntent = new Intent(this, RemoteMainActivity.class);
        } else if(v == picomtoLoginButton){
            // On devices other than RealWear the account login runs for a result and returns
            // before finish, so this activity and its registered receiver stay alive to receive
            // the login broadcast.
            if(!GlassesHelper.isRealwear(this)) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                loginIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
                loginIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", server);
                startActivityForResult(loginIntent, 152);
                return;
            } else {
                startIntent = new Intent(this, RemoteGlassLogin.class);
            }
        } else {
            // Clicks from any other view are ignored.
            return;
        }
        // Shared tail for the anonymous and glasses routes: the client configuration and server
        // travel as extras, and this screen finishes.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
        startIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", server);
        startActivity(startIntent);
        finish();
    }

    /*******************************************
     ************* ACTIVITY LIFE CYCLE *********
     *******************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picomto_remote_login);

        // Get Peoplbrain Client from intent
        if(savedInstanceState == null) {
            if(this.getIntent() != null){
                if(this.getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT")) {
                    this.client = PeoplbrainClientSession.getInstance().getClient(this.getApplicationContext(), (PeoplbrainConfiguration) this.getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT"));
                }
                if(this.getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA")){
                    this.server = (Server) this.getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA");
                }
            }

        } else {
            if(savedInstanceState.containsKey("peoplbrain.main.activity.save.instance.client")) {
                this.client = PeoplbrainClientSession.getInstance().getClient(this.getApplicationContext(), (PeoplbrainConfiguration) savedInstanceState.getSerializable("peoplbrain.main.activity.save.instance.client"));
            }
            if(savedInstanceState.containsKey("peoplbrain.main.activity.save.instance.server.data")){
                this.server = (Server) savedInstanceState.getSerializable("peoplbrain.main.activity.save.instance.server.data");
            }
        }

        // Buttons are bound after setContentView so findViewById can find them; a missing button
        // is left without a listener.
        this.bindButtons();
        this.registerSessionReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the broadcast manager stops delivering
        // to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the client configuration and server under the keys that onCreate reads back when
        // the activity is recreated.
        outState.putSerializable("peoplbrain.main.activity.save.instance.client", this.client.getPeoplbrainConfiguration());
        outState.putSerializable("peoplbrain.main.activity.save.instance.server.data", server);
        super.onSaveInstanceState(outState);
    }
}
