/*
 * Stand-in for the app's backend server, which can't be had here.
 * Store: the data the stand-in holds and works on (loaded from seed.json and settings.json at
 * start, kept in memory, uploaded media on disk in a work directory), with the shared helpers
 * (ids, dates, password hashes, sessions, tokens, paging, URLs) the service handlers use.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Store {

    /** A user session: session id, refresh token, expiry (epoch ms) and whether it was renewed. */
    public static class Session {
        long userId;
        String sessionId;
        String refreshToken;
        long expiresAt;
        boolean renewed;
    }

    /** A short-lived secret (app token, token pad, login QR code) bound to a user and an expiry. */
    public static class Grant {
        long userId;
        long expiresAt;
        List<Integer> layout;
        String refreshToken;
    }

    static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    final ObjectNode settings;
    final ObjectNode db;
    final Path mediaDir;
    String baseUrl = "http://localhost:8089";

    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Grant> appTokens = new HashMap<>();
    final Map<String, Grant> appRefreshTokens = new HashMap<>();
    final Map<String, Grant> tokenPads = new HashMap<>();
    final Map<String, Grant> loginQrCodes = new HashMap<>();
    /** SAML responses the stand-in identity provider issued and that were not used yet. */
    final java.util.Set<String> samlResponses = new java.util.HashSet<>();
    /** Statistics per how-to and account-wide view count checked against the view quota. */
    long accountViews;

    public Store(File dataDir) throws IOException {
        settings = (ObjectNode) JSON.readTree(new File(dataDir, "settings.json"));
        db = (ObjectNode) JSON.readTree(new File(dataDir, "seed.json"));
        mediaDir = Files.createTempDirectory("stub-server-media");
    }

    // ---- ids, dates, randomness -------------------------------------------------------------

    synchronized long nextId(String kind) {
        ObjectNode seq = db.with("sequences");
        long next = seq.path(kind).asLong(1000) + 1;
        seq.put(kind, next);
        return next;
    }

    static ObjectNode object() {
        return JSON.createObjectNode();
    }

    static String token() {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String date(long millis) {
        return format().format(new Date(millis));
    }

    static String now() {
        return date(System.currentTimeMillis());
    }

    /** Seconds since the epoch of a stored "yyyy-MM-dd HH:mm:ss" UTC date, 0 when missing. */
    static long seconds(String date) {
        if (date == null || date.isEmpty()) {
            return 0;
        }
        try {
            return format().parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    static String sha256(String value) {
        return digest("SHA-256", value);
    }

    /** The form in which the app sends a password typed for a "password" login. */
    static String sha1(String value) {
        return digest("SHA-1", value);
    }

    private static String digest(String algorithm, String value) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte b : digest) {
                s.append(String.format("%02x", b));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Salted hash as stored in seed.json: "salt$sha256(salt + password)". Login passwords are
     * stored in the form the app sends them, the SHA-1 hex of what the user typed.
     */
    static String hashPassword(String password) {
        String salt = token().substring(0, 16);
        return salt + "$" + sha256(salt + password);
    }

    static boolean checkPassword(String stored, String password) {
        if (stored == null || password == null || !stored.contains("$")) {
            return false;
        }
        String salt = stored.substring(0, stored.indexOf('$'));
        return stored.equals(salt + "$" + sha256(salt + password));
    }

    // ---- collections --------------------------------------------------------------------------

    ArrayNode list(String name) {
        return db.withArray(name);
    }

    ObjectNode find(String list, long id) {
        for (JsonNode node : list(list)) {
            if (node.path("id").asLong() == id) {
                return (ObjectNode) node;
            }
        }
        return null;
    }

    ObjectNode findBy(String list, String key, String value) {
        for (JsonNode node : list(list)) {
            if (value != null && value.equalsIgnoreCase(node.path(key).asText(null))) {
                return (ObjectNode) node;
            }
        }
        return null;
    }

    List<ObjectNode> all(String list) {
        List<ObjectNode> result = new ArrayList<>();
        list(list).forEach(n -> result.add((ObjectNode) n));
        return result;
    }

    void remove(String list, long id) {
        ArrayNode array = list(list);
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).path("id").asLong() == id) {
                array.remove(i);
                return;
            }
        }
    }

    // ---- settings -----------------------------------------------------------------------------

    long setting(String key, long fallback) {
        return settings.path(key).asLong(fallback);
    }

    String config(String key) {
        return settings.path("config").path(key).asText(null);
    }

    boolean configFlag(String key) {
        return "true".equalsIgnoreCase(config(key)) || "1".equals(config(key));
    }

    // ---- users and sessions -------------------------------------------------------------------

    ObjectNode user(long id) {
        return find("users", id);
    }

    Session openSession(ObjectNode user) {
        Session session = new Session();
        session.userId = user.path("id").asLong();
        session.sessionId = token();
        session.refreshToken = token();
        session.expiresAt = System.currentTimeMillis() + setting("session_lifetime", 3600) * 1000;
        sessions.put(session.sessionId, session);
        user.put("last_login", now());
        return session;
    }

    Session sessionByRefreshToken(String refreshToken) {
        for (Session session : sessions.values()) {
            if (session.refreshToken.equals(refreshToken)) {
                return session;
            }
        }
        return null;
    }

    List<Long> groupsOf(long userId) {
        List<Long> ids = new ArrayList<>();
        for (ObjectNode group : all("groups")) {
            for (JsonNode member : group.path("members")) {
                if (member.path("user_id").asLong() == userId) {
                    ids.add(group.path("id").asLong());
                }
            }
        }
        return ids;
    }

    /** The membership entry of a user in a group, or null. */
    JsonNode membership(long groupId, long userId) {
        ObjectNode group = find("groups", groupId);
        if (group != null) {
            for (JsonNode member : group.path("members")) {
                if (member.path("user_id").asLong() == userId) {
                    return member;
                }
            }
        }
        return null;
    }

    static final String[] USER_FIELDS = {"id", "username", "firstname", "lastname", "avatar", "lang", "email_address",
            "company", "job", "website", "country", "zip", "address", "city", "gender", "birthday", "created_at",
            "updated_at", "last_login", "is_active", "creator", "admin", "super_admin", "is_remote_expert", "operator",
            "timezone_has_changed", "newsletter", "partner", "group_admin", "group_create", "timezone_id",
            "timezone_name", "events", "follow", "follower", "facebook_notification_method"};

    /** The user as other users see it. */
    ObjectNode publicUser(ObjectNode user) {
        ObjectNode out = JSON.createObjectNode();
        if (user == null) {
            return null;
        }
        for (String field : USER_FIELDS) {
            if (user.has(field)) {
                out.set(field, user.get(field));
            }
        }
        out.put("has_secondary_password", user.hasNonNull("secondary_password_hash"));
        String signature = user.path("signature").asText(null);
        if (signature != null && signature.startsWith("image://")) {
            signature = mediaUrl(signature.substring("image://".length()));
        }
        out.put("signature", signature);
        String avatar = user.path("avatar").asText(null);
        if (avatar != null && avatar.startsWith("image://")) {
            out.put("avatar", mediaUrl(avatar.substring("image://".length())));
        }
        out.putObject("url").put(user.path("lang").asText("en"), baseUrl + "/user/" + user.path("username").asText());
        ObjectNode rooms = (ObjectNode) user.get("remote_expert_rooms");
        out.put("remote_expert_rooms", rooms == null ? null : rooms.toString());
        return out;
    }

    /** The user with the session fields, as user/connect, user/renew and user/get answer it. */
    ObjectNode sessionUser(ObjectNode user, Session session) {
        ObjectNode out = publicUser(user);
        out.put("session_id", session.sessionId);
        out.put("refresh_token", session.refreshToken);
        out.put("expires_in", Math.max(0, (session.expiresAt - System.currentTimeMillis()) / 1000));
        return out;
    }

    // ---- media --------------------------------------------------------------------------------

    String mediaUrl(String mediaId) {
        if (mediaId.matches("\\d+")) {
            // An uploaded media as the app names it (image://<number>).
            mediaId = "m" + mediaId;
        }
        ObjectNode media = findBy("media", "id", mediaId);
        if (media == null) {
            return null;
        }
        return baseUrl + "/media/" + mediaId + "/" + media.path("file").asText();
    }

    Path mediaFile(String mediaId, String name) {
        return mediaDir.resolve(mediaId).resolve(name);
    }

    // ---- paging -------------------------------------------------------------------------------

    /** Builds a collection answer: page <= 1 is the first page, limit 0 is everything. */
    static ObjectNode collection(List<? extends JsonNode> items, int page, int limit) {
        ObjectNode out = object();
        out.put("status", "success");
        out.put("nb_results", items.size());
        ArrayNode result = out.putArray("result");
        int from = limit <= 0 ? 0 : Math.max(0, page - 1) * limit;
        int to = limit <= 0 ? items.size() : Math.min(items.size(), from + limit);
        for (int i = from; i < to; i++) {
            result.add(items.get(i));
        }
        out.putArray("deleted");
        return out;
    }
}
