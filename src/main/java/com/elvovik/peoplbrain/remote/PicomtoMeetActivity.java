/*
 * Opens a Jitsi Meet conference for a remote expert room and adds an end-call button for RealWear
 * glasses. The static launch builds conference options from the expert's room and token, the
 * user's display name and fixed feature flags, then starts this activity with them. Once the
 * conference is joined, the button found in onCreate is shown only on RealWear devices, and
 * tapping it leaves the call.
 */
package com.elvovik.peoplbrain.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.remote.RemoteExpert;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Map;

import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;

public class PicomtoMeetActivity extends JitsiMeetActivity {

    private FloatingActionButton endCallButton;

    public static void launch(Context context, RemoteExpert remoteExpert, String username) {
        JitsiMeetUserInfo userInfo = new JitsiMeetUserInfo();
        userInfo.setDisplayName(username);

        // Picture-in-picture and the conference timer are turned off, and the toolbox stays on
        // screen.
        JitsiMeetConferenceOptions.Builder optionsBuilder = new JitsiMeetConferenceOptions.Builder()
                .setRoom(remoteExpert.getRoom())
                .setToken(remoteExpert.getToken())
                .setFeatureFlag("pip.enabled", false)
                .setFeatureFlag("toolbox.alwaysVisible", true)
                .setFeatureFlag("conference-timer.enabled", false)
                .setUserInfo(userInfo);
        JitsiMeetConferenceOptions defaultOptions = JitsiMeet.getDefaultConferenceOptions();
        // The app's remote server URL is set here only when the SDK has no default options or
        // their server URL is null.
        if (defaultOptions == null || defaultOptions.getServerURL() == null) {
            optionsBuilder.setServerURL(GlobalUtils.getUrlRemoteKey(context));
        }
        if (context != null) {
            launch(context, optionsBuilder.build());
        }
    }

    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        Intent intent = new Intent(context, PicomtoMeetActivity.class);
        // JitsiMeetActivity reads this action and this extra key to start the conference, so both
        // must match what the SDK expects.
        intent.setAction("org.jitsi.meet.CONFERENCE");
        intent.putExtra("JitsiMeetConferenceOptions", options);
        context.startActivity(intent);
    }

    public void onCallEnded(View view) {
        leave();
    }

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        endCallButton = findViewById(R.id.button_end_call);
    }

    @Override
    public void onConferenceJoined(Map<String, Object> extraInfo) {
        super.onConferenceJoined(extraInfo);
        // The button stays hidden when the layout has no such view or the device is not RealWear.
        if (endCallButton != null && GlassesHelper.isRealwear(this)) {
            endCallButton.setVisibility(View.VISIBLE);
            endCallButton.setContentDescription(getString(R.string.picomto_voice_command_hang_up));
        }
    }
}
