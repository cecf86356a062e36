package com.elvovik.peoplbrain.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.elvovik.peoplbrain.libraries.notification.PushNotificationService;
import com.elvovik.peoplbrain.libraries.offline.SynchroOffline;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.host.AndroidHost;

/** How-tos kept offline, played offline, changes queued and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    /**
     * One host per test instance, created before the backend rule that is built on it.
     */
    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** The first view under root showing text, or null. */
    public static View findText(View root, String text) {
        // contentEquals compares characters, so styled text matches plain text with the same
        // letters; the search is depth first, parent before children, and the first hit in child
        // order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when neither the view nor any descendant shows exactly that text.
        return null;
    }

    static String dump(View v) {
        // Builds a one-line tree of class names, with each TextView's text in quotes, for example
        // RecyclerView[LinearLayout[TextView'Lathe basics'[],],]; it serves as a failure message.
        String s = v.getClass().getSimpleName() + (v instanceof TextView ? "'" + ((TextView) v).getText() + "'" : "") + "[";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += dump(((ViewGroup) v).getChildAt(i)) + ",";
        return s + "]";
    }

    /** The list row of the how-to titled title. */
    public static View row(RecyclerView list, String title) {
        // Looks only at the children the RecyclerView has laid out, so a how-to scrolled out of
        // view gives null even though it is in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the how-to's menu from its row in the home list and taps the offline switch. */
    static void toggleOffline(AndroidHost host, HomeActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.listView);
        View row = row(list, title);
        // Scrolls one adapter position at a time until the row is laid out, letting the host
        // settle after each scroll; the loop stops at the last item if the title never appears.
        for (int position = 0; row == null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            host.runUntilQuiet(100, 2000);
            row = row(list, title);
        }
        // On failure the message is the title followed by the dump of the list.
        assertNotNull(title + dump(list), row);
        // The row's popup-menu button opens the how-to's bottom sheet.
        OnScreen.click(row.findViewById(R.id.item_list_popupmenu));
        assertTrue(host.runUntil(() -> offlineRow(home) != null, 10000));
        View offlineRow = offlineRow(home);
        // findText returns the label itself, so this climbs its parents until reaching the
        // container that also holds the switch.
        while (offlineRow.findViewById(R.id.switch_item) == null) {
            offlineRow = (View) offlineRow.getParent();
        }
        OnScreen.click(offlineRow.findViewById(R.id.switch_item));
    }

    /** The offline row of the how-to menu sheet shown, or null. */
    static View offlineRow(HomeActivity home) {
        // The sheet is looked up by this tag; before it is added, or before its dialog exists, the
        // method returns null so runUntil keeps waiting.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("BottomSheetDialogFragment");
        // Searches the whole dialog window for the offline label's text.
        return sheet == null || sheet.getDialog() == null ? null : findText(sheet.getDialog().getWindow().getDecorView(), home.getString(R.string.peoplbrain_bottom_sheet_offline));
    }

    /**
     * The signed-in user's id, which SyncOffline takes with each key so stored how-tos are looked
     * up for that user.
     */
    static long userId(HomeActivity home) {
        return PeoplbrainUserSession.getInstance().getUser(home).getId();
    }

    /** Keeps the how-to offline from its list menu and waits until its pages and media are in the local store. */
    static HowTo keepOffline(AndroidHost host, HomeActivity home, String title, long id) {
        toggleOffline(host, home, title);
        // Keys are the class's simple name, a slash and the id: for id 1, HowTo/1.
        SyncOffline sync = SyncOffline.getInstance();
        // First wait: the how-to record is in the local store.
        assertTrue(host.runUntil(() -> sync.hasHowtosOffline(home, HowTo.class.getSimpleName() + "/" + id, userId(home)), 20000));
        HowTo howTo = (HowTo) sync.get(home, HowTo.class.getSimpleName() + "/" + id, userId(home));
        // Second wait, up to 30000: its pages and media have finished downloading.
        assertTrue(host.runUntil(() -> sync.offlineHowtoIsDownloaded(home, howTo, userId(home)), 30000));
        return howTo;
    }

    /** Taps the offline mode switch in the drawer. */
    static void tapOfflineSwitch(AndroidHost host, HomeActivity home) {
        // Clicks the switch inside the drawer's offline-mode row, then lets the host settle.
        OnScreen.click(StartTest.drawerRow(host, R.id.nav_mode_offline).findViewById(R.id.drawer_switch));
        host.runUntilQuiet(500, 10000);
    }

    /** The device's network (the host's part) goes down or comes back, and the system says so. */
    static void setNetwork(AndroidHost host, HomeActivity home, boolean connected) {
        ConnectivityManager manager = home.getSystemService(ConnectivityManager.class);
        // Sets the active network to Wi-Fi, connected or disconnected, before broadcasting, so
        // receivers that query the manager see the new state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // EXTRA_NO_CONNECTIVITY is true when the network goes down and false when it comes back.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        host.runUntilQuiet(500, 10000);
    }

    /**
     * Searches depth first, descending into each fragment's child manager, and returns the first
     * player found, or null.
     */
    static PicomtoPlayerFragment player(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            PicomtoPlayerFragment found = fragment instanceof PicomtoPlayerFragment ? (PicomtoPlayerFragment) fragment : player(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the how-to of that title from the home list and plays it from its author page to its first page. */
    static PicomtoPlayerFragment play(AndroidHost host, HomeActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.listView);
        // Waits until the row is both laid out and tied to an adapter position before clicking it.
        assertTrue(host.runUntil(() -> row(list, title) != null && list.getChildAdapterPosition(row(list, title)) != RecyclerView.NO_POSITION, 10000));
        OnScreen.click(row(list, title));
        // The click opens the how-to on its author page, recognised by its author_play button.
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.author_play) != null, 20000));
        // The player fragment is found before play is pressed; host.current() is cast, so the
        // shown activity must be a FragmentActivity.
        PicomtoPlayerFragment player = player(((FragmentActivity) host.current()).getSupportFragmentManager());
        assertNotNull(player);
        OnScreen.click(host.current().findViewById(R.id.author_play));
        // Playing has started once the player has its view and a current page.
        assertTrue(host.runUntil(() -> player.getPeoplbrainView() != null && player.getCurrentPageFragment() != null, 10000));
        return player;
    }

    @Test
    public void keepAHowtoOfflineDownloadsItsPagesAndMedia() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        // keepOffline's own waits are the checks.
        keepOffline(host, home, "Change a drill bit", 1);
    }

    @Test
    public void aHowtoPushedOfflineWhoseDownloadFailsTellsTheUser() throws Exception {
        // The manifest of the how-to's video is missing on the server.
        server.restart((seed, settings) -> {
            // In every revision of the first seeded how-to, the first element of its second page
            // gets an mpd address with nothing behind it and loses its media_id.
            for (JsonNode revision : seed.path("howtos").get(0).path("revisions")) {
                ((ObjectNode) revision.path("content").path("pages").get(1).path("elements").get(0))
                        .put("mpd", "http://localhost:8089/media/m3/missing.mpd").remove("media_id");
            }
        });
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        // The backend pushes that the how-to is kept offline for alice; Firebase hands the message to the service on a worker thread.
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        // The data carries the notification JSON: hidden, an offline body of 1 and a story naming
        // object 1 of type howto, the how-to whose video was broken above.
        RemoteMessage message = new RemoteMessage.Builder("picomto@fcm.googleapis.com").addData("id", "8").addData("user_id", "2")
                .addData("title", "Picomto").addData("message", "Change a drill bit is kept offline")
                .addData("notification", "{\"id\": 8, \"user_id\": 2, \"hidden\": true, \"body\": {\"offline\": 1},"
                        + " \"story\": {\"id\": 8, \"type\": \"howto\", \"action\": \"offline\", \"object_id\": 1, \"object_type\": \"howto\"}}").build();
        // Starting the service on its own thread leaves the test thread free to drive the host
        // loop in runUntil while the message is handled.
        Thread firebase = new Thread(() -> service.onMessageReceived(message));
        firebase.start();
        // The download fails: the user is told so, instead of a download that never ends.
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        // Waits up to 30000 for any posted notification whose text is the download-error string.
        assertTrue(host.runUntil(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> home.getString(R.string.peoplbrain_download_error).contentEquals(shadowOf(n).getContentText())), 30000));
    }

    @Test
    public void moreHowtosKeptOfflineThanOnePageHoldsAllReachTheOfflineDatabase() throws Exception {
        // The ids added in the seed, gathered for the final check.
        ArrayList<Long> kept = new ArrayList<>();
        server.restart((seed, settings) -> {
            // Adds 30 copies of the second seeded how-to, ids 101 to 130 with unique slugs, each
            // also added to the offlines of users[1]; with 25 a page, the list needs a second
            // page.
            ArrayNode howtos = seed.withArray("howtos");
            ObjectNode alice = (ObjectNode) seed.get("users").get(1);
            for (long id = 101; id <= 130; id++) {
                ObjectNode copy = howtos.get(1).deepCopy();
                howtos.add(copy.put("id", id).put("slug", "copy-" + id));
                alice.withArray("offlines").add(id);
                kept.add(id);
            }
        });
        // the app lists the how-tos its user keeps offline when home opens (25 a page)
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        // Passes only once every id in kept is stored for the user.
        assertTrue(host.runUntil(() -> SyncOffline.getInstance().hasListHowtosOffline(home, kept, userId(home)), 30000));
    }

    @Test
    public void removeAHowtoFromOfflineDropsItsLocalCopy() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        keepOffline(host, home, "Change a drill bit", 1);
        // A second toggle on the same row turns offline off.
        toggleOffline(host, home, "Change a drill bit");
        // The local copy must disappear first.
        assertTrue(host.runUntil(() -> !SyncOffline.getInstance().hasHowtosOffline(home, HowTo.class.getSimpleName() + "/1", userId(home)), 20000));
        // Then the backend must show no offline entries for any user.
        assertTrue(host.runUntil(() -> server.records("users").stream().allMatch(u -> u.path("offlines").size() == 0), 10000));
    }

    @Test
    public void offlineSwitchClosesServerEntriesAndSynchronisingReportsSuccess() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The first tap goes offline: the app reports not online and the my-guides entry is
        // disabled.
        tapOfflineSwitch(host, home);
        assertFalse(UtilsOffline.isOnline(home));
        assertFalse(drawer.getMenu().findItem(R.id.nav_my_guides).isEnabled());
        // The second tap comes back online and enables it again.
        tapOfflineSwitch(host, home);
        assertTrue(drawer.getMenu().findItem(R.id.nav_my_guides).isEnabled());

        OnScreen.tapMenu(home, R.id.action_synchronize);
        // The synchronize menu item opens SynchroOffline; its positive button starts the sync and
        // its message view shows the result.
        SynchroOffline synchro = host.waitFor(SynchroOffline.class, 10000);
        OnScreen.click(synchro.findViewById(R.id.button_positive_synchro_offline));
        TextView message = synchro.findViewById(R.id.message_synchro_offline);
        assertTrue(host.runUntil(() -> synchro.getString(R.string.picomto_synchronize_success).contentEquals(message.getText()), 30000));
    }

    @Test
    public void playAKeptHowtoWithTheNetworkAndTheBackendDown() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        keepOffline(host, home, "Change a drill bit", 1);
        // Backend and device network are both down, so the player can only use what keepOffline
        // stored.
        server.stop();
        setNetwork(host, home, false);
        PicomtoPlayerFragment player = play(host, home, "Change a drill bit");
        // The current page's English name is that of the how-to's first page.
        assertEquals("Unplug the drill", player.getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage().getName().get("en"));
    }

    @Test
    public void aRunPlayedOfflineReachesTheBackendOnceOnline() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        keepOffline(host, home, "Lathe basics", 5);
        setNetwork(host, home, false);
        play(host, home, "Lathe basics");
        // Gives any upload attempt time to happen while offline, so the next check shows none
        // reached the backend.
        host.runUntilQuiet(2000, 10000);
        // No cycle record for how-to 5 exists yet.
        assertTrue(server.records("cycles").stream().noneMatch(c -> c.path("howto").asLong() == 5));
        setNetwork(host, home, true);
        // Bringing the network back must deliver the queued run within 30000.
        assertTrue(host.runUntil(() -> server.records("cycles").stream().anyMatch(c -> c.path("howto").asLong() == 5), 30000));
    }
}
