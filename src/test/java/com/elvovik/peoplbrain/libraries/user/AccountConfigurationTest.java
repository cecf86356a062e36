/*
 * Drives the account configuration screen that follows a login under Robolectric. One test
 * restarts the BackendStandIn rule with the secondary password setting on, sends a valid PIN and
 * checks the user record and the screens that follow. The other sends a sequential PIN and checks
 * that the screen stays with an error and nothing is stored.
 */
package com.elvovik.peoplbrain.libraries.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.SplashActivity;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.AndroidHost;

/** A user whose account is not configured sets a secondary PIN and a time zone after logging in. */
@RunWith(RobolectricTestRunner.class)
public class AccountConfigurationTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    @Test
    public void pinAndTimeZoneReachTheServerAndTheSplashRoutesOnceToHome() throws Exception {
        // The restart changes the server's settings before the app starts, turning on the
        // secondary password in its config.
        server.restart((seed, settings) -> ((ObjectNode) settings.path("config")).put("fda-secondary-password", "true"));
        host.launch(SplashActivity.class);
        StartTest.logIn(host, "admin@example.test", "admin123");
        AccountConfigurationActivity configuration = host.waitFor(AccountConfigurationActivity.class, 20000);
        // Waits for the time-zone picker to become enabled, as the last check expects a time zone
        // to have been sent.
        assertTrue(host.runUntil(() -> configuration.findViewById(R.id.select_timezone).isEnabled(), 20000));

        OnScreen.type(configuration.findViewById(R.id.secondary_password), "7391");
        OnScreen.type(configuration.findViewById(R.id.secondary_password_revalidate), "7391");
        OnScreen.click(configuration.findViewById(R.id.button_set_informations));

        // The splash routes once: the tutorial (first start only), then home, which stays on top.
        HomeActivity home = StartTest.throughTheTutorialToHome(host);
        // runUntilQuiet returns the activity on top once the app settles; it must still be this
        // home, not another screen from a second routing.
        assertSame(home, host.runUntilQuiet(3000, 10000));
        ObjectNode admin = server.records("users").get(0);
        assertTrue(admin.hasNonNull("secondary_password_hash"));
        assertTrue(admin.path("timezone_has_changed").asBoolean());
        // The user's time zone must equal the last time-zone record the server holds.
        assertEquals(server.records("timezones").get(server.records("timezones").size() - 1).path("id").asText(), admin.path("timezone_id").asText());
    }

    @Test
    public void aSequentialPinIsRefusedOnTheScreen() {
        host.launch(SplashActivity.class);
        StartTest.logIn(host, "admin@example.test", "admin123");
        AccountConfigurationActivity configuration = host.waitFor(AccountConfigurationActivity.class, 20000);

        OnScreen.type(configuration.findViewById(R.id.secondary_password), "1234");
        OnScreen.type(configuration.findViewById(R.id.secondary_password_revalidate), "1234");
        OnScreen.click(configuration.findViewById(R.id.button_set_informations));
        // A short settle suffices, as the refusal happens on the screen without leaving it.
        host.runUntilQuiet(300, 3000);

        assertTrue(host.current() instanceof AccountConfigurationActivity);
        assertEquals(configuration.getString(R.string.picomto_account_configuration_change_password_error_length),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) configuration.findViewById(R.id.password_layout)).getError()));
        // No hash on the user shows the PIN never reached the server.
        assertTrue(!server.records("users").get(0).hasNonNull("secondary_password_hash"));
    }
}
