/*
 * Reads the no-connectivity flag from connectivity broadcasts and tells the editor activity only
 * when that flag differs from the last value seen.
 */
package com.elvovik.peoplbrain.editor.libraries.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;

public class NetworkEditorBroadcastReceiver extends BroadcastReceiver {

    /**
     * Null when the no-argument constructor is used; state changes are still tracked then, but
     * reported to no one.
     */
    private PeoplbrainEditorActivity editorActivity;

    // previous no-connectivity state
    private boolean offline = false;

    public NetworkEditorBroadcastReceiver() { super(); }

    public NetworkEditorBroadcastReceiver(PeoplbrainEditorActivity editorActivity){
        this.editorActivity = editorActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // new connectivity state
        boolean newNoConnectivityStatus = false;
        Bundle extras = intent.getExtras();
        // A broadcast without the extra counts as connected.
        if (extras != null && extras.containsKey(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
            newNoConnectivityStatus = extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);
        }
        // network state change
        if (offline != newNoConnectivityStatus) {
            // new network state value
            offline = newNoConnectivityStatus;
            // warn activity that network state changed
            if(editorActivity != null){
                // The argument is true when the device has just lost connectivity. Because the
                // remembered state starts as false, a first connected broadcast is not reported,
                // while a first offline one is.
                editorActivity.onNetworkChanged(newNoConnectivityStatus);
            }
        }
    }
}
