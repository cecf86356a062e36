/*
 * Stand-in for the app's backend server, which can't be had here.
 * NotificationHandlers: comments on how-tos and steps (comment/find, comment/create), the users'
 * notifications that comments, shares, publication steps and private rooms create (notification/find,
 * read, hide) and the push registration of devices (notification/register; no push service is reached).
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationHandlers {

    private static final String[] COMMENT_FIELDS = {"text", "anomaly", "diapo_id", "embed_id", "page_ref", "parent_id",
            "manufacturing_order_id", "manufacturing_order_revision_id", "manufacturing_order_cycle_group_id",
            "workflow_session_id", "workflow_session_cycle_id"};

    private final Store store;
    private final HowToHandlers howtos;

    NotificationHandlers(Store store) {
        this.store = store;
        this.howtos = new HowToHandlers(store);
    }

    void register(Map<String, Call.Route> routes) {
        routes.put("comment/find", this::findComments);
        routes.put("comment/create", this::createComment);
        routes.put("notification/find", this::find);
        routes.put("notification/read", c -> flag(c, "read"));
        routes.put("notification/hide", c -> flag(c, "hidden"));
        routes.put("notification/register", this::register);
    }

    /** Adds a notification for a user about an action of another user on a how-to; returns it. */
    static ObjectNode notify(Store store, long toUserId, ObjectNode from, String key, ObjectNode howto, String subObject) {
        ObjectNode n = store.list("notifications").addObject();
        long id = store.nextId("notification");
        String name = howto == null ? "" : HowToHandlers.latest(howto).path("content").path("name").elements().hasNext()
                ? HowToHandlers.latest(howto).path("content").path("name").elements().next().asText() : "";
        n.put("id", id);
        n.put("user_id", toUserId);
        n.put("read", false);
        n.put("hidden", false);
        // The link names the app's route for the notification (view_howto, edit_howto, ...).
        n.put("link", howto == null ? null : link(key));
        ObjectNode body = n.putObject("body");
        // The app resolves the key, without its % signs, as a string resource name.
        body.put("key", "notification_" + key.replace('.', '_'));
        // No "offline" state: 0 would tell the app to delete its offline copy of the how-to.
        ObjectNode params = body.putObject("params");
        params.put("%from%", (from.path("firstname").asText() + " " + from.path("lastname").asText()).trim());
        params.put("%object%", name);
        params.put("%to_object%", "");
        params.put("%sub_object%", subObject == null ? "" : subObject);
        // %time% (a delay in seconds for the app's plural keys) is not sent: no such key here.
        ObjectNode story = n.putObject("story");
        story.put("id", id);
        story.put("type", "howto");
        story.put("action", key);
        story.put("name", name);
        story.put("object_id", howto == null ? 0 : howto.path("id").asLong());
        story.put("object_type", "howto");
        story.put("link", n.path("link").asText(null));
        story.put("from_user_id", from.path("id").asLong());
        story.put("created_at", Store.now());
        story.put("created_at_timestamp", System.currentTimeMillis() / 1000);
        return n;
    }

    /** The app's route for a notification key: how-tos sent back or on to a step open in the editor. */
    private static String link(String key) {
        switch (key) {
            case "howto.draft":
                return "edit_howto";
            case "howto.reviewed":
                return "verify_howto";
            case "howto.verified":
                return "publish_howto";
            default:
                return "view_howto";
        }
    }

    // ---- comments -----------------------------------------------------------------------------

    private ObjectNode createComment(Call c) {
        ObjectNode me = c.me();
        ObjectNode h = howtos.howto(c.required("howto_id"));
        if (!howtos.canSee(h, me)) {
            throw Call.denied();
        }
        if (!c.has("text")) {
            throw new Call.ApiError(42, "Empty comment");
        }
        ObjectNode rev = howtos.current(h, me);
        ObjectNode comment = store.list("comments").addObject();
        comment.put("id", store.nextId("comment"));
        comment.put("howto_id", h.path("id").asLong());
        for (String field : COMMENT_FIELDS) {
            if (c.params.hasNonNull(field)) {
                comment.set(field, c.node(field));
            }
        }
        ObjectNode parent = c.lng("parent_id") == null ? null : store.find("comments", c.lng("parent_id"));
        comment.put("level", parent == null ? 0 : parent.path("level").asInt() + 1);
        comment.put("publication_status", c.has("status") ? c.str("status") : rev.path("publication_status").asText());
        comment.put("revision", rev.path("revision").asText());
        comment.put("revision_id", rev.path("revision_id").asLong());
        comment.put("user_id", c.myId());
        comment.put("created_at", Store.now());
        long author = h.path("author_id").asLong();
        if (author != c.myId()) {
            notify(store, author, me, c.bool("anomaly") ? "comment.anomaly" : "comment", h, c.str("text"));
        }
        List<JsonNode> result = new ArrayList<>();
        result.add(commentView(comment));
        return Store.collection(result, 1, 0);
    }

    private ObjectNode findComments(Call c) {
        List<Long> ids = c.ids("id");
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode comment : store.all("comments")) {
            ObjectNode h = store.find("howtos", comment.path("howto_id").asLong());
            if (h == null || !howtos.canSee(h, c.user) || !ids.isEmpty() && !ids.contains(comment.path("id").asLong())
                    || c.lng("howto_id") != null && comment.path("howto_id").asLong() != c.lng("howto_id")
                    || c.lng("diapo_id") != null && comment.path("diapo_id").asLong() != c.lng("diapo_id")
                    || c.has("anomaly") && comment.path("anomaly").asBoolean() != c.bool("anomaly")
                    || c.has("publication_status") && !c.strings("publication_status").contains(comment.path("publication_status").asText())) {
                continue;
            }
            result.add(commentView(comment));
        }
        result.sort((a, b) -> Long.compare(b.path("id").asLong(), a.path("id").asLong()));
        return c.collection(result);
    }

    private ObjectNode commentView(ObjectNode comment) {
        ObjectNode out = comment.deepCopy();
        out.set("user", store.publicUser(store.user(comment.path("user_id").asLong())));
        ObjectNode h = store.find("howtos", comment.path("howto_id").asLong());
        ObjectNode howto = out.putObject("howto").put("id", comment.path("howto_id").asLong());
        if (h != null) {
            ObjectNode rev = HowToHandlers.revisionById(h, comment.path("revision_id").asLong());
            howto.put("slug", h.path("slug").asText());
            howto.set("name", (rev == null ? HowToHandlers.latest(h) : rev).path("content").path("name"));
            howto.put("publication_status", comment.path("publication_status").asText());
            howto.put("revision", comment.path("revision").asText());
        }
        out.put("created_at_timestamp", Store.seconds(comment.path("created_at").asText()));
        return out;
    }

    // ---- notifications ------------------------------------------------------------------------

    private ObjectNode find(Call c) {
        long me = c.myId();
        List<ObjectNode> result = new ArrayList<>();
        List<Long> ids = c.ids("id");
        for (ObjectNode n : store.all("notifications")) {
            if (n.path("user_id").asLong() == me && !n.path("hidden").asBoolean()
                    && (ids.isEmpty() || ids.contains(n.path("id").asLong()))
                    && (!"unread".equals(c.str("filter")) || !n.path("read").asBoolean())) {
                result.add(view(n));
            }
        }
        result.sort((a, b) -> Long.compare(b.path("id").asLong(), a.path("id").asLong()));
        return c.collection(result);
    }

    private ObjectNode view(ObjectNode n) {
        ObjectNode out = n.deepCopy();
        ObjectNode story = (ObjectNode) out.get("story");
        if (story != null) {
            story.set("user", store.publicUser(store.user(story.path("from_user_id").asLong())));
        }
        return out;
    }

    private ObjectNode flag(Call c, String field) {
        long me = c.myId();
        List<Long> ids = c.ids("id");
        if (ids.isEmpty()) {
            throw new Call.ApiError(55, "Empty Notification ID");
        }
        List<JsonNode> changed = new ArrayList<>();
        if (ids.size() == 1 && ids.get(0) == -1) {
            // id -1: all of the user's notifications
            ids = new ArrayList<>();
            for (ObjectNode n : store.all("notifications")) {
                if (n.path("user_id").asLong() == me) {
                    ids.add(n.path("id").asLong());
                }
            }
        }
        for (Long id : ids) {
            ObjectNode n = store.find("notifications", id);
            if (n == null || n.path("user_id").asLong() != me) {
                throw new Call.ApiError(56, "Wrong Notification ID");
            }
            n.put(field, true);
            changed.add(view(n));
        }
        return Store.collection(changed, 1, 0);
    }

    private ObjectNode register(Call c) {
        ObjectNode me = c.me();
        if (c.has("register_id")) {
            boolean known = false;
            for (JsonNode device : me.withArray("devices")) {
                known |= device.path("register_id").asText().equals(c.str("register_id"));
            }
            if (!known) {
                me.withArray("devices").addObject().put("register_id", c.str("register_id"))
                        .put("service", c.lng("service") == null ? 0 : c.lng("service")).put("created_at", Store.now());
            }
        }
        ObjectNode out = Store.object();
        out.set("data", me.withArray("devices"));
        return Call.model(out);
    }
}
