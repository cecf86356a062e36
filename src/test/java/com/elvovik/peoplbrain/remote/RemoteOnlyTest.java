package com.elvovik.peoplbrain.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.user.AuthQRCodeActivity;

import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.SplashActivity;
import com.elvovik.picomto.StartTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.AndroidHost;

/** A server configured for remote experts only sends the app to the remote login, then to the remote tabs. */
@RunWith(RobolectricTestRunner.class)
public class RemoteOnlyTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    @Before
    public void setUp() throws Exception {
        // Passing true writes is_remote_only into the remote_expert config before the restarted
        // server reads it.
        RemoteStandIn.start(server, true);
    }

    @After
    public void tearDown() {
        RemoteStandIn.stop(host);
    }

    @Test
    public void anonymousLoginOpensTheRemoteTabsWithoutAccountTabs() {
        // The splash screen chooses the next screen from the server's config, so the remote login
        // shows up only when remote-only mode is on.
        host.launch(SplashActivity.class);
        RemoteLogin login = host.waitFor(RemoteLogin.class, 20000);
        OnScreen.click(login.findViewById(R.id.button_log_anonymous));

        RemoteMainActivity main = host.waitFor(RemoteMainActivity.class, 20000);
        // Lets the main activity's pending loading settle before its views' visibility is read.
        host.runUntilQuiet(300, 5000);
        // An anonymous user gets neither the parameters tab nor an own public room, but can still
        // join a public room.
        assertEquals(View.GONE, main.findViewById(R.id.action_bottom_parameters).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_my_public_room).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_join_public_room).getVisibility());
    }

    @Test
    public void accountLoginOpensTheRemoteTabsAsTheExpert() {
        host.launch(SplashActivity.class);
        RemoteLogin login = host.waitFor(RemoteLogin.class, 20000);
        OnScreen.click(login.findViewById(R.id.button_log_with_picomto_account));
        // Fills in and submits the account login form that the button opened.
        StartTest.logIn(host, "rita@example.test", "rita123");

        RemoteMainActivity main = host.waitFor(RemoteMainActivity.class, 20000);
        host.runUntilQuiet(300, 5000);
        // The banner names the logged-in expert, and her own-room button is shown.
        assertTrue(((TextView) main.findViewById(R.id.connected_user_banner)).getText().toString().contains("rita"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_my_public_room).getVisibility());
    }

    @Test
    public void parametersListTheExpertsEntriesAndOpenTheSignInQrCode() {
        host.launch(SplashActivity.class);
        OnScreen.click(host.waitFor(RemoteLogin.class, 20000).findViewById(R.id.button_log_with_picomto_account));
        StartTest.logIn(host, "rita@example.test", "rita123");
        RemoteMainActivity main = host.waitFor(RemoteMainActivity.class, 20000);
        host.runUntilQuiet(300, 5000);

        OnScreen.click(main.findViewById(R.id.action_bottom_parameters));
        host.runUntilQuiet(300, 5000);
        RecyclerView entries = main.findViewById(R.id.listView);
        // The parameters list holds five entries for the expert. Row 0 must be bound before it can
        // be clicked.
        assertEquals(5, entries.getAdapter().getItemCount());
        assertTrue(host.runUntil(() -> entries.findViewHolderForAdapterPosition(0) != null, 5000));
        OnScreen.click(entries.findViewHolderForAdapterPosition(0).itemView);
        // The first entry opens the sign-in QR code screen.
        host.waitFor(AuthQRCodeActivity.class, 20000);
    }
}
