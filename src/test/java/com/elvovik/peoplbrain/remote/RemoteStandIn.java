package com.elvovik.peoplbrain.remote;

import com.elvovik.picomto.BackendStandIn;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;

import stub.host.AndroidHost;

/**
 * The backend stand-in on the app's port for the remote-expert tests: its seed data with the
 * remote expert rita's account configured (no account-configuration stop after login), and the
 * server either in remote-only mode or not.
 */
final class RemoteStandIn {

    private RemoteStandIn() {
    }

    /** Ends the test's activities, top first, so nothing of this test acts in the next one. */
    static void stop(AndroidHost host) {
        for (int i = 0; i < 20 && host.current() != null; i++) {
            host.current().finish();
            host.runUntilQuiet(200, 3000);
        }
    }

    static void start(BackendStandIn server, boolean remoteOnly) throws Exception {
        server.restart((seed, settings) -> {
            for (JsonNode user : seed.path("users")) {
                if ("rita".equals(user.path("username").asText())) {
                    ((ObjectNode) user).put("timezone_has_changed", true);
                }
            }
            ObjectNode config = (ObjectNode) settings.get("config");
            try {
                ObjectNode remoteExpert = (ObjectNode) new ObjectMapper().readTree(config.get("remote_expert").asText());
                remoteExpert.put("is_remote_only", remoteOnly);
                config.put("remote_expert", remoteExpert.toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
