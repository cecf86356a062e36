/*
 * Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk), which no registry serves here. The
 * video-call service is not rebuilt: this conference screen, in the SDK's layout
 * activity_jitsi_meet (which an app overrides), reads the options from its intent, shows the room
 * it joins and who joins it, reports the conference as joined once it has started and leaves it
 * on request.
 */
package org.jitsi.meet.sdk;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class JitsiMeetActivity extends AppCompatActivity {

    private JitsiMeetConferenceOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = getIntent().getParcelableExtra("JitsiMeetConferenceOptions");
        JitsiMeetConferenceOptions defaults = JitsiMeet.getDefaultConferenceOptions();
        String server = options != null && options.getServerURL() != null ? options.getServerURL().toString()
                : defaults != null && defaults.getServerURL() != null ? defaults.getServerURL().toString() : "";
        String room = options == null ? null : options.getRoom();

        setContentView(R.layout.activity_jitsi_meet);
        LinearLayout layout = findViewById(R.id.jitsiFragment);
        TextView conference = new TextView(this);
        conference.setText("Conference " + room + " on " + server);
        layout.addView(conference);
        if (options != null && options.getUserInfo() != null) {
            TextView user = new TextView(this);
            user.setText(options.getUserInfo().getDisplayName());
            layout.addView(user);
        }
        Button hangUp = new Button(this);
        hangUp.setText("Leave");
        hangUp.setOnClickListener(view -> leave());
        layout.addView(hangUp);

        if (room != null) {
            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("url", server + "/" + room);
            // joined after the screen has started, as the call connects
            layout.post(() -> onConferenceJoined(extraInfo));
        }
    }

    public void leave() {
        finish();
    }

    public void onConferenceJoined(Map<String, Object> extraInfo) {
    }
}
