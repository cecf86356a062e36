/*
 * Drives the operator's screens end to end under Robolectric. Each test logs an operator account
 * in from the splash, then works the order list, the shared-guides tab, the player, comments or
 * settings, and checks both what the screens show and what the BackendStandIn rule recorded. The
 * helpers build on one another: startAsOperator reaches the tabbed home, tapRow waits for a list
 * row before clicking it, and startOrderCycle chains both through the order, guide and cycle
 * screens into a running player. Each wait goes through the host's runUntil or waitFor with a
 * timeout, so a screen that never appears fails an assertion instead of hanging.
 */
package com.elvovik.peoplbrain.libraries.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.libraries.howto.HowtoJobsTest;
import com.elvovik.peoplbrain.libraries.operator.comments.OperatorCommentActivity;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.ManufacturingOrderCycleActivity;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos.ManufacturingOrderHowtosActivity;
import com.elvovik.peoplbrain.libraries.operator.player.OperatorPlayerActivity;
import com.elvovik.peoplbrain.libraries.operator.player.OperatorUserHandlerSignatureActivity;
import com.elvovik.peoplbrain.libraries.user.LoginActivity;
import com.elvovik.peoplbrain.libraries.user.SettingsAndSupportTest;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.SplashActivity;
import com.elvovik.picomto.StartTest;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.host.AndroidHost;

/** The operator jobs from oscar's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OperatorJobsTest {

    /**
     * The server rule below is built with this host, and Java runs field initializers in textual
     * order, so the host must stay declared first.
     */
    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** Logs oscar in and returns the operator home once its tabs (orders, shared guides) are built. */
    private OperatorMainActivity startAsOperator() {
        // Clears the offline stores before launching, so nothing stored by an earlier run shapes
        // this login.
        StartTest.freshOfflineStores();
        host.launch(SplashActivity.class);
        StartTest.logIn(host, "oscar@example.test", "oscar123");
        OperatorMainActivity main = host.waitFor(OperatorMainActivity.class, 20000);
        // A count above one means the shared-guides tab has joined the orders tab; the tests take
        // page 0 as the orders and the last page (count - 1) as the shared guides.
        assertTrue(host.runUntil(() -> main.getViewPagerAdapter().getCount() > 1, 20000));
        return main;
    }

    /** Taps the row at the position of the list under the view, once the list shows it. */
    private void tapRow(View root, int position) {
        RecyclerView list = root.findViewById(R.id.listView);
        // All three conditions are needed: the adapter must exist, hold more than position items
        // and have laid out a holder for that row, or findViewHolderForAdapterPosition returns
        // null and the click would throw. For position 1 the list must hold at least two items.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null, 20000));
        OnScreen.click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Picks the first order, its first guide and a new cycle; returns the player once it runs the cycle. */
    private OperatorPlayerActivity startOrderCycle() {
        OperatorMainActivity main = startAsOperator();
        tapRow(main.getViewPagerAdapter().getItem(0).getView(), 1); // under the header row
        ManufacturingOrderHowtosActivity order = host.waitFor(ManufacturingOrderHowtosActivity.class, 20000);
        // Position 0 is the order's first guide; this list has no header row to skip.
        tapRow(order.findViewById(R.id.main_container), 0);
        ManufacturingOrderCycleActivity cycles = host.waitFor(ManufacturingOrderCycleActivity.class, 20000);
        tapRow(cycles.findViewById(R.id.activity_content), 1); // "Start cycle" under the header row
        OperatorPlayerActivity player = host.waitFor(OperatorPlayerActivity.class, 20000);
        // A cycle opens on the author page, where the operator starts it.
        assertTrue(host.runUntil(() -> player.findViewById(R.id.author_play) != null && player.findViewById(R.id.author_play).isShown(), 20000));
        // The button is looked up on every check because it may not exist yet; clicking it moves
        // the player fragment to STATE_PLAYER_PAGE, which the next wait confirms before the player
        // is returned.
        OnScreen.click(player.findViewById(R.id.author_play));
        assertTrue(host.runUntil(() -> Integer.valueOf(PicomtoPlayerFragment.STATE_PLAYER_PAGE).equals(player.getPlayerFragment().getCurrentState()), 20000));
        return player;
    }

    /**
     * Reads the first record the backend holds under cycles, afresh on each call; tests that start
     * a single cycle read it as that cycle.
     */
    private ObjectNode cycle() {
        return server.records("cycles").get(0);
    }

    @Test
    public void orderCycleIsStartedOnTheBackendAndPlayed() {
        OperatorPlayerActivity player = startOrderCycle();

        // workflow/set made the cycle of order 1 for its first guide (how-to 2); the player runs it.
        assertEquals(1, cycle().path("manufacturing_order_id").asLong());
        assertEquals(2, cycle().path("howto").asLong());
        assertEquals(1, cycle().path("cycle").asLong());
        // Once the cycle runs, the player's cycle label must read 1/2 and its Next action must be
        // visible.
        assertEquals("1/2", ((TextView) player.findViewById(R.id.cycle_value)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.action_next).getVisibility());
    }

    /** In native graphics, as the app starts (StartApp): Robolectric then draws no view, and the host's drawing of a window steps them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedGuideIsPlayedWithoutACycle() {
        OperatorMainActivity main = startAsOperator();
        // The shared guides sit on the last tab: with two pages, shared is 1.
        int shared = main.getViewPagerAdapter().getCount() - 1;
        OnScreen.tap(((TabLayout) main.findViewById(R.id.tabs)).getTabAt(shared).view);
        ViewPager pager = main.getViewPager();
        // The pager has finished sliding when its scroll offset equals shared page widths, e.g. 1
        // × width for the second page; only then is the row tapped.
        assertTrue("the tab's page slides in", host.runUntil(() -> pager.getScrollX() == shared * pager.getWidth(), 5000));
        tapRow(main.getViewPagerAdapter().getItem(shared).getView(), 0);

        OperatorPlayerActivity player = host.waitFor(OperatorPlayerActivity.class, 20000);
        // A guide opened from the shared tab must put the player in its player-only mode, outside
        // any order.
        assertTrue(player.isPlayerOnly());
        assertTrue(host.runUntil(() -> Integer.valueOf(PicomtoPlayerFragment.STATE_PLAYER_PAGE).equals(player.getPlayerFragment().getCurrentState()), 20000));
        // its run is recorded, as no cycle of an order
        assertTrue(server.records("cycles").stream().noneMatch(cycle -> cycle.has("manufacturing_order_id")));
    }

    @Test
    public void theOrdersMenuSearchesTheSharedGuides() {
        OperatorMainActivity main = startAsOperator();
        // The orders reload when the list is pulled down; the menu holds no Refresh that would do nothing.
        assertNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_refresh));
        // Search is opened from the orders tab; typing ppe must move the pager to the shared
        // guides, as the wait below checks.
        OnScreen.tapMenu(main, R.id.action_search);
        HowtoJobsTest.searchWithTheKeyboard(main, "ppe");

        int shared = main.getViewPagerAdapter().getCount() - 1;
        RecyclerView list = main.getViewPagerAdapter().getItem(shared).getView().findViewById(R.id.listView);
        // Passes only when the pager sits on the shared-guides page and its list holds exactly one
        // row whose texts include the matching guide's title; a second match would fail the count.
        assertTrue(host.runUntil(() -> main.getViewPager().getCurrentItem() == shared && list.getAdapter() != null
                && list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null
                && HowtoJobsTest.texts(list.findViewHolderForAdapterPosition(0).itemView).contains("Protective equipment"), 20000));
    }

    @Test
    public void pullingTheOrdersDownReloadsThem() {
        OperatorMainActivity main = startAsOperator();
        View orders = main.getViewPagerAdapter().getItem(0).getView();
        // The old name must be on screen before the backend record changes, so the later check can
        // only pass on a reload, not on the first load.
        assertTrue(host.runUntil(() -> HowtoJobsTest.texts(orders).contains("MO-1001 Drill maintenance"), 20000));
        // Edits the stored order directly, so only a fresh request can bring the new name to the
        // screen.
        server.records("manufacturing_orders").get(0).with("name").put("en", "MO-1001 Drill overhaul");

        OnScreen.pullDown(orders.findViewById(R.id.listView));
        SwipeRefreshLayout spinner = main.findViewById(R.id.swipeRefreshLayout);
        // The orders page's view is read anew on each check rather than reusing orders, and the
        // spinner must have stopped, so only a finished refresh showing the new name passes.
        assertTrue(host.runUntil(() -> !spinner.isRefreshing()
                && HowtoJobsTest.texts(main.getViewPagerAdapter().getItem(0).getView()).contains("MO-1001 Drill overhaul"), 20000));
    }

    @Test
    public void commentOnAStepReachesTheBackendWithItsCycle() {
        OperatorPlayerActivity player = startOrderCycle();
        // A second comment's screen stays open for its own text, as the first one's did.
        for (String text : new String[] {"Guard is loose", "Guard tightened"}) {
            OnScreen.click(player.findViewById(R.id.button_add_comment));
            OperatorCommentActivity comment = host.waitFor(OperatorCommentActivity.class, 20000);
            // Lets the app settle before checking that the comment screen is still the current
            // activity, so a comment screen that closes itself right away fails here.
            host.runUntilQuiet(500, 5000);
            assertSame(comment, host.current());
            OnScreen.type(comment.findViewById(R.id.comment), text);
            OnScreen.click(comment.findViewById(R.id.button_send));
            // Sending returns to the player, from which the next pass of the loop adds the second
            // comment.
            host.waitFor(OperatorPlayerActivity.class, 20000);
        }

        // Takes the last stored comment, which is the second one sent.
        ObjectNode sent = server.records("comments").get(server.records("comments").size() - 1);
        assertEquals("Guard tightened", sent.path("text").asText());
        // Besides its text, the comment must carry the step id the test expects, the id of the
        // cycle started earlier and that cycle's order.
        assertEquals(21, sent.path("diapo_id").asLong());
        assertEquals(cycle().path("id").asLong(), sent.path("workflow_session_cycle_id").asLong());
        assertEquals(1, sent.path("manufacturing_order_id").asLong());
    }

    @Test
    public void aSignatureDrawnInTheSettingsBecomesTheOperatorsSignature() {
        OperatorMainActivity main = startAsOperator();
        OnScreen.tapMenu(main, R.id.menu_parameters);
        OperatorParametersActivity settings = host.waitFor(OperatorParametersActivity.class, 20000);
        // signature, information, log out close the list
        tapRow(settings.getWindow().getDecorView(), ((RecyclerView) settings.findViewById(R.id.listView)).getAdapter().getItemCount() - 3);
        // signAndSee carries on from the signature screen with the same host and server.
        SettingsAndSupportTest.signAndSee(host, server, host.waitFor(OperatorUserHandlerSignatureActivity.class, 20000));
    }

    @Test
    public void settingsShowTheLoginQrCodeAndLogOut() {
        OperatorMainActivity main = startAsOperator();
        OnScreen.tapMenu(main, R.id.menu_parameters);
        OperatorParametersActivity settings = host.waitFor(OperatorParametersActivity.class, 20000);

        // The first settings row opens the login QR code screen.
        tapRow(settings.getWindow().getDecorView(), 0);
        OperatorAuthQRCodeActivity qrCode = host.waitFor(OperatorAuthQRCodeActivity.class, 20000);
        View image = qrCode.findViewById(R.id.imageview_generated_qrcode);
        // Only the image's visibility is checked, not its content; finishing the screen returns to
        // the settings.
        assertTrue(host.runUntil(() -> image.getVisibility() == View.VISIBLE, 20000));
        qrCode.finish();

        // Waits for the settings to be current again before tapping its last row, the log out
        // entry.
        RecyclerView entries = host.waitFor(OperatorParametersActivity.class, 20000).findViewById(R.id.listView);
        tapRow(settings.getWindow().getDecorView(), entries.getAdapter().getItemCount() - 1);
        // Log out asks for confirmation; the latest dialog's positive button gives it.
        OnScreen.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        LoginActivity login = host.waitFor(LoginActivity.class, 10000);
        // After log out, the session's user for this context has id 0.
        assertEquals(0L, PeoplbrainUserSession.getInstance().getUser(main).getId().longValue());
        // One login screen is left: Back leaves the app.
        login.onBackPressed();
        // After Back, the host is given time to settle; current() returning null means no activity
        // of the app is left.
        host.runUntilQuiet(500, 5000);
        assertNull(host.current());
    }
}
