package com.elvovik.picomto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.tutorial.TutorialScreensActivity;
import com.elvovik.peoplbrain.libraries.user.LoginActivity;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.picomto.libraries.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.AndroidHost;
import stub.server.StubServer;

/** The app from its launcher against the backend stand-in, on the port its settings name. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;
    private final AndroidHost host = new AndroidHost();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void tearDown() {
        // The app keeps its session in singletons: the user signs out so the next start begins logged out.
        PeoplbrainUserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /** Logs in from the login screen the way a user does: e-mail, next, password, sign in. */
    public static void logIn(AndroidHost host, String email, String password) {
        Activity login = host.waitFor(LoginActivity.class, 20000);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        login.findViewById(R.id.email_next_button).performClick();
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    /**
     * Starts the app, logs in as a user whose account is configured (alice) and goes through the
     * first-run tutorial to the home list, as a user does. Returns home once its list shows how-tos.
     */
    public static HomeActivity startAtHome(AndroidHost host, String email, String password) {
        host.launch(SplashActivity.class);
        logIn(host, email, password);
        // The tutorial shows on the first start of the test run only (the app keeps that it was seen).
        host.runUntil(() -> host.current() instanceof TutorialScreensActivity || host.current() instanceof HomeActivity, 20000);
        Activity tutorial = host.current();
        while (tutorial instanceof TutorialScreensActivity && host.current() == tutorial) {
            tutorial.findViewById(R.id.next).performClick();
            host.runUntilQuiet(200, 2000);
        }
        HomeActivity home = host.waitFor(HomeActivity.class, 20000);
        RecyclerView list = home.findViewById(R.id.listView);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 20000));
        return home;
    }

    @Test
    public void passwordLoginGoesThroughTheTutorialToTheHomeList() {
        startAtHome(host, "alice@example.test", "alice123");
    }
}
