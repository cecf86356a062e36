/*
 * Forwards connectivity broadcasts to one held activity, but only when the "noConnectivity" extra
 * differs from the last value seen. lastNoConnectivity starts false, so the first broadcast
 * reporting a connection is ignored. The change goes to onNetworkChanged on the first of four
 * activity types that matches. Any other activity, or a receiver built with the no-argument
 * constructor, only updates the stored state.
 */
package com.elvovik.peoplbrain.libraries.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.glass.GlassMainActivity;
import com.elvovik.peoplbrain.libraries.operator.OperatorParentActivity;
import com.elvovik.peoplbrain.libraries.operator.player.OperatorPlayerActivity;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    private Activity activity;
    private boolean lastNoConnectivity = false;

    public NetworkBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    public NetworkBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // Missing extras or a missing key count as connected (false).
        boolean noConnectivity = extras != null && extras.containsKey("noConnectivity") ? extras.getBoolean("noConnectivity") : false;

        // Repeated broadcasts with the same state are dropped, so each listener sees only
        // transitions.
        if (this.lastNoConnectivity != noConnectivity) {
            this.lastNoConnectivity = noConnectivity;

            if (this.activity != null) {
                // Types are tested in this order, and the first match alone receives the call.
                if (this.activity instanceof MainActivity) {
                    ((MainActivity) this.activity).onNetworkChanged(noConnectivity);
                } else if (this.activity instanceof OperatorPlayerActivity) {
                    ((OperatorPlayerActivity) this.activity).onNetworkChanged(noConnectivity);
                } else if (this.activity instanceof OperatorParentActivity) {
                    ((OperatorParentActivity) this.activity).onNetworkChanged(noConnectivity);
                } else if (this.activity instanceof GlassMainActivity) {
                    ((GlassMainActivity) this.activity).onNetworkChanged(noConnectivity);
                }
            }
        }
    }
}
