package com.elvovik.picomto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.libraries.save.SyncEditorOffline;
import com.elvovik.peoplbrain.libraries.operator.OperatorMainActivity;
import com.elvovik.peoplbrain.libraries.tutorial.TutorialScreensActivity;
import com.elvovik.peoplbrain.libraries.user.LoginActivity;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.offline.SyncPlayerOffline;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.host.AndroidHost;

/** The app from its launcher against the backend stand-in, on the port its settings name. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /**
     * The app's offline stores are singletons that keep the database of the test before (its late
     * threads too): each start opens its own, as a new process would.
     */
    public static void freshOfflineStores() {
        try {
            Field database = SyncOffline.class.getDeclaredField("database");
            database.setAccessible(true);
            for (SyncOffline store : new SyncOffline[]{SyncOffline.getInstance(), SyncPlayerOffline.getInstance(), SyncEditorOffline.getInstance()}) {
                database.set(store, null);
                store.setDatabase(RuntimeEnvironment.getApplication());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in from the login screen the way a user does: e-mail, next, password, sign in. */
    public static void logIn(AndroidHost host, String email, String password) {
        Activity login = host.waitFor(LoginActivity.class, 20000);
        OnScreen.type(login.findViewById(R.id.email), email);
        OnScreen.click(login.findViewById(R.id.email_next_button));
        OnScreen.type(login.findViewById(R.id.password), password);
        OnScreen.click(login.findViewById(R.id.email_sign_in_button));
    }

    /**
     * Opens the drawer of the screen on top as a user does (its toolbar button, or a drag from the
     * screen's left edge where the page shows a back arrow there) and gives the row of the item,
     * scrolled to as a user does.
     */
    public static View drawerRow(AndroidHost host, int item) {
        Activity screen = host.current();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        View button = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (TextUtils.equals(screen.getString(R.string.navigation_drawer_open), toolbar.getChildAt(i).getContentDescription())) {
                button = toolbar.getChildAt(i);
            }
        }
        if (button != null) {
            OnScreen.tap(button);
        } else {
            OnScreen.swipeFromLeftEdge(screen.getWindow().getDecorView());
        }
        DrawerLayout layout = screen.findViewById(R.id.custom_drawer_layout);
        assertTrue("the drawer opens", host.runUntil(() -> layout.isDrawerOpen(Gravity.START), 5000));
        host.runUntilQuiet(200, 2000);
        View drawer = host.current().findViewById(R.id.nav_view);
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) drawer).getChildAt(0);
        for (int position = 0; drawer.findViewById(item) == null && position < rows.getAdapter().getItemCount(); position++) {
            rows.scrollToPosition(position);
            host.runUntilQuiet(50, 1000);
        }
        return drawer.findViewById(item);
    }

    /** Taps the item's row in the drawer, and waits until the drawer has slid shut. */
    public static void tapDrawer(AndroidHost host, int item) {
        DrawerLayout layout = host.current().findViewById(R.id.custom_drawer_layout);
        OnScreen.tap(drawerRow(host, item));
        assertTrue("the drawer closes", host.runUntil(() -> !layout.isDrawerVisible(Gravity.START), 5000));
        host.runUntilQuiet(500, 10000);
    }

    /**
     * Starts the app, logs in as a user whose account is configured (alice) and goes through the
     * first-run tutorial to the home list, as a user does. Returns home once its list shows how-tos.
     */
    public static HomeActivity startAtHome(AndroidHost host, String email, String password) {
        freshOfflineStores();
        host.launch(SplashActivity.class);
        logIn(host, email, password);
        return throughTheTutorialToHome(host);
    }

    /** Goes through the first-run tutorial, when it shows, to the home list. Returns home once its list shows how-tos. */
    public static HomeActivity throughTheTutorialToHome(AndroidHost host) {
        // The tutorial shows on the first start of the test run only (the app keeps that it was seen).
        host.runUntil(() -> host.current() instanceof TutorialScreensActivity || host.current() instanceof HomeActivity, 20000);
        // The login screen closes itself 1.5 s after its welcome: a person reads it before going on.
        host.runUntilQuiet(2000, 10000);
        Activity tutorial = host.current();
        while (tutorial instanceof TutorialScreensActivity && host.current() == tutorial) {
            OnScreen.click(tutorial.findViewById(R.id.next));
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

    @Test
    public void splashOpensLoginWithoutSessionAndHomeWithASavedOne() {
        // The first start has no session: startAtHome logs in on the login screen.
        startAtHome(host, "alice@example.test", "alice123");
        host.close();
        host.launch(SplashActivity.class);
        host.waitFor(HomeActivity.class, 20000);
    }

    @Test
    public void operatorLoginOpensTheOperatorScreen() {
        host.launch(SplashActivity.class);
        logIn(host, "oscar@example.test", "oscar123");
        host.waitFor(OperatorMainActivity.class, 20000);
    }

    @Test
    public void wrongPasswordShowsItsMessageUnderThePasswordField() {
        host.launch(SplashActivity.class);
        logIn(host, "alice@example.test", "alice124");
        TextInputLayout passwordLayout = host.current().findViewById(R.id.password_layout);
        assertTrue(host.runUntil(() -> passwordLayout.getError() != null, 20000));
        assertEquals(host.current().getString(R.string.error_incorrect_password), passwordLayout.getError().toString());
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void serverVersionAboveTheAppsShowsTheUpdatePopup() throws Exception {
        server.restart((seed, settings) -> ((ObjectNode) settings.path("mobile").path("android")).put("current", 2));

        host.launch(SplashActivity.class);
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(popup.getContext().getString(R.string.update_version), ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        assertTrue(host.current() instanceof SplashActivity);
    }
}
