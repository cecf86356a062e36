/*
 * Forwards screen-off and screen-on broadcasts to the activity given at construction, but only
 * when that activity is an OperatorPlayerActivity, and tells it whether the screen is now on.
 */
package com.elvovik.peoplbrain.libraries.operator.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver notified when the screen is turned on or off
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {


    private Activity activity;

    /**
     * The no-argument constructor leaves the activity null, and null is never an instance of
     * OperatorPlayerActivity, so this receiver returns early on every intent.
     */
    public ScreenBroadcastReceiver() {
    }

    public ScreenBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean screenOff;
        if(intent==null || intent.getAction() == null){
            return;
        }else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
            if(!(getActivity() instanceof OperatorPlayerActivity)){
                return;
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
            if(!(getActivity() instanceof OperatorPlayerActivity)){
                return;
            }
        }else{
            return;
        }

        OperatorPlayerActivity operatorPlayerActivity = (OperatorPlayerActivity)getActivity();
        // The flag is negated, so the activity receives true when the screen came on and false
        // when it went off.
        operatorPlayerActivity.onScreenChanged(!screenOff);
    }
}
