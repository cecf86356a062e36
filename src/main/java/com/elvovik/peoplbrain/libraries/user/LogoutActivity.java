/*
 * Logs the user out behind a progress screen. callService clears all WebView cookies and starts
 * PeoplbrainService with the logout action and the current client's configuration, configureTexts
 * shows an indeterminate progress message, and a reply whose action matches getIntentFilter
 * reaches onReceiveParent, which ends the activity with RESULT_OK.
 */
package com.elvovik.peoplbrain.libraries.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.elvovik.peoplbrain.editor.libraries.progress.ProgressActivity;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.service.PeoplbrainService;

/**
 * Activity class to perform user logout
 */
public class LogoutActivity extends ProgressActivity {
    
    @Override
    public void callService(Context context) {
        // Remove the cookies, then ask the service to remove the session
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            // The removal result is ignored and the service is started without waiting for it, so
            // cookie removal may still be running when the logout request is sent.
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                // Nothing to do
            }
        });
        Intent logoutIntent = new Intent(this, PeoplbrainService.class);
        logoutIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", PeoplbrainService.SERVICE_ACTION_LOGOUT);
        logoutIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", PeoplbrainClientSession.getInstance().getClient(getApplicationContext()).getPeoplbrainConfiguration());
        startService(logoutIntent);
    }
    
    @Override
    public void configureTexts() {
        setProgressMessageString(getResources().getString(R.string.picomto_logout_in_progress));
        getProgressBar().setIndeterminate(true);
    }

    /**
     * The logout intent filter
     *
     * @return the logout intent filter
     */
    @Override
    public IntentFilter getIntentFilter() {
        // The reply action is the same string used as the extra key on the outgoing logout
        // request.
        return new IntentFilter("com.elvovik.peoplbrain.libraries.service.session.ACTION");
    }

    @Override
    public void onReceiveParent(Context context, Intent data) {
        System.out.println("LOGOUTACTIVITY: Received Session data !");

        // Null data is ignored, which leaves the activity open on its progress screen.
        if (data != null) {
            // If this callback is called, it concludes logout is performed
            setResult(RESULT_OK);
            finish();
        }
    }
}
