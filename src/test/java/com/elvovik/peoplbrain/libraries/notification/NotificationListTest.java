/*
 * Robolectric tests of the notifications page opened from the home drawer. openNotifications waits
 * until the page and the expected number of rows exist. The tests then check row text and typeface
 * (bold for unread, default for read) and poll the server's notifications records until the read
 * or hidden flag is set.
 */
package com.elvovik.peoplbrain.libraries.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.ShowHowtoNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.notification.MyNotificationNavigation;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.AndroidHost;

/** Alice's notifications from the home drawer: the list, read one and open its how-to, read all, hide one. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /**
     * The record is looked up again on each call, so polling sees updates; get() throws if no
     * notification has this id.
     */
    private ObjectNode notification(long id) {
        return server.records("notifications").stream().filter(n -> n.path("id").asLong() == id).findFirst().get();
    }

    /** Opens the notifications from the drawer and waits for their rows. */
    private RecyclerView openNotifications(HomeActivity home, int rows) {
        StartTest.tapDrawer(host, R.id.nav_notifications);
        // The page type and its view are checked together, because the view exists only after the
        // page has been created.
        assertTrue(host.runUntil(() -> home.getNavigationManager().getActivePage() instanceof MyNotificationNavigation
                && home.getNavigationManager().getActivePage().getView() != null, 20000));
        RecyclerView list = home.getNavigationManager().getActivePage().getView().findViewById(R.id.listView);
        // The row count and a laid-out first row are both awaited, so callers can read position 0
        // right away.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.findViewHolderForAdapterPosition(0) != null, 20000));
        return list;
    }

    @Test
    public void theListShowsTheCommentAndATapReadsItAndOpensItsHowTo() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        RecyclerView list = openNotifications(home, 1);
        TextView text = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_list_text);
        assertEquals("Oscar Operator commented on Change a drill bit: Also remove the battery.", text.getText().toString());
        // A bold typeface marks the notification as unread.
        assertEquals(Typeface.DEFAULT_BOLD, text.getTypeface());

        OnScreen.click(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(host.runUntil(() -> home.getNavigationManager().getActivePage() instanceof ShowHowtoNavigation, 20000));
        // The same TextView, reused by the row, now shows the default typeface, so the read state
        // is shown locally as soon as the tap is handled.
        assertEquals(Typeface.DEFAULT, text.getTypeface());
        assertTrue(host.runUntil(() -> notification(1).path("read").asBoolean(), 10000));
    }

    @Test
    public void markAllAsReadReadsEveryNotificationAndSwipingOneAwayHidesIt() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        RecyclerView list = openNotifications(home, 1);
        OnScreen.tapMenu(home, R.id.action_mark_as_read);
        // The test also waits until home is on top again, so the list check below reads the page
        // in the home activity.
        assertTrue(host.runUntil(() -> notification(1).path("read").asBoolean() && host.current() == home, 20000));
        assertTrue(host.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_list_text)).getTypeface() == Typeface.DEFAULT, 20000));

        // a finished swipe, as the list's touch helper reports it
        ((PeoplbrainListAdapter) list.getAdapter()).onItemDismiss(0);
        // The row leaves the adapter at once; the server's hidden flag is set later, which the
        // polling on the next line waits for.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(host.runUntil(() -> notification(1).path("hidden").asBoolean(), 20000));
    }
}
