package com.elvovik.peoplbrain.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvovik.peoplbrain.remote.meeting.PrivateRoomActivity;
import com.elvovik.peoplbrain.remote.meeting.SelectorGroupsActivity;
import com.elvovik.peoplbrain.remote.meeting.SelectorUsersActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.recyclerview.widget.RecyclerView;

import stub.host.AndroidHost;

/** The remote expert rita on the remote-expert page of the main app. */
@RunWith(RobolectricTestRunner.class)
public class RemoteExpertPageTest {

    /**
     * The same host is given to the rule, so the rule's cleanup closes the screens this test
     * opened.
     */
    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    @Before
    public void setUp() throws Exception {
        // Turning remote-only mode off keeps the app on its home screen with the drawer, which
        // openRemoteExpertPage needs, rather than the remote login.
        RemoteStandIn.start(server, false);
    }

    @After
    public void tearDown() {
        RemoteStandIn.stop(host);
    }

    /** Home, then the drawer's remote-expert entry. */
    static HomeActivity openRemoteExpertPage(AndroidHost host, String email, String password) {
        HomeActivity home = StartTest.startAtHome(host, email, password);
        // The page is shown by selecting the drawer item directly, without opening the drawer on
        // screen.
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(R.id.nav_remote_expert));
        // The page's buttons appear only after it has loaded, so callers can look them up once
        // this wait ends.
        host.runUntil(() -> home.findViewById(R.id.button_join_public_room) != null, 10000);
        return home;
    }

    /** The conference screen on top: the room and token the stand-in gave. */
    static JitsiMeetConferenceOptions conference(AndroidHost host) {
        // Waits up to 20 seconds for the conference activity to be on top, then reads the options
        // the app put in its launch intent.
        PicomtoMeetActivity meet = host.waitFor(PicomtoMeetActivity.class, 20000);
        JitsiMeetConferenceOptions options = meet.getIntent().getParcelableExtra("JitsiMeetConferenceOptions");
        // A JSON Web Token has three dot-separated parts. The dot is escaped because split takes a
        // regular expression.
        assertTrue(options.getToken().split("\\.").length == 3);
        return options;
    }

    /** Ticks the first row of a selector once the list has come from the stand-in. */
    private static void checkFirst(AndroidHost host, RecyclerView list) {
        // A row's view holder exists only once the adapter has bound it, so this polls until row 0
        // shows a visible checkbox.
        assertTrue(host.runUntil(() -> {
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            return first != null && first.itemView.findViewById(R.id.checkbox) != null
                    && first.itemView.findViewById(R.id.checkbox).getVisibility() == View.VISIBLE;
        }, 20000));
        // The holder is looked up again after the wait, because the one seen inside the lambda is
        // not kept.
        OnScreen.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox));
    }

    @Test
    public void ownPublicRoomIsCreatedCopiedShownAndJoined() throws Exception {
        HomeActivity home = openRemoteExpertPage(host, "rita@example.test", "rita123");
        // The private-room button is only shown to an expert account, which rita is.
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_private_room).getVisibility());
        OnScreen.click(home.findViewById(R.id.button_my_public_room));

        OwnWaitingRoomActivity room = host.waitFor(OwnWaitingRoomActivity.class, 20000);
        OnScreen.click(room.findViewById(R.id.button_create_call));
        EditText link = room.findViewById(R.id.edittext_room_url);
        // Waits until the waiting room is back on top and its link field holds rita's room address
        // with an id query.
        assertTrue(host.runUntil(() -> host.current() == room && link.getText().toString().contains("/account/rita/remote-expert?id="), 20000));
        // once the room exists, it cannot be created a second time
        assertEquals(View.GONE, room.findViewById(R.id.button_create_call).getVisibility());
        // The expiry shown is the room's: room_lifetime (60) minutes after its creation.
        long expires = server.records("rooms").get(server.records("rooms").size() - 1).path("expires_at").asLong();
        // expires_at is in seconds. With the room created now at time T, it should read T+3600, so
        // its distance from now+3600 must be under a minute.
        assertTrue(Math.abs(expires - System.currentTimeMillis() / 1000 - 3600) < 60);
        // The expected text is built from the same date pattern and message resource the screen
        // uses, with the seconds turned into milliseconds for Date.
        String date = new SimpleDateFormat(room.getString(R.string.peoplbrain_player_format_date_and_hour)).format(new Date(expires * 1000));
        assertEquals(room.getString(R.string.picomto_remote_limit_expires_in, date),
                OnScreen.shown((TextView) room.findViewById(R.id.expire_in_textview)).getText().toString());

        OnScreen.click(room.findViewById(R.id.copy_file_icon));
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy icon must put the exact link text into the clipboard's first item.
        assertEquals(link.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        OnScreen.click(room.findViewById(R.id.button_qrcode));
        RemoteQRCodeActivity qrcode = host.waitFor(RemoteQRCodeActivity.class, 20000);
        // The code shown is the room's link.
        assertEquals(link.getText().toString(), BackendStandIn.qrCodeAt((String) ((Map<?, ?>)
                qrcode.getIntent().getSerializableExtra(RemoteQRCodeActivity.EXTRA_QRCODES)).get("en")));
        // Finishing the QR screen must return to the same waiting room, whose views are used again
        // below.
        qrcode.finish();
        host.waitFor(OwnWaitingRoomActivity.class, 20000);

        OnScreen.click(room.findViewById(R.id.button_call));
        JitsiMeetConferenceOptions options = conference(host);
        // The conference room is named "rita-" plus the room id, and the link ends with that id.
        // For example, room "rita-ab12" goes with a link ending in "ab12".
        assertTrue(options.getRoom().startsWith("rita-"));
        assertTrue(link.getText().toString().endsWith(options.getRoom().substring("rita-".length())));
    }

    @Test
    public void privateRoomForAUserAndAGroupIsCreatedThenCalled() {
        HomeActivity home = openRemoteExpertPage(host, "rita@example.test", "rita123");
        OnScreen.click(home.findViewById(R.id.button_private_room));
        PrivateRoomActivity privateRoom = host.waitFor(PrivateRoomActivity.class, 20000);

        OnScreen.click(privateRoom.findViewById(R.id.button_add_user));
        SelectorUsersActivity users = host.waitFor(SelectorUsersActivity.class, 20000);
        // Ticks the first user offered, then adds it, which returns to the private-room screen.
        checkFirst(host, users.findViewById(R.id.list_view));
        OnScreen.click(users.findViewById(R.id.button_add));
        host.waitFor(PrivateRoomActivity.class, 20000);

        OnScreen.click(privateRoom.findViewById(R.id.button_add_group));
        SelectorGroupsActivity groups = host.waitFor(SelectorGroupsActivity.class, 20000);
        checkFirst(host, groups.findViewById(R.id.list_view));
        OnScreen.click(groups.findViewById(R.id.button_add));
        host.waitFor(PrivateRoomActivity.class, 20000);
        // opened again, the picker no longer lists the group already chosen
        OnScreen.click(privateRoom.findViewById(R.id.button_add_group));
        SelectorGroupsActivity again = host.waitFor(SelectorGroupsActivity.class, 20000);
        RecyclerView list = again.findViewById(R.id.list_view);
        // Waits for the reopened picker's first row to be bound before counting its rows.
        assertTrue(host.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox) != null, 20000));
        // Only one group remains and it is "Quality", so the group picked before is left out of
        // the list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Quality", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text)).getText().toString());
        // Back leaves the picker without adding anything.
        again.onBackPressed();
        host.waitFor(PrivateRoomActivity.class, 20000);

        OnScreen.click(privateRoom.findViewById(R.id.button_create_call));
        assertTrue(host.runUntil(() -> privateRoom.getRoomRemoteExpert() != null, 20000));
        OnScreen.click(privateRoom.findViewById(R.id.button_create_call));
        JitsiMeetConferenceOptions options = conference(host);
        // The conference joins the room the activity created.
        assertEquals(privateRoom.getRoomRemoteExpert().getRoom(), options.getRoom());
    }
}
