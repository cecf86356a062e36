package com.elvovik.peoplbrain.remote;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base for screens that open remote expert deep links while already running.
 */
public abstract class RemoteActivity extends AppCompatActivity {

    /**
     * Layout of the screen; subclasses that set their content from it override this.
     */
    protected int getContentLayoutId() {
        return 0;
    }

    // VISIBILITY
    public boolean canInflateMenu(){
        return true;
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
        // Only ACTION_VIEW intents that carry a URI are handled; anything else is ignored.
        String action = intent.getAction();
        Uri data = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            handleUri(data);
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
        }
    }

    protected void startWaitingRoom(Uri uri) {
        Intent intent = new Intent(this, WaitingRoomActivity.class);
        CallObject callObject = new CallObject();
        callObject.setAnonymous(RemoteHelper.isAnonymousMode(this));
        callObject.setUsername(RemoteHelper.getConnectedUserName(this));
        callObject.setRoomUrl(uri.toString());
        // The room is private only when roomType is exactly "private"; a missing or other value
        // gives "public".
        callObject.setType(uri.getQueryParameter("roomType") != null && uri.getQueryParameter("roomType").equals("private") ? 	"private" : "public");
        intent.putExtra("picomto.extra.call.object", callObject);
        startActivity(intent);
    }

    // handle deep link when the app is running in background so no onCreate() is called
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }
}
