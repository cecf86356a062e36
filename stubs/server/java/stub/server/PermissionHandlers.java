/*
 * Stand-in for the app's backend server, which can't be had here.
 * PermissionHandlers: sharing a how-to with a user, a group or an IP address, with the update,
 * verifier and validator rights the how-to rules read (permissions/find, set, delete).
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionHandlers {

    private final Store store;
    private final HowToHandlers howtos;

    PermissionHandlers(Store store) {
        this.store = store;
        this.howtos = new HowToHandlers(store);
    }

    void register(Map<String, Call.Route> routes) {
        routes.put("permissions/find", this::find);
        routes.put("permissions/set", this::set);
        routes.put("permissions/delete", this::delete);
    }

    private ObjectNode view(ObjectNode permission, long userId) {
        ObjectNode out = permission.deepCopy();
        long value = permission.path("value").asLong();
        switch (permission.path("type").asText()) {
            case "USER":
                out.set("value", store.publicUser(store.user(value)));
                break;
            case "GROUP":
                out.set("value", UserHandlers.groupView(store, store.find("groups", value), userId));
                break;
            default:
                break;
        }
        return out;
    }

    private ObjectNode editableHowto(Call c, Long howtoId) {
        ObjectNode h = howtos.howto(howtoId == null ? 0 : howtoId);
        if (!howtos.canEdit(h, c.me())) {
            throw Call.denied();
        }
        return h;
    }

    private ObjectNode find(Call c) {
        Long howtoId = c.lng("diapo_id");
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode p : store.all("permissions")) {
            if (howtoId == null || p.path("diapo_id").asLong() == howtoId) {
                ObjectNode h = store.find("howtos", p.path("diapo_id").asLong());
                if (h != null && howtos.canSee(h, c.user)) {
                    result.add(view(p, c.user == null ? 0 : c.myId()));
                }
            }
        }
        return c.collection(result);
    }

    private ObjectNode set(Call c) {
        ObjectNode me = c.me();
        ObjectNode h = editableHowto(c, c.lng("diapo_id"));
        String type = c.str("type");
        JsonNode valueNode = c.node("value");
        String value;
        if ("USER".equals(type) || "GROUP".equals(type)) {
            long id = valueNode == null ? 0 : valueNode.isObject() ? valueNode.path("id").asLong() : valueNode.asLong();
            if ("USER".equals(type) ? store.user(id) == null : store.find("groups", id) == null) {
                throw new Call.ApiError("USER".equals(type) ? 11 : 63, type + " doesn't exists");
            }
            value = String.valueOf(id);
        } else if ("IP".equals(type)) {
            value = valueNode == null ? null : valueNode.asText();
            if (value == null || !value.matches("[0-9a-fA-F.:/*]+")) {
                throw new Call.ApiError(61, "Wrong DATATYPE");
            }
        } else {
            throw new Call.ApiError(61, "Wrong DATATYPE");
        }
        if (c.lng("id") != null) {
            // The app signs an edited share; a new one it sends without a reason or a password.
            c.checkSignature();
        }
        ObjectNode permission = c.lng("id") == null ? null : store.find("permissions", c.lng("id"));
        for (ObjectNode p : store.all("permissions")) {
            if (permission == null && p.path("diapo_id").asLong() == h.path("id").asLong()
                    && type.equals(p.path("type").asText()) && value.equals(p.path("value").asText())) {
                permission = p;
            }
        }
        boolean created = permission == null;
        if (created) {
            permission = store.list("permissions").addObject();
            permission.put("id", store.nextId("permission"));
        }
        permission.put("diapo_id", h.path("id").asLong());
        permission.put("type", type);
        if ("IP".equals(type)) {
            permission.put("value", value);
        } else {
            permission.put("value", Long.parseLong(value));
        }
        for (String right : new String[]{"update", "verifier", "validator"}) {
            permission.put(right, c.bool(right));
        }
        if (created && "USER".equals(type) && Long.parseLong(value) != c.myId()) {
            NotificationHandlers.notify(store, Long.parseLong(value), me, "howto.shared", h, null);
        }
        List<JsonNode> result = new ArrayList<>();
        result.add(view(permission, c.myId()));
        return Store.collection(result, 1, 0);
    }

    private ObjectNode delete(Call c) {
        ObjectNode permission = store.find("permissions", c.required("id"));
        if (permission == null) {
            throw new Call.ApiError(2, "Unknown permission");
        }
        editableHowto(c, permission.path("diapo_id").asLong());
        c.checkSignature();
        store.remove("permissions", permission.path("id").asLong());
        return Call.model(Store.object().put("id", permission.path("id").asLong()));
    }
}
