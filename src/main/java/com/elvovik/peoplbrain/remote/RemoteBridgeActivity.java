/*
 * Receives deep links behind a splash screen and routes them. onCreate shows the splash layout
 * with its loader hidden and logo set, loads the session client and cached server, then passes the
 * launching intent to handleIntent. onNewIntent does the same for links that arrive while the
 * activity already exists. A fresh VIEW intent whose path matches the remote expert pattern opens
 * the waiting room with a call object. Other links, or any link replayed from the recent apps
 * list, open the configured splash class instead, and both routes finish this activity.
 */
package com.elvovik.peoplbrain.remote;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;

public class RemoteBridgeActivity extends AppCompatActivity {

    private PeoplbrainClient client;
    private Server server;

    /*******************************************
     **************** VIEW *********************
     *******************************************/

    /**
     * Start the splash activity and close this one
     */
    private void launchSplash() {
        try {
            // The splash class name comes from a string resource; if no such class exists, the
            // trace is printed and this activity stays open.
            Class<?> clazz = Class.forName(getString(R.string.SPLASH_CLASS));
            Intent mainIntent = new Intent(RemoteBridgeActivity.this, clazz);
            // CLEAR_TOP with SINGLE_TOP brings an existing splash to the front and removes the
            // activities above it, instead of stacking a new one.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mainIntent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set Logo
     * @param image (Drawable) - image to display
     */
    private void setLogoImage(Drawable image){
        ImageView logo = findViewById(R.id.imageViewLogo);
        if(logo != null)
            logo.setImageDrawable(image);
    }

    /**
     * Initialize Splash view and set the logo image
     */
    private void setupSplashView() {
        // Hide the loader
        if (findViewById(R.id.progressBarLoader) != null)
            findViewById(R.id.progressBarLoader).setVisibility(View.GONE);

        // Context.getDrawable(int) needs API 21, so older versions fall back to the Resources
        // call.
        Drawable logoDrawable = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            logoDrawable = getDrawable(R.drawable.screen);
        } else {
            logoDrawable = getResources().getDrawable(R.drawable.screen);
        }
        setLogoImage(logoDrawable);
    }

    /*******************************************
     ************ HANDLE DEEP LINKS ************
     *******************************************/

    /**
     * Handle Intent received
     *
     * @param intent - Intent received
     */
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();

        // Intents without the VIEW action or without data are ignored, which leaves the splash
        // layout on screen.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // The flag is set when the task is relaunched from recents; in that case the old link
            // is not replayed and the splash opens instead.
            if((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                handleUri(data);
            } else {
                launchSplash();
            }
        }
    }

    /**
     * handle Uri received from intent
     *
     * @param uri - String Uri to handle
     */
    protected void handleUri(Uri uri) {
        // check if the uri is a remote expert link
        if (RemoteHelper.isRemoteExpertUrl(this, uri)) {
            startWaitingRoom(uri);
        } else {
            // Any other link opens the splash screen, as the class describes.
            launchSplash();
        }
    }

    protected void startWaitingRoom(Uri uri) {
        Intent intent = new Intent(this, WaitingRoomActivity.class);
        CallObject callObject = new CallObject();
        callObject.setAnonymous(RemoteHelper.isAnonymousMode(this));
        callObject.setUsername(RemoteHelper.getConnectedUserName(this));
        callObject.setRoomUrl(uri.toString());
        // The type is "private" only when the roomType query value is exactly "private":
        // "?roomType=private" gives private, while a missing value or "PRIVATE" gives "public".
        callObject.setType(uri.getQueryParameter("roomType") != null && uri.getQueryParameter("roomType").equals("private") ? 	"private" : "public");
        intent.putExtra("picomto.extra.call.object", callObject);
        startActivity(intent);
        finish();
    }

    /*******************************************
     ************ ACTIVITY LIFE CYCLE **********
     *******************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupSplashView, because its view lookups would otherwise
        // return null and be skipped.
        setContentView(R.layout.app_splash_activity);
        this.setupSplashView();

        this.client = PeoplbrainClientSession.getInstance().getClient(getApplicationContext());
        this.server = (Server) SyncOffline.getInstance().getAnonymousCacheObject(getApplicationContext(), "peoplbrain_server");

        handleIntent(getIntent());
    }

    // handle deep link when the app is running in background so no onCreate() is called
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }
}
