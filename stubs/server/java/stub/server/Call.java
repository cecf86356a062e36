/*
 * Stand-in for the app's backend server, which can't be had here.
 * Call: one API request as the handlers see it (its body parameters, uploaded file, the calling
 * user and session), with the parameter readers and the error type that becomes an error envelope.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Call {

    /** A handler for one request=service/method pair. */
    public interface Route {
        ObjectNode handle(Call call) throws Exception;
    }

    /** Ends a request with an error envelope carrying the code and message. */
    public static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static ApiError denied() {
        return new ApiError(43, "Wrong Permission");
    }

    final String request;
    final ObjectNode params;
    final Store store;
    ObjectNode user;
    Store.Session session;
    byte[] file;
    String fileName;
    String fileType;

    Call(String request, ObjectNode params, Store store) {
        this.request = request;
        this.params = params;
        this.store = store;
    }

    boolean has(String key) {
        return params.hasNonNull(key) && !params.get(key).asText().isEmpty() || params.path(key).isContainerNode();
    }

    JsonNode node(String key) {
        return params.get(key);
    }

    String str(String key) {
        JsonNode node = params.get(key);
        return node == null || node.isNull() ? null : node.isValueNode() ? node.asText() : node.toString();
    }

    Long lng(String key) {
        String value = str(key);
        try {
            return value == null || value.isEmpty() ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    boolean bool(String key) {
        String value = str(key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** Ids sent as a number, a comma-joined string ("4,7") or a JSON array. */
    List<Long> ids(String key) {
        List<Long> ids = new ArrayList<>();
        JsonNode node = params.get(key);
        if (node == null || node.isNull()) {
            return ids;
        }
        if (node.isArray()) {
            node.forEach(n -> addId(ids, n.isObject() ? n.path("id").asText() : n.asText()));
        } else {
            for (String part : node.asText().replace("[", "").replace("]", "").split(",")) {
                addId(ids, part);
            }
        }
        return ids;
    }

    private static void addId(List<Long> ids, String value) {
        try {
            ids.add(Long.valueOf(value.trim()));
        } catch (NumberFormatException ignored) {
            // not an id
        }
    }

    /** Strings sent as a single value, a comma-joined string or a JSON array. */
    List<String> strings(String key) {
        List<String> values = new ArrayList<>();
        JsonNode node = params.get(key);
        if (node == null || node.isNull()) {
            return values;
        }
        if (node.isArray()) {
            node.forEach(n -> values.add(n.asText()));
        } else if (!node.asText().isEmpty()) {
            for (String part : node.asText().split(",")) {
                values.add(part.trim());
            }
        }
        return values;
    }

    int page() {
        Long page = lng("page");
        return page == null ? 1 : page.intValue();
    }

    int limit() {
        Long limit = lng("limit");
        return limit == null ? 12 : limit.intValue();
    }

    /** The logged-in user; error 9 when the request has no session. */
    ObjectNode me() {
        if (user == null) {
            throw new ApiError(9, "User must be logged on");
        }
        return user;
    }

    long myId() {
        return me().path("id").asLong();
    }

    boolean isAdmin() {
        return user != null && user.path("admin").asBoolean();
    }

    Long required(String key) {
        Long value = lng(key);
        if (value == null) {
            throw new ApiError(2, "Missing parameter " + key);
        }
        return value;
    }

    /** A model answer: the fields at the top level beside the status. */
    static ObjectNode model(ObjectNode fields) {
        ObjectNode out = fields == null ? Store.object() : fields.deepCopy();
        out.put("status", "success");
        return out;
    }

    ObjectNode collection(List<? extends JsonNode> items) {
        return Store.collection(items, page(), limit());
    }

    /**
     * The signing checks (FDA) on actions that need them: the reason when the config asks for
     * one (error 86), the secondary password (simple PIN or token pad answer) when sent or asked
     * for (error 87 wrong, 110 pad expired).
     */
    void checkSignature() {
        if (store.configFlag("fda-reason") && !has("fda-reason")) {
            throw new ApiError(86, "Empty Reason Error");
        }
        JsonNode password = params.get("fda-secondary-password");
        if (password == null || password.isNull()) {
            if (store.configFlag("fda-secondary-password")) {
                throw new ApiError(87, "Wrong Secondary Password");
            }
            return;
        }
        checkSecondaryPassword(password);
    }

    void checkSecondaryPassword(JsonNode password) {
        ObjectNode me = me();
        String pin;
        if (password.isObject() && password.hasNonNull("token")) {
            pin = padDigits(store.tokenPads.remove(password.get("token").asText()), password.path("password"));
        } else if (password.isObject()) {
            pin = password.path("simple_password").asText(null);
        } else if (password.isArray()) {
            pin = padDigits(latestPad(), password);
        } else {
            pin = password.asText();
        }
        String stored = me.path("secondary_password_hash").asText(null);
        // A PIN set from the app is stored as the SHA-1 hex it sends.
        if (!Store.checkPassword(stored, pin) && (pin == null || !Store.checkPassword(stored, Store.sha1(pin)))) {
            throw new ApiError(87, "Wrong Secondary Password");
        }
    }

    /** The user's token pad generated last, taken out of the store (a pad answers once). */
    private Store.Grant latestPad() {
        Map.Entry<String, Store.Grant> latest = null;
        for (Map.Entry<String, Store.Grant> pad : store.tokenPads.entrySet()) {
            if (pad.getValue().userId == myId() && (latest == null || pad.getValue().expiresAt > latest.getValue().expiresAt)) {
                latest = pad;
            }
        }
        return latest == null ? null : store.tokenPads.remove(latest.getKey());
    }

    /** The digits a token pad answer stands for: each entry is a position in the pad's layout. */
    private String padDigits(Store.Grant pad, JsonNode positions) {
        if (pad == null || pad.userId != myId() || pad.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(110, "Token Pad has expired");
        }
        StringBuilder digits = new StringBuilder();
        for (JsonNode position : positions) {
            int index = position.asInt(-1);
            if (index < 0 || index >= pad.layout.size()) {
                throw new ApiError(87, "Wrong Secondary Password");
            }
            digits.append(pad.layout.get(index));
        }
        return digits.toString();
    }
}
