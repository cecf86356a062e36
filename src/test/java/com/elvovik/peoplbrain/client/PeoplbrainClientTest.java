package com.elvovik.peoplbrain.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvovik.peoplbrain.client.oauth2.AccessToken;
import com.elvovik.peoplbrain.client.oauth2.PeoplbrainOAuth2Client;
import com.elvovik.peoplbrain.client.oauth2.PeoplbrainOAuth2Configuration;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainParameterException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.player.libraries.utils.EncryptTool;
import com.elvovik.peoplbrain.service.HowToService;
import com.elvovik.peoplbrain.service.UserService;
import com.elvovik.peoplbrain.session.UserSessionHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.server.StubServer;

/**
 * The client layer as the app joins it (an OAuth2 client and the service classes) against the
 * backend stand-in: what goes on the wire and how answers are read.
 */
public class PeoplbrainClientTest {

    private StubServer server;
    private PeoplbrainOAuth2Client client;
    /** What each call sent, as the client hands it to its execution listeners. */
    private final List<Map<String, Object>> sent = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private int attempts;

    public static PeoplbrainOAuth2Client newClient(int port) {
        PeoplbrainOAuth2Configuration configuration = new PeoplbrainOAuth2Configuration();
        configuration.setApiUrl("http://localhost:" + port + "/api/");
        configuration.setAppName("picomto");
        configuration.setClientId("picomto-android");
        configuration.setClientSecret("secret");
        configuration.setAccessType("offline");
        configuration.setScope(new String[] {"user", "howTo", "group", "tokenPad"});
        return new PeoplbrainOAuth2Client(configuration);
    }

    /** Logs in as LoginActivity does for a "password" login: the SHA-1 of the typed password. */
    public static User login(PeoplbrainClient client, String username, String password) throws Exception {
        User user = new UserService(client).connect("password").setUsername(username).setPassword(EncryptTool.SHA1(password)).execute();
        user.setTokenCreatedAt(new Date());
        return user;
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        client = newClient(server.port());
        client.addExecutionListener(new PeoplbrainExecutionListener() {
            @Override
            public void after(Map<String, Object> context, Map<String, Object> queryParams, Map<String, Object> postParams, Object result) {
                requests.add((String) queryParams.get("request"));
                sent.add(new HashMap<>(context));
            }

            @Override
            public void before(Map<String, Object> context) {
                attempts++;
            }

            @Override
            public void publishProgress(long progress) {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestIsSignedAndItsParametersSnakeCased() throws Exception {
        User alice = login(client, "alice", "alice123");

        User read = new UserService(client).get().setUserSession(alice).setId(alice.getId()).execute();

        assertEquals("alice", read.getUsername());
        assertEquals(List.of("app/connect", "user/connect", "user/get"), requests);
        Map<String, Object> body = sent.get(2);
        assertEquals(client.getAccessToken().getAccessToken(), body.get("token"));
        assertEquals(alice.getSessionId(), body.get("session_id"));
        assertEquals(alice, body.get("user_session"));
        assertFalse(body.containsKey("sessionId"));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), body.get("sed"));
        assertTrue(((String) body.get("sig")).matches("[A-Za-z0-9%]{20,}"));
    }

    @Test
    public void missingRequiredParameterSendsNothing() throws Exception {
        try {
            new UserService(client).setTimezone().setSessionId("s").execute();
            fail();
        } catch (PeoplbrainParameterException e) {
            assertTrue(requests.isEmpty());
        }
    }

    @Test
    public void errorEnvelopeBecomesRequestExceptionWithItsError() throws Exception {
        try {
            login(client, "alice", "wrong");
            fail();
        } catch (PeoplbrainRequestException e) {
            assertEquals(PeoplbrainError.WRONG_USER_PASSWORD, e.getPeoplbrainError());
            assertTrue(e.getMessage().endsWith("(Code: 8)"));
        }
    }

    @Test
    public void unknownAppTokenConnectsAgainAndRetriesOnce() throws Exception {
        AccessToken stale = new AccessToken();
        stale.setAccessToken("unknown");
        stale.setExpiresIn(3600L);
        client.setAccessToken(stale);

        PeoplbrainCollection<HowTo> howtos = new HowToService(client).find().setQuery("*").execute();

        // The refused call reaches no listener's after, the reconnection and the retry do.
        assertEquals(3, attempts);
        assertEquals(List.of("app/connect", "howTo/find"), requests);
        assertNotEquals("unknown", client.getAccessToken().getAccessToken());
        assertTrue(howtos.getNbResults() > 0);
    }

    @Test
    public void collectionAnswerIsRead() throws Exception {
        User alice = login(client, "alice", "alice123");

        PeoplbrainCollection<HowTo> all = new HowToService(client).find().setUserSession(alice).setQuery("*").setLimit(0).execute();
        PeoplbrainCollection<HowTo> page = new HowToService(client).find().setUserSession(alice).setQuery("*").setLimit(2).setPage(2).execute();

        assertEquals(all.getNbResults(), page.getNbResults());
        assertEquals(all.getNbResults(), all.getResult().size());
        assertEquals(2, page.getResult().size());
        assertEquals(all.getResult().get(2).getId(), page.getResult().get(0).getId());
    }

    @Test
    public void expiredSessionIsRenewedBeforeEachRequest() throws Exception {
        User alice = login(client, "alice", "alice123");
        alice.setTokenCreatedAt(new Date(System.currentTimeMillis() - alice.getExpiresIn() * 1000));

        new HowToService(client).find().setUserSession(alice).setQuery("*").execute();
        // A request without a context stores no renewed session: the next one renews again with the same token.
        new HowToService(client).find().setUserSession(alice).setQuery("*").execute();

        assertEquals(List.of("app/connect", "user/connect", "user/renew", "group/find", "howTo/find", "user/renew", "group/find", "howTo/find"), requests);
        assertEquals(alice.getRefreshToken(), sent.get(5).get("refresh_token"));
        assertEquals(alice.getId().intValue(), ((Number) sent.get(3).get("user_id")).intValue());
        assertNotEquals(alice.getSessionId(), sent.get(4).get("session_id"));
        assertNotEquals(sent.get(4).get("session_id"), sent.get(7).get("session_id"));
    }

    @Test
    public void sessionStatusFollowsExpiryAndRefreshToken() {
        UserSessionHandler handler = new UserSessionHandler();
        long now = System.currentTimeMillis();

        assertEquals(UserSessionHandler.USER_SESSION_STILL_ALIVE, handler.getSessionStatus("s", 5, "r", 3600, now));
        // Renewal starts 30 seconds before the end.
        assertEquals(UserSessionHandler.USER_SESSION_RENEW, handler.getSessionStatus("s", 5, "r", 3600, now - 3580_000L));
        assertEquals(UserSessionHandler.USER_SESSION_DEAD, handler.getSessionStatus("s", 5, "", 3600, now - 3580_000L));
        assertEquals(UserSessionHandler.USER_SESSION_DEAD, handler.getSessionStatus("s", 0, "r", 3600, now));
        assertEquals(UserSessionHandler.USER_SESSION_DEAD, handler.getSessionStatus("s", 5, "r", 0, now));
    }
}
