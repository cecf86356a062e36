package com.elvovik.peoplbrain.libraries.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.elvovik.peoplbrain.remote.CallActivity;
import com.elvovik.peoplbrain.remote.WaitingRoomActivity;
import com.elvovik.peoplbrain.libraries.tutorial.TutorialScreensActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.SplashActivity;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;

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
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        RemoteMessage message = new RemoteMessage.Builder("picomto@fcm.googleapis.com").addData("id", "7")
                .addData("user_id", userId).addData("title", "Picomto").addData("message", "Oscar Operator commented on Change a drill bit")
                .addData("notification", notificationJson).build();
        Thread firebase = new Thread(() -> service.onMessageReceived(message));
        firebase.start();
        assertTrue(host.runUntil(() -> !firebase.isAlive(), 20000));
    }

    /** The stand-in's comment notification for alice, as the backend pushes it. */
    private ObjectNode storedNotification() {
        return server.records("notifications").get(0).deepCopy();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushMessageForTheUserIsShownAndOpensHome() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        deliver("2", storedNotification().toString());
        Notification shown = shadowOf(notificationManager()).getNotification(7);
        assertEquals("Oscar Operator commented on Change a drill bit", shadowOf(shown).getContentText().toString());
        assertEquals(HomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPushMessageForAnotherUserIsDropped() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        deliver("3", storedNotification().toString());
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    /** Pushes a private call to alice and gives the notification that rings. */
    private Notification ring() {
        ObjectNode call = storedNotification().put("link", "view_user_remote_expert_private");
        ((ObjectNode) call.get("story")).put("action", "USER_CREATE_ROOM");
        deliver("2", call.toString());
        return shadowOf(notificationManager()).getNotification(PushNotificationService.NOTIFICATION_CALLING_REMOTE_CHANNEL_ID, 7);
    }

    @Test
    public void aPrivateCallRingsWithACallScreen() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        Notification ringing = ring();
        assertEquals(Notification.FLAG_INSISTENT, ringing.flags);
        assertEquals(CallActivity.class.getName(), shadowOf(ringing.fullScreenIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anIncomingCallDeclinedStopsRingingAndOneAcceptedOpensTheWaitingRoom() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        host.open(shadowOf(ring().fullScreenIntent).getSavedIntent());
        OnScreen.click(host.waitFor(CallActivity.class, 20000).findViewById(R.id.decline_call));
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 20000));
        assertNull(shadowOf(notificationManager()).getNotification(PushNotificationService.NOTIFICATION_CALLING_REMOTE_CHANNEL_ID, 7));

        host.open(shadowOf(ring().fullScreenIntent).getSavedIntent());
        OnScreen.click(host.waitFor(CallActivity.class, 20000).findViewById(R.id.accept_call));
        host.waitFor(WaitingRoomActivity.class, 20000);
    }

    @Test
    public void onARealWearAPrivateCallFoundByPollingRingsAndIsMarkedRead() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        host.close();
        ShadowBuild.setModel("ora2");
        // rita calls alice: the stand-in's first notification for alice becomes her private call
        ObjectNode call = server.records("notifications").get(0).put("link", "view_user_remote_expert_private");
        ObjectNode story = ((ObjectNode) call.get("story")).put("action", "USER_CREATE_ROOM");

        host.launch(SplashActivity.class);
        assertTrue(host.runUntil(() -> {
            // the call keeps ringing: its story is as recent as the poll that finds it
            story.put("created_at_timestamp", System.currentTimeMillis() / 1000);
            return shadowOf(notificationManager()).getNotification(PushNotificationService.NOTIFICATION_CALLING_REMOTE_CHANNEL_ID, call.path("id").asInt()) != null;
        }, 40000));
        assertTrue(host.runUntil(() -> call.path("read").asBoolean(), 20000));
    }

    @Test
    public void aNewTokenDuringTheFirstStartIsRegisteredForTheUser() {
        host.launch(SplashActivity.class);
        StartTest.logIn(host, "alice@example.test", "alice123");
        // the splash waits below the first-run tutorial, its token receiver still registered
        host.waitFor(TutorialScreensActivity.class, 20000);
        PicomtoNotificationIDService service = Robolectric.buildService(PicomtoNotificationIDService.class).create().get();
        service.onNewToken("token-of-this-device");
        assertTrue(host.runUntil(() -> {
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
