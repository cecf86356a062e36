/*
 * Stand-in for the app's backend server, which can't be had here.
 * RemoteExpertHandlers: remote-expert rooms (user/remoteExpertCreateRoom, which calls the invited
 * users through their notifications) and the tokens to join them (user/remoteExpertToken; 113 room
 * missing, 114 room expired). The video-call server behind
 * the rooms is not rebuilt: this plain stand-in only keeps the rooms and signs join tokens
 * (HMAC-SHA256, JWT form) with the secret from settings.json, as a call server would check them.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemoteExpertHandlers {

    private final Store store;

    RemoteExpertHandlers(Store store) {
        this.store = store;
    }

    void register(Map<String, Call.Route> routes) {
        routes.put("user/remoteExpertCreateRoom", this::createRoom);
        routes.put("user/remoteExpertToken", this::token);
    }

    /** The room lifetime in minutes, as the app reads it (RemoteHelper.getRoomLifeTime). */
    private long roomLifetime() {
        try {
            return Store.JSON.readTree(store.config("remote_expert")).path("room_lifetime").asLong(60);
        } catch (Exception e) {
            return 60;
        }
    }

    private ObjectNode createRoom(Call c) {
        ObjectNode me = c.me();
        if (!me.path("is_remote_expert").asBoolean()) {
            throw Call.denied();
        }
        String type = c.has("type") ? c.str("type") : "public";
        ObjectNode room = store.list("rooms").addObject();
        String id = Store.token().substring(0, 12);
        long expires = System.currentTimeMillis() / 1000 + roomLifetime() * 60;
        room.put("id", id);
        room.put("room", me.path("username").asText() + "-" + id);
        room.put("type", type);
        room.put("owner_id", me.path("id").asLong());
        room.put("expires_at", expires);
        room.put("created_at", Store.now());
        ArrayNode users = room.putArray("users");
        c.ids("users").forEach(users::add);
        ArrayNode groups = room.putArray("groups");
        c.ids("groups").forEach(groups::add);
        ringInvited(room, me);
        if ("public".equals(type)) {
            ObjectNode rooms = me.with("remote_expert_rooms");
            rooms.putObject("public").put("id", id).put("expires_at", expires).set("qrcode", qrcode(room));
        }
        return Call.model(view(room, me, null));
    }

    /**
     * Calls each invited user and the users of each invited group: a notification that the owner
     * calls them, which the app rings and joins by the owner's name (%from%).
     */
    private void ringInvited(ObjectNode room, ObjectNode me) {
        Set<Long> invited = new LinkedHashSet<>();
        room.path("users").forEach(user -> invited.add(user.asLong()));
        for (ObjectNode user : store.all("users")) {
            List<Long> groups = store.groupsOf(user.path("id").asLong());
            for (JsonNode group : room.path("groups")) {
                if (groups.contains(group.asLong())) {
                    invited.add(user.path("id").asLong());
                }
            }
        }
        invited.remove(me.path("id").asLong());
        for (long user : invited) {
            ObjectNode n = NotificationHandlers.notify(store, user, me, "user.create_room", null, null);
            n.put("link", "view_user_remote_expert_private");
            n.with("body").with("params").put("%from%", me.path("username").asText());
            n.with("story").put("type", "room").put("action", "USER_CREATE_ROOM").put("object_type", "room")
                    .put("name", room.path("room").asText()).put("link", "view_user_remote_expert_private");
        }
    }

    private ObjectNode qrcode(ObjectNode room) {
        ObjectNode qrcode = Store.object();
        for (JsonNode language : store.settings.path("languages")) {
            qrcode.put(language.asText(), store.baseUrl + "/media/qrcode/" + room.path("id").asText() + ".png");
        }
        return qrcode;
    }

    private ObjectNode token(Call c) {
        ObjectNode room = c.has("id") ? store.findBy("rooms", "id", c.str("id")) : latestRoomOf(c.str("owner"), c.str("type"));
        if (room != null && c.has("owner")) {
            ObjectNode owner = store.user(room.path("owner_id").asLong());
            if (owner == null || !owner.path("username").asText().equalsIgnoreCase(c.str("owner"))) {
                room = null;
            }
        }
        if (room == null) {
            throw new Call.ApiError(113, "Room doesn't exist");
        }
        if (room.path("expires_at").asLong() < System.currentTimeMillis() / 1000) {
            throw new Call.ApiError(114, "Room expired");
        }
        if (!"public".equals(room.path("type").asText())) {
            long me = c.myId();
            List<Long> groups = store.groupsOf(me);
            boolean invited = room.path("owner_id").asLong() == me || HowToHandlers.contains(room.path("users"), me);
            for (JsonNode group : room.path("groups")) {
                invited |= groups.contains(group.asLong());
            }
            if (!invited) {
                throw Call.denied();
            }
        }
        if (c.user == null && !c.has("username")) {
            throw new Call.ApiError(38, "Empty Username");
        }
        return Call.model(view(room, c.user, c.str("username")));
    }

    /** An accepted call names only the caller: the caller's latest room of that type. */
    private ObjectNode latestRoomOf(String owner, String type) {
        ObjectNode ownerUser = store.findBy("users", "username", owner);
        ObjectNode latest = null;
        for (ObjectNode room : store.all("rooms")) {
            if (ownerUser != null && room.path("owner_id").asLong() == ownerUser.path("id").asLong()
                    && (type == null || type.equals(room.path("type").asText()))) {
                latest = room;
            }
        }
        return latest;
    }

    private ObjectNode view(ObjectNode room, ObjectNode user, String guestName) {
        String name = user != null ? (user.path("firstname").asText() + " " + user.path("lastname").asText()).trim() : guestName;
        ObjectNode out = Store.object();
        out.put("id", room.path("id").asText());
        out.put("room", room.path("room").asText());
        out.put("type", room.path("type").asText());
        out.put("expires_at", room.path("expires_at").asLong());
        out.put("token", sign(room, name, user != null && room.path("owner_id").asLong() == user.path("id").asLong()));
        out.set("qrcode", qrcode(room));
        out.set("users", room.path("users"));
        out.set("groups", room.path("groups"));
        return out;
    }

    private String sign(ObjectNode room, String name, boolean moderator) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        ObjectNode payload = Store.object();
        payload.put("room", room.path("room").asText());
        payload.put("exp", room.path("expires_at").asLong());
        payload.put("moderator", moderator);
        payload.putObject("context").putObject("user").put("name", name);
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(store.settings.path("call_server_secret").asText("stand-in").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
