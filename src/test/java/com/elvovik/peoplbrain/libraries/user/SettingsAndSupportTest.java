package com.elvovik.peoplbrain.libraries.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Browser;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.libraries.settings.SupportActivity;
import com.elvovik.peoplbrain.libraries.settings.SettingsApplicationActivity;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.signature.UserHandlerSignatureActivity;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.host.AndroidHost;

/** The settings, the sign-in QR code, support and the knowledge base, from the home list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndSupportTest {

    /**
     * One host per test instance; fields initialise in source order, so it exists before the
     * backend rule below is built on it.
     */
    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** Opens the settings from home's menu. */
    private SettingsApplicationActivity openSettings() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        OnScreen.tapMenu(home, R.id.action_settings);
        // Waits up to 20000 for settings to be the shown activity, then runs the host until it
        // goes quiet so the preference list is laid out before callers read it.
        SettingsApplicationActivity settings = host.waitFor(SettingsApplicationActivity.class, 20000);
        host.runUntilQuiet(300, 3000);
        return settings;
    }

    /** Taps a preference of the settings list, as a user does. */
    private void tap(SettingsApplicationActivity settings, String key) {
        // The preferences live in a framework PreferenceFragment placed in android.R.id.content,
        // and its list uses the standard android.R.id.list id.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            // Compares by identity with the Preference object itself; a key missing from the
            // screen gives a null from findPreference, which matches no real row and falls through
            // to the error.
            if (adapter.getItem(position) == fragment.findPreference(key)) {
                // Adapter positions and child indexes differ once the list scrolls: with first
                // visible position 2, the preference at position 5 is child 3.
                View row = OnScreen.shown(list.getChildAt(position - list.getFirstVisiblePosition()));
                // performItemClick goes through the list's item-click path, so the preference's
                // own click handling runs as it would for a touch.
                list.performItemClick(row, position, adapter.getItemId(position));
                return;
            }
        }
        // Reached when no adapter row holds the preference, so a wrong key fails the test loudly.
        throw new AssertionError("No preference " + key);
    }

    @Test
    public void settingsShowTheAccountAndTheApplication() {
        SettingsApplicationActivity settings = openSettings();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        assertNotNull(fragment.findPreference("logout"));
        // getSummary returns a CharSequence; String.valueOf turns it into text, and a null summary
        // into the text null, which fails contains.
        assertTrue(String.valueOf(fragment.findPreference("timezone").getSummary()).contains("Paris"));
        // Expects some text, then a space, dash and space, then digits only, for example 2.4 - 57.
        assertTrue(String.valueOf(fragment.findPreference("version").getSummary()).matches(".+ - \\d+"));
    }

    @Test
    public void logOutEndsTheSessionAndOpensTheLoginScreen() {
        SettingsApplicationActivity settings = openSettings();

        tap(settings, "logout");
        // The logout preference shows a confirmation AlertDialog; clicking its positive button
        // confirms the logout.
        OnScreen.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        LoginActivity login = host.waitFor(LoginActivity.class, 10000);
        // After logout the session still returns a user object, but with id 0 instead of the old
        // account's id.
        User user = PeoplbrainUserSession.getInstance().getUser(settings);
        assertEquals(0L, (long) user.getId());
        // The signed-out account's screens are closed: Back leaves the app.
        login.onBackPressed();
        // Lets the activities finish closing before checking that none is left current.
        host.runUntilQuiet(500, 5000);
        assertNull(host.current());
    }

    @Test
    public void drawnSignatureBecomesTheAccountsSignature() {
        SettingsApplicationActivity settings = openSettings();

        tap(settings, "signature");
        // Hands the signature screen to the shared helper; settings must come back to the front
        // once signing closes.
        signAndSee(host, server, host.waitFor(UserHandlerSignatureActivity.class, 20000));
        host.waitFor(SettingsApplicationActivity.class, 20000);
    }

    /**
     * Draws a stroke on the signature screen and validates it; the sync sends the drawing
     * (media/upload), then names it as the signed-in user's signature (user/set).
     */
    public static void signAndSee(AndroidHost host, BackendStandIn server, UserHandlerSignatureActivity signing) {
        // Under the content frame sits the screen's root: its child 0 is the drawing pad and child
        // 1 the button row.
        ViewGroup screen = (ViewGroup) ((ViewGroup) signing.findViewById(android.R.id.content)).getChildAt(0);
        View pad = screen.getChildAt(0);
        // clear, cancel, validate: validating an empty pad is refused, the screen stays open.
        OnScreen.click(((ViewGroup) screen.getChildAt(1)).getChildAt(2));
        // The refusal shows as a toast with the empty-signature text, and isFinishing being false
        // shows the screen stayed.
        assertEquals(signing.getString(R.string.picomto_empty_signature), ShadowToast.getTextOfLatestToast());
        assertFalse(signing.isFinishing());
        OnScreen.shown(pad);
        // One stroke sharing a single down time: down at (10,10), move to (60,40) 50 later, up at
        // the same point 100 after the down.
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 60, 40, 0));
        // The second validate, now with a stroke drawn, saves the signature.
        OnScreen.click(((ViewGroup) screen.getChildAt(1)).getChildAt(2));

        // The session user's signature is a local file path; a non-empty file shows the drawing
        // was written.
        File signature = new File(PeoplbrainUserSession.getInstance().getUser(signing).getSignature());
        assertTrue(signature.length() > 0);
        long id = PeoplbrainUserSession.getInstance().getUser(signing).getId();
        // Finds the signed-in user's backend record by session id; get() throws if the backend has
        // no such user.
        ObjectNode user = server.records("users").stream().filter(u -> u.path("id").asLong() == id).findFirst().get();
        assertTrue(host.runUntil(() -> user.path("signature").asText().startsWith("image://"), 20000));
        ObjectNode media = server.records("media").stream()
                .filter(m -> user.path("signature").asText().equals("image://" + m.path("id").asText().substring(1))).findFirst().get();
        assertEquals(signature.length(), media.path("size").asLong());
    }

    @Test
    public void signInQrCodeShowsTheServersCodeWithItsCountdown() {
        SettingsApplicationActivity settings = openSettings();

        // qrcode_auth opens the sign-in QR screen, which gets its code from the backend.
        tap(settings, "qrcode_auth");

        AuthQRCodeActivity qrCode = host.waitFor(AuthQRCodeActivity.class, 20000);
        TextView timer = qrCode.findViewById(R.id.timer_expiration);
        // The timer only becomes visible once the server's code has arrived.
        assertTrue(host.runUntil(() -> timer.getVisibility() == View.VISIBLE, 20000));
        // Text ending in a countdown of 04:ss or 05:ss, for example 04:59.
        assertTrue(timer.getText().toString().matches(".*0[45]:\\d\\d"));
        assertEquals(View.VISIBLE, qrCode.findViewById(R.id.imageview_generated_qrcode).getVisibility());
    }

    @Test
    public void supportShowsHowToReachIt() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");

        OnScreen.tapMenu(home, R.id.action_support);

        SupportActivity support = host.waitFor(SupportActivity.class, 20000);
        // Only checks that the support text is not empty.
        assertTrue(((TextView) support.findViewById(R.id.editor_support_textview)).getText().length() > 0);
    }

    @Test
    public void knowledgeBaseOpensInATabWithTheServersKey() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");

        OnScreen.tapMenu(home, R.id.action_knowledge);

        // The knowledge screen asks for the tab and closes at once.
        assertTrue(host.runUntil(() -> host.outsideRequest() != null, 20000));
        // outsideRequest is the Intent the app sent out of itself, here the request to open a
        // browser tab.
        Intent tab = host.outsideRequest();
        assertEquals("http://localhost:8089/knowledge-base/en", tab.getDataString());
        Bundle headers = tab.getBundleExtra(Browser.EXTRA_HEADERS);
        // The security key travels as a request header in Browser.EXTRA_HEADERS; only its length,
        // 64 characters, is checked, since the server supplies its value.
        assertEquals(64, headers.getString("picomto-security-key").length());
    }
}
