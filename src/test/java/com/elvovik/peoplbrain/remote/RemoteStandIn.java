package com.elvovik.peoplbrain.remote;

import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import stub.host.AndroidHost;
import stub.server.StubServer;

/**
 * The backend stand-in on the app's port for the remote-expert tests: its seed data with the
 * remote expert rita's account configured (no account-configuration stop after login), and the
 * server either in remote-only mode or not. The user session the app keeps in memory is cleared
 * first, since it outlives a test.
 */
final class RemoteStandIn {

    private RemoteStandIn() {
    }

    /** Ends the test's activities, top first, then the stand-in, so nothing of this test acts in the next one. */
    static void stop(AndroidHost host, StubServer server) {
        try {
            for (int i = 0; i < 20 && host.current() != null; i++) {
                host.current().finish();
                host.runUntilQuiet(200, 3000);
            }
        } finally {
            server.stop();
            PeoplbrainUserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        }
    }

    static StubServer start(TemporaryFolder folder, boolean remoteOnly) throws Exception {
        PeoplbrainUserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        File data = folder.newFolder("data");
        File seed = new File("stubs/server/data");
        ObjectMapper json = new ObjectMapper();
        ObjectNode seedData = (ObjectNode) json.readTree(new File(seed, "seed.json"));
        for (JsonNode user : seedData.path("users")) {
            if ("rita".equals(user.path("username").asText())) {
                ((ObjectNode) user).put("timezone_has_changed", true);
            }
        }
        json.writeValue(new File(data, "seed.json"), seedData);
        ObjectNode settings = (ObjectNode) json.readTree(new File(seed, "settings.json"));
        ObjectNode config = (ObjectNode) settings.get("config");
        ObjectNode remoteExpert = (ObjectNode) json.readTree(config.get("remote_expert").asText());
        remoteExpert.put("is_remote_only", remoteOnly);
        config.put("remote_expert", remoteExpert.toString());
        json.writeValue(new File(data, "settings.json"), settings);
        System.setProperty("stub.data", data.getPath());
        try {
            return StubServer.start(8089);
        } finally {
            System.clearProperty("stub.data");
        }
    }
}
