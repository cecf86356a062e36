package com.elvovik.peoplbrain.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainClientTest;
import com.elvovik.peoplbrain.libraries.qrcode.ScannerActivity;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.model.remote.RemoteExpert;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.PlayHowtoTest;
import com.elvovik.peoplbrain.service.UserService;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.AndroidHost;

/** alice joins the rooms that rita, on another device, has opened; a how-to step calls. */
@RunWith(RobolectricTestRunner.class)
public class RoomJoinTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    @Before
    public void setUp() throws Exception {
        // Remote-only mode stays off so alice reaches the home screen and the remote-expert page.
        RemoteStandIn.start(server, false);
    }

    @After
    public void tearDown() {
        RemoteStandIn.stop(host);
    }

    /** A room rita creates from her own device: public, or private for alice (id 2). */
    private RemoteExpert ritaCreatesRoom(String type) throws Exception {
        PeoplbrainClient rita = PeoplbrainClientTest.newClient(8089);
        User user = PeoplbrainClientTest.login(rita, "rita", "rita123");
        UserService.RemoteCreateRoom create = new UserService(rita).remoteCreateRoom().setType(type);
        if ("private".equals(type)) {
            // A private room lists the user ids invited. The list is mutable because it is handed
            // to the request builder.
            create.setUsers(new ArrayList<>(Arrays.asList(2)));
        }
        create.setUserSession(user);
        return create.execute();
    }

    private String linkOf(Context context, RemoteExpert room) {
        // Builds the link the app shares for rita's room, in English, with the room id. The tests
        // type, open and scan this same link.
        return RemoteHelper.generateMyPublicRoomLink(context, "en", "rita", room.getId());
    }

    @Test
    public void publicRoomIsJoinedByTypingItsLink() throws Exception {
        RemoteExpert room = ritaCreatesRoom("public");
        HomeActivity home = RemoteExpertPageTest.openRemoteExpertPage(host, "alice@example.test", "alice123");
        OnScreen.click(home.findViewById(R.id.button_join_public_room));

        WaitingRoomActivity waiting = host.waitFor(WaitingRoomActivity.class, 20000);
        // Typing the link and calling must resolve it to rita's room, which the asserted room name
        // confirms.
        OnScreen.type(waiting.findViewById(R.id.edittext_room_url), linkOf(waiting, room));
        OnScreen.click(waiting.findViewById(R.id.button_call));
        assertEquals(room.getRoom(), RemoteExpertPageTest.conference(host).getRoom());
    }

    @Test
    public void roomIsJoinedByDeepLinkAndByQrCode() throws Exception {
        RemoteExpert room = ritaCreatesRoom("public");
        HomeActivity home = com.elvovik.picomto.StartTest.startAtHome(host, "alice@example.test", "alice123");

        // The system hands the tapped link to the activity whose filter takes it: the bridge.
        assertTrue(host.open(new Intent(Intent.ACTION_VIEW, Uri.parse(linkOf(home, room)))) instanceof RemoteBridgeActivity);
        WaitingRoomActivity waiting = host.waitFor(WaitingRoomActivity.class, 20000);
        // The bridge passes the link on, so the waiting room opens with it already filled in.
        assertEquals(linkOf(home, room), ((TextView) waiting.findViewById(R.id.edittext_room_url)).getText().toString());
        OnScreen.click(waiting.findViewById(R.id.button_call));
        assertEquals(room.getRoom(), RemoteExpertPageTest.conference(host).getRoom());
        // Finishing the conference returns to home for the QR code route.
        host.current().finish();

        // The QR code scanned on the join page; the camera's part is the test's.
        HomeActivity back = host.waitFor(HomeActivity.class, 20000);
        back.onNavigationItemSelected(back.navigationView.getMenu().findItem(R.id.nav_remote_expert));
        assertTrue(host.runUntil(() -> back.findViewById(R.id.button_join_public_room) != null, 10000));
        OnScreen.click(back.findViewById(R.id.button_join_public_room));
        WaitingRoomActivity join = host.waitFor(WaitingRoomActivity.class, 20000);
        // The camera permission is granted before the scan button is pressed, so the scanner
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        OnScreen.click(join.findViewById(R.id.button_qrcode));
        ScannerActivity scanner = host.waitFor(ScannerActivity.class, 20000);
        // The result is handed back the way a zxing scanner returns it, with the text in
        // SCAN_RESULT and the format in SCAN_RESULT_FORMAT. The waiting room then receives it when
        // the scanner finishes.
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", linkOf(home, room)).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        scanner.finish();
        host.waitFor(WaitingRoomActivity.class, 20000);
        // The call is made from the same waiting room that started the scan.
        OnScreen.click(join.findViewById(R.id.button_call));
        assertEquals(room.getRoom(), RemoteExpertPageTest.conference(host).getRoom());
        host.current().finish();

        // A link that is not a room's, handed to the bridge, opens the app's start instead: its saved session goes home.
        host.close();
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/about")).setClass(home, RemoteBridgeActivity.class));
        host.waitFor(HomeActivity.class, 20000);
    }

    @Test
    public void stepRoomTriggerCreatesAPrivateRoomAndJoinsIt() {
        // Opens the how-to as rita, plays it, then moves to the next step, whose data-capture list
        // holds the room trigger.
        PicomtoPlayerFragment player = PlayHowtoTest.openHowto(host, "rita@example.test", "rita123", "Protective equipment");
        OnScreen.click(host.current().findViewById(R.id.author_play));
        assertTrue(host.runUntil(() -> player.getCurrentPageFragment() != null, 10000));
        OnScreen.click(host.current().findViewById(R.id.btn_next));
        // Lets the step's page and its list settle before the first field's button is looked up.
        host.runUntilQuiet(1000, 10000);
        RecyclerView fields = player.getCurrentPageFragment().getView().findViewById(R.id.data_capture_elements);
        // Pressing the first data-capture element's button is what creates the room and starts the
        // call.
        OnScreen.click(fields.getLayoutManager().findViewByPosition(0).findViewById(R.id.button));

        JitsiMeetConferenceOptions options = RemoteExpertPageTest.conference(host);
        // the room joined is one the trigger created at the stand-in
        ObjectNode room = server.records("rooms").stream().filter(r -> r.path("room").asText().equals(options.getRoom())).findFirst().orElseThrow();
        // The stored room is private, with user id 2 and group id 2.
        assertEquals("private", room.path("type").asText());
        assertEquals("[2]", room.path("users").toString());
        assertEquals("[2]", room.path("groups").toString());
    }
}
