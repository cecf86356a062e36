package com.elvovik.peoplbrain.service;

import static com.elvovik.peoplbrain.client.PeoplbrainClientTest.login;
import static com.elvovik.peoplbrain.client.PeoplbrainClientTest.newClient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.SecondaryPasswordObject;
import com.elvovik.peoplbrain.model.TokenPad;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.picomto.BackendStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.server.StubServer;

/**
 * The error answers a user meets, as the app's service classes receive them from the backend
 * stand-in.
 */
public class BackendErrorPathsTest {

    /**
     * Holds the edited data files for startStrictServer. The rule removes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by each test before use, and stopped in tearDown.
     */
    private StubServer server;
    private PeoplbrainClient client;

    /** Starts the stand-in on its seed data, with the given session lifetime, token pads that expire at once and one allowed view. */
    private void startStrictServer(int sessionLifetime) throws Exception {
        // A token pad lifetime of 0 makes every pad expire at once, and a view quota of 1 allows a
        // single how-to read.
        server = BackendStandIn.start(0, folder.newFolder("data"), (seed, settings) ->
                settings.put("session_lifetime", sessionLifetime).put("token_pad_lifetime", 0).put("view_quota", 1));
        client = newClient(server.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * If the call succeeds, fail throws an AssertionError. That is not a
     * PeoplbrainRequestException, so it escapes the catch and fails the test, as does any other
     * exception.
     */
    private static void assertError(PeoplbrainError expected, Callable<?> call) throws Exception {
        try {
            call.call();
            fail("expected " + expected);
        } catch (PeoplbrainRequestException e) {
            assertEquals(expected, e.getPeoplbrainError());
        }
    }

    @Test
    public void loginIsRefusedForWrongPasswordAndInactiveAccount() throws Exception {
        server = StubServer.start(0);
        client = newClient(server.port());

        // A wrong password and an inactive account get different errors.
        assertError(PeoplbrainError.WRONG_USER_PASSWORD, () -> login(client, "oscar", "oscar124"));
        assertError(PeoplbrainError.UNACTIVE_USER_ACCOUNT, () -> login(client, "ivan", "ivan123"));
        // The correct password still works after the refusals above.
        assertEquals("oscar", login(client, "oscar", "oscar123").getUsername());
    }

    @Test
    public void secondaryPasswordIsCheckedAndTokenPadsExpire() throws Exception {
        startStrictServer(3600);
        User oscar = login(client, "oscar", "oscar123");
        UserService users = new UserService(client);

        // "4321" is refused as a plain secondary password.
        assertError(PeoplbrainError.WRONG_SECONDARY_PASSWORD, () -> users.checkSecondaryPassword()
                .setSessionId(oscar.getSessionId()).setSecondaryPassword("4321").execute());
        TokenPad pad = new TokenPadService(client).generate().setSessionId(oscar.getSessionId()).setUserSession(oscar).execute();
        // The answer is the positions of the digits 1 to 4 in the pad's layout. For a layout
        // starting [7,1,9,2,3,4], that gives 1, 3, 4, 5. With a lifetime of 0 the pad has already
        // expired, so that error comes back.
        SecondaryPasswordObject answer = new SecondaryPasswordObject(pad.getToken(), new ArrayList<>(Arrays.asList(
                pad.getLayout().indexOf(1), pad.getLayout().indexOf(2), pad.getLayout().indexOf(3), pad.getLayout().indexOf(4))));
        assertError(PeoplbrainError.TOKEN_PAD_EXPIRED, () -> users.checkSecondaryPassword()
                .setSessionId(oscar.getSessionId()).setSecondaryPasswordObject(answer).execute());
    }

    @Test
    public void sessionExpiredOnTheServerIsReported() throws Exception {
        // The session lasts 2 seconds on the server, and the 2.1-second sleep outlives it.
        startStrictServer(2);
        User alice = login(client, "alice", "alice123");
        // The app would renew a session that short itself: make it look alive to the app.
        alice.setExpiresIn(3600L);
        Thread.sleep(2100);

        // The server must report the expired session on an ordinary search.
        assertError(PeoplbrainError.SESSION_EXPIRES, () -> new HowToService(client).find().setUserSession(alice).setQuery("*").execute());
    }

    @Test
    public void viewsBeyondTheQuotaAreRefused() throws Exception {
        startStrictServer(3600);
        User alice = login(client, "alice", "alice123");

        // The first read uses the single view allowed, so the second is refused for quota.
        new HowToService(client).read(1L).setUserSession(alice).execute();
        assertError(PeoplbrainError.QUOTA_LIMIT_EXCEEDED, () -> new HowToService(client).read(1L).setUserSession(alice).execute());
    }

    @Test
    public void remoteRoomMustExistAndBeAlive() throws Exception {
        server = StubServer.start(0);
        client = newClient(server.port());
        User rita = login(client, "rita", "rita123");

        // An unknown room id and a room past its expiry get different errors.
        assertError(PeoplbrainError.REMOTE_EXPERT_DOESNT_EXIST, () -> new UserService(client).remoteExpertToken()
                .setRoomId("no-such-room").setType("public").setUserSession(rita).execute());
        assertError(PeoplbrainError.REMOTE_EXPERT_EXPIRED, () -> new UserService(client).remoteExpertToken()
                .setRoomId("expiredroom1").setType("public").setUserSession(rita).execute());
    }
}
