/*
 * After a glass login, opens RemoteMainActivity with the client configuration and server as
 * extras, then finishes this login screen. When a launching intent exists it is reused, so its
 * data and extras carry over.
 */
package com.elvovik.peoplbrain.remote;

import android.content.Intent;

import com.elvovik.peoplbrain.libraries.glass.GlassLogin;

public class RemoteGlassLogin extends GlassLogin {

    @Override
    public void launchMainActivity() {
        Intent mainIntent;
        if(getIntent() == null){
            mainIntent = new Intent(this, RemoteMainActivity.class);
        } else {
            mainIntent = getIntent();
            mainIntent.setClass(this,RemoteMainActivity.class);
        }
        // setFlags replaces any flags the reused intent carried.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mainIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", getClient().getPeoplbrainConfiguration());
        mainIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", getServer());
        startActivity(mainIntent);
        finish();
    }
}
