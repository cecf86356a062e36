/*
 * Runs the smart-glasses screens under a landscape 854x480 configuration, with the device model
 * set before each test. Login feeds a QR scan result to GlassQRCode. scanLogin starts from the
 * splash screen. logInByQrCode waits for glass home and opens its guides tab. search and
 * tapSetting drive the bottom tabs, and playing waits for the glass player and reads the how-to it
 * shows. The tests then cover the session, offline sync and logout, the signature, PIN-signed
 * steps, comments, opening by QR code and by search, and an operator's manufacturing-order cycle,
 * checked against the backend's records.
 */
package com.elvovik.peoplbrain.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.libraries.comment.glass.comments.GlassCommentActivity;
import com.elvovik.peoplbrain.libraries.glass.GlassMainActivity;
import com.elvovik.peoplbrain.libraries.glass.GlassOperatorPlayerActivity;
import com.elvovik.peoplbrain.libraries.glass.GlassQRCode;
import com.elvovik.peoplbrain.libraries.glass.GlassSynchroOffline;
import com.elvovik.peoplbrain.libraries.glass.fragment.HowtosGlassListFragment;
import com.elvovik.peoplbrain.libraries.operator.glass.GlassOperatorMainActivity;
import com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.cycle.GlassManufacturingOrderCycleActivity;
import com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.howtos.GlassManufacturingOrderHowtosActivity;
import com.elvovik.peoplbrain.libraries.user.SettingsAndSupportTest;
import com.elvovik.peoplbrain.offline.OfflineJobsTest;
import com.elvovik.peoplbrain.player.FormStepsTest;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.libraries.fda.GlassFdaActivity;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.glass.GlassUserHandlerSignatureActivity;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.SplashActivity;
import com.elvovik.picomto.StartTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stub.host.AndroidHost;

/** The smart-glasses screens, on a device that reads as a RealWear (its 854x480 landscape screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class GlassJobsTest {

    /**
     * Declared before the rule, whose initializer needs it.
     */
    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /**
     * Runs before each test, so the model is in place before the app starts and checks which
     * device it is on.
     */
    @Before
    public void setUp() {
        // The device's part: GlassesHelper reads a RealWear from the Build values.
        ShadowBuild.setModel("ora2");
    }

    /** Starts the app and shows a login QR code to the glass scanner. */
    private void scanLogin(String login, String password) {
        StartTest.freshOfflineStores();
        host.launch(SplashActivity.class);
        GlassQRCode scanner = host.waitFor(GlassQRCode.class, 20000);
        // Builds the result the way the barcode library's CaptureManager does, with JSON text
        // holding the login and password; finish() delivers it to the screen that started the
        // scan. The values are inserted without escaping, so they must contain no quote or
        // backslash.
        scanner.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(new Result(
                "{\"login\":\"" + login + "\",\"password\":\"" + password + "\"}", null, null, BarcodeFormat.QR_CODE), null), null));
        scanner.finish();
    }

    /** Starts the app and logs in with a login QR code shown to the glass scanner; returns glass home. */
    private GlassMainActivity logInByQrCode(String login, String password) {
        scanLogin(login, password);
        // Glass home synchronises the offline copies first; the user then opens the guides tab.
        assertTrue(host.runUntil(() -> host.current() instanceof GlassMainActivity, 60000));
        // Waits for 2 s of quiet so the first sync has settled; the result is cast to glass home
        // before the guides tab is tapped.
        GlassMainActivity home = (GlassMainActivity) host.runUntilQuiet(2000, 20000);
        OnScreen.click(home.findViewById(R.id.action_bottom_guides));
        host.runUntilQuiet(500, 5000);
        return home;
    }

    /** Taps the row at the position of the list under the view, once the list shows it. */
    private void tapRow(View root, int position) {
        // Waits for both the list and a bound holder at the position, since the list can exist
        // before its rows do; the assertion fails after 20 s.
        assertTrue(host.runUntil(() -> root.findViewById(R.id.listView) != null
                && ((RecyclerView) root.findViewById(R.id.listView)).findViewHolderForAdapterPosition(position) != null, 20000));
        OnScreen.click(((RecyclerView) root.findViewById(R.id.listView)).findViewHolderForAdapterPosition(position).itemView);
    }

    /** The how-to name the glass player shows. */
    private String playing() {
        GlassOperatorPlayerActivity player = host.waitFor(GlassOperatorPlayerActivity.class, 20000);
        // The quiet wait lets the player load its how-to before the name is read.
        host.runUntilQuiet(1000, 10000);
        return player.getHowTo().getLocaleName("en");
    }

    /** The glass list on screen under root, once it shows rows. */
    private RecyclerView rows(View root) {
        // getChildCount counts laid-out rows, so this waits until at least one row is on screen,
        // not only in the adapter.
        assertTrue(host.runUntil(() -> root.findViewById(R.id.listView) != null
                && ((RecyclerView) root.findViewById(R.id.listView)).getChildCount() > 0, 20000));
        return root.findViewById(R.id.listView);
    }

    /** Searches from the glass search tab; returns the result list once it shows rows. */
    private RecyclerView search(GlassMainActivity home, String query) {
        OnScreen.click(home.findViewById(R.id.action_bottom_search));
        host.runUntilQuiet(500, 5000);
        // setQuery with submit set to true runs the search at once, as if the user had pressed
        // search.
        OnScreen.shown((SearchView) home.findViewById(R.id.search_view)).setQuery(query, true);
        return rows(home.findViewById(R.id.container_search_fragments));
    }

    /** Whether a text view under view shows the text. */
    private static boolean shows(View view, String text) {
        // contentEquals compares any CharSequence by its characters, so styled text matches too;
        // the search is depth-first and stops at the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row of the settings list that shows the text. */
    private void tapSetting(GlassMainActivity home, int text) {
        OnScreen.click(home.findViewById(R.id.action_bottom_params));
        host.runUntilQuiet(500, 5000);
        RecyclerView settings = rows(home.findViewById(R.id.main_container));
        // Only rows laid out now are scanned, so the setting has to be visible without scrolling;
        // otherwise the error names the missing label.
        for (int i = 0; i < settings.getChildCount(); i++) {
            View row = settings.getChildAt(i);
            if (shows(row, home.getString(text))) {
                OnScreen.click(row);
                return;
            }
        }
        throw new AssertionError("No setting " + home.getString(text));
    }

    @Test
    public void splashOpensGlassLoginAndItsQrCodeLogsIn() {
        GlassMainActivity home = logInByQrCode("alice@example.test", "alice123");
        assertEquals("alice", PeoplbrainUserSession.getInstance().getUser(home).getUsername());
        // The guides tab shows the how-to list fragment under the FRAGMENT_TAG_GLASS tag.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_GLASS") instanceof HowtosGlassListFragment);
    }

    @Test
    public void settingsSynchroniseTheOfflineHowtosAndLogOut() {
        GlassMainActivity home = logInByQrCode("alice@example.test", "alice123");
        // The synchronisation screen closes when the sync is done and glass home shows its guides again.
        tapSetting(home, R.string.picomto_glass_param_synchronize);
        host.waitFor(GlassSynchroOffline.class, 10000);
        host.waitFor(GlassMainActivity.class, 60000);
        // Polled because glass home attaches its guides fragment again only after the sync screen
        // has closed.
        assertTrue(host.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_GLASS") instanceof HowtosGlassListFragment, 10000));

        tapSetting(home, R.string.picomto_glass_param_logout);
        // button1 is the platform id of a dialog's positive button; confirming the logout leads
        // back to the QR scanner.
        OnScreen.click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        host.waitFor(GlassQRCode.class, 30000);
        // Signed out: the session holds only the empty user.
        assertEquals(Long.valueOf(0), PeoplbrainUserSession.getInstance().getUser(home).getId());
    }

    @Test
    public void aSignatureDrawnOnTheGlassesAfterAHowtoBecomesTheAccountsSignature() {
        GlassMainActivity home = logInByQrCode("alice@example.test", "alice123");
        OnScreen.click(search(home, "lathe").getChildAt(0));
        playing();
        // A how-to is played and closed first; the signature setting is then opened from glass
        // home.
        host.current().finish();
        host.waitFor(GlassMainActivity.class, 10000);
        tapSetting(home, R.string.picomto_glass_param_signature);
        SettingsAndSupportTest.signAndSee(host, server, host.waitFor(GlassUserHandlerSignatureActivity.class, 20000));
        host.waitFor(GlassMainActivity.class, 20000);
    }

    @Test
    public void aSignedStepMovesOnWithTheRightPinFromThePad() throws Exception {
        // Called before login, so the app starts with the backend already requiring the secondary
        // password.
        FormStepsTest.requireSecondaryPassword(server);
        GlassMainActivity home = logInByQrCode("alice@example.test", "alice123");
        OnScreen.click(search(home, "safety").getChildAt(0));
        playing();
        // Kept so that field and pageName read this fragment while the pages change.
        PicomtoPlayerFragment player = ((GlassOperatorPlayerActivity) host.current()).getPlayerFragment();
        OnScreen.click(host.current().findViewById(R.id.action_next));
        host.runUntilQuiet(1000, 10000);
        // On the glasses the answers are given in the page: "Yes", the serial number typed in its field.
        OnScreen.click(((ViewGroup) FormStepsTest.field(host, player, 0).findViewById(R.id.preview_items)).getChildAt(0));
        OnScreen.type(FormStepsTest.field(host, player, 1).findViewById(R.id.textView), "SN-42");
        OnScreen.click(FormStepsTest.field(host, player, 4).findViewById(R.id.button));
        host.runUntilQuiet(1000, 10000);
        assertEquals("Sign-off", FormStepsTest.pageName(player));

        // On the sign-off page, field 1's button opens the PIN screen.
        OnScreen.click(FormStepsTest.field(host, player, 1).findViewById(R.id.button));
        // The pad (tokenPad/generate) shows the digits in its own order; alice taps 1, 2, 3, 4.
        GlassFdaActivity fda = host.waitFor(GlassFdaActivity.class, 10000);
        ViewGroup pad = fda.findViewById(R.id.grid_layout_token_pad);
        // Keys are matched by their text below, so all ten children have to be bound first.
        assertTrue(host.runUntil(() -> pad.getChildCount() == 10, 10000));
        // For each digit in turn, every key showing it is clicked; the order of the digits follows
        // this array, not the pad.
        for (String digit : new String[] {"1", "2", "3", "4"}) {
            for (int key = 0; key < pad.getChildCount(); key++) {
                if (shows(pad.getChildAt(key), digit)) {
                    OnScreen.click(pad.getChildAt(key).findViewById(R.id.pin_code_button_button));
                }
            }
        }
        OnScreen.click(fda.findViewById(R.id.button_validate));
        // Polled because the page only changes after the PIN has been checked.
        assertTrue(host.runUntil(() -> "Done".equals(FormStepsTest.pageName(player)), 10000));
    }

    @Test
    public void aCommentFromTheGlassPlayerReachesTheServer() {
        GlassMainActivity home = logInByQrCode("alice@example.test", "alice123");
        OnScreen.click(search(home, "lathe").getChildAt(0));
        playing();
        // Counts the comments before posting, so the new one is the record at index before.
        int before = server.records("comments").size();
        OnScreen.click(host.current().findViewById(R.id.button_add_comment));
        GlassCommentActivity comments = host.waitFor(GlassCommentActivity.class, 20000);
        host.runUntilQuiet(1000, 10000);
        OnScreen.click(comments.findViewById(R.id.fab_add_comment));
        host.runUntilQuiet(500, 5000);
        OnScreen.type(comments.findViewById(R.id.edit_text_add_comment), "Chuck key left in");
        // Looks up the button inside the add-comment container, because the player screen has a
        // button with the same id.
        OnScreen.click(comments.findViewById(R.id.fragment_add_comment_container).findViewById(R.id.button_add_comment));
        assertTrue(host.runUntil(() -> server.records("comments").size() > before, 20000));
        assertEquals("Chuck key left in", server.records("comments").get(before).path("text").asText());
        View list = comments.findViewById(R.id.fragment_main_container);
        // Polls until the comment shows in the list; shown then checks that it is visible, and the
        // comment screen has to still be on top.
        assertTrue(host.runUntil(() -> OfflineJobsTest.findText(list, "Chuck key left in") != null, 20000));
        OnScreen.shown(OfflineJobsTest.findText(list, "Chuck key left in"));
        assertEquals(comments, host.current());
    }

    @Test
    public void aHowtoOpensByQrCodeAndBySearch() {
        GlassMainActivity home = logInByQrCode("alice@example.test", "alice123");
        OnScreen.click(home.findViewById(R.id.action_bottom_qrcode));
        // The QR tab sends a scan request outside the app; answerOutside returns a scanned URL in
        // the SCAN_RESULT and SCAN_RESULT_FORMAT extras.
        assertTrue(host.runUntil(() -> host.outsideRequest() != null, 5000));
        host.answerOutside(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://localhost/q/4").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("Assemble the guard", playing());
        host.current().finish();
        host.waitFor(GlassMainActivity.class, 10000);

        RecyclerView list = search(home, "lathe");
        // The search has to return exactly one match before its row is tapped.
        assertEquals(1, list.getAdapter().getItemCount());
        OnScreen.click(list.getChildAt(0));
        assertEquals("Lathe basics", playing());
    }

    @Test
    public void anOperatorPicksAnOrderAndPlaysANewCycle() {
        // Uses the same QR login path, but this account lands on the operator main screen rather
        // than glass home.
        scanLogin("oscar@example.test", "oscar123");
        GlassOperatorMainActivity main = host.waitFor(GlassOperatorMainActivity.class, 30000);
        // the login screen opens the main screen again 1.5 s after its welcome (CLEAR_TOP): a person reads it first
        host.runUntilQuiet(2000, 10000);
        // The pager has to hold more than one page before the view of page 0 is used.
        assertTrue(host.runUntil(() -> main.getViewPagerAdapter().getCount() > 1, 20000));
        tapRow(main.getViewPagerAdapter().getItem(0).getView(), 1); // under the header row
        tapRow(host.waitFor(GlassManufacturingOrderHowtosActivity.class, 20000).findViewById(R.id.main_container), 0);
        tapRow(host.waitFor(GlassManufacturingOrderCycleActivity.class, 20000).findViewById(R.id.activity_content), 1); // "Start cycle"
        assertEquals("Machine safety check", playing());
        // A cycle opens on the author page, where the operator starts it.
        GlassOperatorPlayerActivity player = (GlassOperatorPlayerActivity) host.current();
        View play = player.findViewById(R.id.author_play);
        // The play button appears once the cycle has loaded; clicking it moves the fragment into
        // STATE_PLAYER_PAGE.
        assertTrue(host.runUntil(() -> play.isShown(), 20000));
        OnScreen.click(play);
        assertTrue(host.runUntil(() -> Integer.valueOf(PicomtoPlayerFragment.STATE_PLAYER_PAGE).equals(player.getPlayerFragment().getCurrentState()), 20000));
        // The counter reads 1/2 once the new cycle is playing.
        assertEquals("1/2", ((TextView) player.findViewById(R.id.cycle_value)).getText().toString());
        // workflow/set made the cycle of order 1 for its first guide (how-to 2).
        assertEquals(1, server.records("cycles").get(0).path("manufacturing_order_id").asLong());
        assertEquals(2, server.records("cycles").get(0).path("howto").asLong());
    }
}
