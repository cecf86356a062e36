package com.elvovik.picomto;

import static com.elvovik.peoplbrain.client.PeoplbrainClientTest.login;
import static com.elvovik.peoplbrain.client.PeoplbrainClientTest.newClient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.elvovik.peoplbrain.libraries.tutorial.TutorialScreensActivity;
import com.elvovik.peoplbrain.libraries.user.AccountConfigurationActivity;
import com.elvovik.peoplbrain.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.host.AndroidHost;
import stub.server.StubServer;

/** The user's own account from the app: its first configuration after login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StubServer server;
    private final AndroidHost host = new AndroidHost();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    @Test
    public void accountConfigurationSendsThePinAndTheTimeZoneToTheServer() throws Exception {
        host.launch(SplashActivity.class);
        StartTest.logIn(host, "admin@example.test", "admin123");
        AccountConfigurationActivity configuration = host.waitFor(AccountConfigurationActivity.class, 20000);
        assertTrue(host.runUntil(() -> configuration.findViewById(R.id.select_timezone).isEnabled(), 20000));
        configuration.findViewById(R.id.select_timezone).performClick();
        ListView timezones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(timezones).performItemClick(1);
        ((EditText) configuration.findViewById(R.id.secondary_password)).setText("2580");
        ((EditText) configuration.findViewById(R.id.secondary_password_revalidate)).setText("2580");
        configuration.findViewById(R.id.button_set_informations).performClick();
        host.waitFor(TutorialScreensActivity.class, 20000);

        User admin = login(newClient(server), "admin", "admin123");
        assertTrue(admin.getHasSecondaryPassword());
        assertTrue(admin.getTimezoneHasChanged());
        assertEquals("Europe/London", admin.getTimezoneName());
    }
}
