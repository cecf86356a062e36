/*
 * Robolectric tests of push handling and device registration. deliver() builds
 * PushNotificationService and passes it a RemoteMessage on its own thread, while the host keeps
 * running. The tests then look up the posted notification in the NotificationManager shadow.
 * ritaCallsAlice creates a private room through the app's client against the backend, and ring()
 * pushes the resulting notification. Other tests set the device model to switch the app to
 * polling, or hand a new token to PicomtoNotificationIDService and check that the user's devices
 * hold it.
 */
package com.elvovik.peoplbrain.libraries.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.elvovik.peoplbrain.client.PeoplbrainClientTest;
import com.elvovik.peoplbrain.client.oauth2.PeoplbrainOAuth2Client;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.remote.CallActivity;
import com.elvovik.peoplbrain.remote.PicomtoMeetActivity;
import com.elvovik.peoplbrain.libraries.tutorial.TutorialScreensActivity;
import com.elvovik.peoplbrain.service.UserService;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.PicomtoApplication;
import com.elvovik.picomto.R;
import com.elvovik.picomto.SplashActivity;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stub.host.AndroidHost;

/**
 * Push messages and device registration. Firebase is the host's part here: the test hands the
 * services a message or a new token as Firebase does, on a worker thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** Delivers a data message the way Firebase does: on a worker thread, to the registered service. */
    private void deliver(String userId, String notificationJson) {
        // A fresh, created service is built for each delivery.
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        // The message id is "7", and the tests find the posted notification under id 7.
        RemoteMessage message = new RemoteMessage.Builder("picomto@fcm.googleapis.com").addData("id", "7")
                .addData("user_id", userId).addData("title", "Picomto").addData("message", "Oscar Operator commented on Change a drill bit")
                .addData("notification", notificationJson).build();
        Thread firebase = new Thread(() -> service.onMessageReceived(message));
        firebase.start();
        // Running the host until the worker thread ends lets main-looper work that the service
        // posts be processed in the meantime.
        assertTrue(host.runUntil(() -> !firebase.isAlive(), 20000));
    }

    /** The stand-in's comment notification for alice, as the backend pushes it. */
    private ObjectNode storedNotification() {
        // Copying the record keeps later changes to the message from touching what the server
        // holds.
        return server.records("notifications").get(0).deepCopy();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushMessageForTheUserIsShownAndOpensHome() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        // User id "2" is the logged-in user; the test with "3" expects nothing to be posted.
        deliver("2", storedNotification().toString());
        Notification shown = shadowOf(notificationManager()).getNotification(7);
        assertEquals("Oscar Operator commented on Change a drill bit", shadowOf(shown).getContentText().toString());
        // The notification's content intent targets HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPushMessageForAnotherUserIsDropped() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        deliver("3", storedNotification().toString());
        // A size of 0 means the NotificationManager shadow holds no notification at all.
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    /** rita creates a private room for alice through the app's client layer; gives the notification the stand-in made for alice. */
    private ObjectNode ritaCallsAlice() throws Exception {
        // This is a separate client logged in as another user, talking to the backend on port
        // 8089.
        PeoplbrainOAuth2Client rita = PeoplbrainClientTest.newClient(8089);
        User me = PeoplbrainClientTest.login(rita, "rita@example.test", "rita123");
        // A private room is created with a single invitee, user 2.
        new UserService(rita).remoteCreateRoom().setType("private").setUsers(new ArrayList<>(Arrays.asList(2))).setUserSession(me).execute();
        List<ObjectNode> notifications = server.records("notifications");
        // The last record is taken as the one this room creation produced; the check below
        // confirms it targets user 2.
        ObjectNode call = notifications.get(notifications.size() - 1);
        assertEquals(2, call.path("user_id").asLong());
        return call;
    }

    /** Pushes rita's private call to alice and gives the notification that rings. */
    private Notification ring() throws Exception {
        deliver("2", ritaCallsAlice().toString());
        // Call notifications are keyed by the calling-channel constant as tag and by 7 as id, so
        // the lookup by id alone that the earlier tests use does not find them.
        return shadowOf(notificationManager()).getNotification(PushNotificationService.NOTIFICATION_CALLING_REMOTE_CHANNEL_ID, 7);
    }

    @Test
    public void aPrivateCallRingsWithACallScreen() throws Exception {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        Notification ringing = ring();
        // Masking the flags keeps only that bit, so the result equals the flag only when it is
        // set; the insistent flag makes the sound repeat until the notification is handled.
        assertEquals(Notification.FLAG_INSISTENT, ringing.flags & Notification.FLAG_INSISTENT);
        assertEquals(Notification.FLAG_AUTO_CANCEL, ringing.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(CallActivity.class.getName(), shadowOf(ringing.fullScreenIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anIncomingCallDeclinedStopsRingingAndOneAcceptedJoinsTheCallersRoom() throws Exception {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        // Opening the full-screen intent does what the system does for a ringing call.
        host.open(shadowOf(ring().fullScreenIntent).getSavedIntent());
        CallActivity calling = host.waitFor(CallActivity.class, 20000);
        assertEquals("rita is calling you", OnScreen.shown((TextView) calling.findViewById(R.id.message_calling_event)).getText().toString());
        OnScreen.click(calling.findViewById(R.id.decline_call));
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 20000));
        // Declining the call removes the ringing notification.
        assertNull(shadowOf(notificationManager()).getNotification(PushNotificationService.NOTIFICATION_CALLING_REMOTE_CHANNEL_ID, 7));

        // A second ring creates a new room and a new notification, so the accepted call joins a
        // different room from the declined one.
        host.open(shadowOf(ring().fullScreenIntent).getSavedIntent());
        OnScreen.click(host.waitFor(CallActivity.class, 20000).findViewById(R.id.accept_call));
        // through the waiting room into rita's room
        PicomtoMeetActivity meet = host.waitFor(PicomtoMeetActivity.class, 20000);
        List<ObjectNode> rooms = server.records("rooms");
        // The conference options passed to the meeting activity must name the newest room record.
        assertEquals(rooms.get(rooms.size() - 1).path("room").asText(),
                ((JitsiMeetConferenceOptions) meet.getIntent().getParcelableExtra("JitsiMeetConferenceOptions")).getRoom());
    }

    /** Alice has logged in once, the device is now a RealWear, and rita calls her. */
    private ObjectNode ritaCallsAliceOnARealWear() throws Exception {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        // Closing the host after one login leaves the saved session in place with no screen open.
        host.close();
        // This sets the device model that the app checks before it polls for calls instead of
        // waiting for pushes.
        ShadowBuild.setModel("ora2");
        return ritaCallsAlice();
    }

    /** Runs the app until its polling finds the call and rings. */
    private boolean ringsByPolling(ObjectNode call) {
        // On each check the story's creation time is set to the current time in seconds, so
        // whenever a poll reads the call, the call looks new.
        ObjectNode story = (ObjectNode) call.get("story");
        return host.runUntil(() -> {
            // the call keeps ringing: its story is as recent as the poll that finds it
            story.put("created_at_timestamp", System.currentTimeMillis() / 1000);
            // Here the notification is keyed by the call record's own id rather than 7, because it
            // comes from polling and not from a pushed message.
            return shadowOf(notificationManager()).getNotification(PushNotificationService.NOTIFICATION_CALLING_REMOTE_CHANNEL_ID, call.path("id").asInt()) != null;
        }, 40000);
    }

    @Test
    public void onARealWearAPrivateCallFoundByPollingRingsIsMarkedReadAndHungUp() throws Exception {
        ObjectNode call = ritaCallsAliceOnARealWear();
        host.launch(SplashActivity.class);
        assertTrue(ringsByPolling(call));
        // Finding the call by polling also marks it read on the server.
        assertTrue(host.runUntil(() -> call.path("read").asBoolean(), 20000));

        // accepted, the call joins rita's room; its hang-up button, shown once joined, leaves it
        host.open(shadowOf(shadowOf(notificationManager()).getNotification(PushNotificationService.NOTIFICATION_CALLING_REMOTE_CHANNEL_ID,
                call.path("id").asInt()).fullScreenIntent).getSavedIntent());
        OnScreen.click(host.waitFor(CallActivity.class, 20000).findViewById(R.id.accept_call));
        PicomtoMeetActivity meet = host.waitFor(PicomtoMeetActivity.class, 20000);
        // The button must be both shown and laid out with a width, so the click reaches a real
        // target.
        assertTrue(host.runUntil(() -> meet.findViewById(R.id.button_end_call).isShown() && meet.findViewById(R.id.button_end_call).getWidth() > 0, 10000));
        OnScreen.click(meet.findViewById(R.id.button_end_call));
        assertTrue(meet.isFinishing());
    }

    @Test
    public void onARealWearStartedWithNoScreenForAWholePollPeriodACallStillRings() throws Exception {
        ObjectNode call = ritaCallsAliceOnARealWear();
        // the process starts with no screen, as a push starts it, and stays so past the first poll
        ((PicomtoApplication) RuntimeEnvironment.getApplication()).launchFakeNotificationsListenerForRealwear();
        // The condition is always false, so this simply lets 11000 of run time pass, longer than
        // one poll period; the result is ignored.
        host.runUntil(() -> false, 11000);
        host.launch(SplashActivity.class);
        assertTrue(ringsByPolling(call));
    }

    @Test
    public void aNewTokenDuringTheFirstStartIsRegisteredForTheUser() {
        host.launch(SplashActivity.class);
        StartTest.logIn(host, "alice@example.test", "alice123");
        // the splash waits below the first-run tutorial, its token receiver still registered
        host.waitFor(TutorialScreensActivity.class, 20000);
        PicomtoNotificationIDService service = Robolectric.buildService(PicomtoNotificationIDService.class).create().get();
        // The token is handed to the service as Firebase would hand it over.
        service.onNewToken("token-of-this-device");
        assertTrue(host.runUntil(() -> {
            // User 2 is read again on each poll, and any entry in the devices array whose
            // register_id equals the token ends the wait.
            ObjectNode alice = server.records("users").stream().filter(u -> u.path("id").asLong() == 2).findFirst().get();
            for (JsonNode device : alice.path("devices")) {
                if (device.path("register_id").asText().equals("token-of-this-device")) {
                    return true;
                }
            }
            return false;
        }, 20000));
    }
}
