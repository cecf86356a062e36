/*
 * Splash screen that, before moving on, asks the application to start its notification poll loop
 * when the application is a PicomtoApplication.
 */
package com.elvovik.picomto;

import android.content.Intent;
import android.os.Bundle;

import com.elvovik.peoplbrain.libraries.activities.PeoplbrainSplashActivity;

public class SplashActivity extends PeoplbrainSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void launchNextActivity(Intent intent) {

        // The device and remote-expert checks are evaluated again here. If the loop already
        // started in onCreate, the application's flag makes this call do nothing.
        if (this.getApplication() instanceof PicomtoApplication){
            ((PicomtoApplication) (this.getApplication())).launchFakeNotificationsListenerForRealwear();
        }

        super.launchNextActivity(intent);
    }
}
