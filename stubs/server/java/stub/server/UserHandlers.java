/*
 * Stand-in for the app's backend server, which can't be had here.
 * UserHandlers: app token (app/connect, app/renew), server/setup and server/support, user
 * accounts and sessions (connect by password, LDAP, login QR code, SAML or Google; renew, get,
 * set, find, disconnect, secondary PIN, time zone, login QR codes), groups, time zones and token
 * pads. LDAP, SAML and Google sign-in check against the users held here: no directory, identity
 * provider or Google service is reached. For SAML it also plays the identity provider: its login
 * page (GET /saml/login) takes a user's name and password (POST) and hands a SAML response it
 * issued to the app's page script interface (PicomtoAndroidApp.onReceiveConnection); user/connect
 * type saml takes each issued response once.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserHandlers {

    private static final String[] EDITABLE_USER_FIELDS = {"firstname", "lastname", "avatar", "lang", "email_address",
            "company", "job", "website", "country", "zip", "address", "city", "gender", "birthday", "newsletter",
            "signature"};

    private final Store store;

    UserHandlers(Store store) {
        this.store = store;
    }

    void register(Map<String, Call.Route> routes) {
        routes.put("app/connect", this::appConnect);
        routes.put("app/renew", this::appRenew);
        routes.put("server/setup", this::setup);
        routes.put("server/support", this::support);
        routes.put("user/connect", this::connect);
        routes.put("user/renew", this::renew);
        routes.put("user/disconnect", this::disconnect);
        routes.put("user/get", this::get);
        routes.put("user/set", this::set);
        routes.put("user/find", this::find);
        routes.put("user/qrcode", this::qrcode);
        routes.put("user/checkSecondaryPassword", this::checkSecondaryPassword);
        routes.put("user/changeSecondaryPassword", this::changeSecondaryPassword);
        routes.put("user/setTimezone", this::setTimezone);
        routes.put("group/find", this::groupFind);
        routes.put("timezone/findAll", this::timezones);
        routes.put("tokenPad/generate", this::tokenPad);
    }

    // ---- app token ----------------------------------------------------------------------------

    private ObjectNode appConnect(Call c) {
        if (!"authorization_code".equals(c.str("grant_type"))) {
            throw new Call.ApiError(2, "Wrong grant type");
        }
        if (!c.has("client_id")) {
            throw new Call.ApiError(32, "Empty Client ID");
        }
        return issueAppToken(c.str("code"));
    }

    private ObjectNode appRenew(Call c) {
        Store.Grant old = c.str("refresh_token") == null ? null : store.appRefreshTokens.remove(c.str("refresh_token"));
        if (old == null) {
            throw new Call.ApiError(36, "Wrong Security Token");
        }
        store.appTokens.values().removeIf(g -> g == old);
        return issueAppToken(c.str("code"));
    }

    private ObjectNode issueAppToken(String app) {
        Store.Grant grant = new Store.Grant();
        long lifetime = store.setting("app_token_lifetime", 3600);
        grant.expiresAt = System.currentTimeMillis() + lifetime * 1000;
        grant.refreshToken = Store.token();
        String accessToken = Store.token();
        store.appTokens.put(accessToken, grant);
        store.appRefreshTokens.put(grant.refreshToken, grant);
        ObjectNode out = Store.object();
        out.put("access_token", accessToken);
        out.put("refresh_token", grant.refreshToken);
        out.put("expires_in", lifetime);
        out.put("app", app);
        return Call.model(out);
    }

    // ---- server -------------------------------------------------------------------------------

    private ObjectNode setup(Call c) {
        ObjectNode out = Store.object();
        ObjectNode config = out.putObject("config");
        store.settings.path("config").fields().forEachRemaining(e ->
                config.put(e.getKey(), e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString()));
        for (String name : new String[]{"categories", "completions", "documenttypes", "difficulties", "visibilities"}) {
            List<JsonNode> items = new ArrayList<>();
            store.settings.path(name).forEach(items::add);
            out.set(name, Store.collection(items, 1, 0));
        }
        List<JsonNode> languages = new ArrayList<>();
        store.settings.path("languages").forEach(languages::add);
        out.set("languages", Store.collection(languages, 1, 0));
        out.set("mobile", store.settings.path("mobile"));
        out.put("metadata_version", store.setting("metadata_version", 1));
        out.put("device_token", c.str("device") == null ? null : Store.sha256(c.str("device")));
        return Call.model(out);
    }

    private ObjectNode support(Call c) {
        ObjectNode out = Store.object();
        ObjectNode header = out.putObject("header");
        header.setAll((ObjectNode) store.settings.path("support").path("header"));
        // The knowledge base lets in whoever brings this key for a signed-in session.
        if (c.session != null) {
            header.put("picomto-security-key", Store.sha256(c.session.sessionId + store.settings.path("call_server_secret").asText()));
        }
        return Call.model(out);
    }

    // ---- sessions -----------------------------------------------------------------------------

    private ObjectNode connect(Call c) {
        String type = c.str("type");
        if (type == null) {
            throw new Call.ApiError(4, "Empty connection type");
        }
        ObjectNode user;
        switch (type) {
            case "password":
            case "ldap":
                if ("ldap".equals(type) && !store.configFlag("ldap")) {
                    throw new Call.ApiError(5, "Wrong connection type");
                }
                // The app sends the SHA-1 hex of the typed password, LDAP logins the typed text.
                String password = c.str("password");
                user = byPassword(c.str("username"), "ldap".equals(type) && password != null ? Store.sha1(password) : password);
                break;
            case "qrcode":
                Store.Grant grant = c.str("qrcode_token") == null ? null : store.loginQrCodes.remove(c.str("qrcode_token"));
                if (grant == null || grant.expiresAt < System.currentTimeMillis()) {
                    throw new Call.ApiError(8, "The QR code is invalid or has expired.");
                }
                user = store.user(grant.userId);
                break;
            case "saml":
                if (!store.configFlag("saml")) {
                    throw new Call.ApiError(5, "Wrong connection type");
                }
                user = bySaml(c.str("samlresponse"));
                break;
            case "google":
                user = store.findBy("users", "google_code", c.str("password"));
                if (user == null) {
                    throw new Call.ApiError(8, "The username and/or password is invalid.");
                }
                break;
            default:
                throw new Call.ApiError(5, "Wrong connection type");
        }
        if (!user.path("is_active").asBoolean()) {
            throw new Call.ApiError(52, "Unactive User Account");
        }
        if (c.node("user_agent") != null) {
            user.set("user_agent", c.node("user_agent"));
        }
        return Call.model(store.sessionUser(user, store.openSession(user)));
    }

    private ObjectNode byPassword(String username, String password) {
        if (username == null || username.isEmpty()) {
            throw new Call.ApiError(38, "Empty Username");
        }
        if (password == null || password.isEmpty()) {
            throw new Call.ApiError(7, "Empty Password");
        }
        ObjectNode user = store.findBy("users", "username", username);
        if (user == null) {
            user = store.findBy("users", "email_address", username);
        }
        if (user == null || !Store.checkPassword(user.path("password_hash").asText(null), password)) {
            throw new Call.ApiError(8, "The username and/or password is invalid.");
        }
        return user;
    }

    /** A SAML response (Base64 XML): the user is the one whose e-mail address is the NameID. */
    private ObjectNode bySaml(String samlResponse) {
        if (!store.samlResponses.remove(samlResponse)) {
            throw new Call.ApiError(8, "The username and/or password is invalid.");
        }
        String xml;
        try {
            xml = new String(Base64.getMimeDecoder().decode(samlResponse == null ? "" : samlResponse), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            xml = String.valueOf(samlResponse);
        }
        Matcher m = Pattern.compile("<(?:\\w+:)?NameID[^>]*>\\s*([^<\\s]+)\\s*<").matcher(xml);
        ObjectNode user = m.find() ? store.findBy("users", "email_address", m.group(1)) : null;
        if (user == null) {
            throw new Call.ApiError(8, "The username and/or password is invalid.");
        }
        return user;
    }

    /** The identity provider's login page: the form (GET), then the signed-in page that hands the SAML response to the app (POST). */
    StubServer.Reply samlLoginPage(String method, String query, byte[] body) throws java.io.IOException {
        String html;
        if ("POST".equals(method)) {
            Map<String, String> form = new java.util.HashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] nameValue = pair.split("=", 2);
                form.put(java.net.URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length > 1 ? java.net.URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
            ObjectNode user;
            try {
                user = byPassword(form.get("username"), Store.sha1(form.getOrDefault("password", "")));
            } catch (Call.ApiError e) {
                user = null;
            }
            if (user == null) {
                html = "<p>The username and/or password is invalid.</p>" + samlForm(query);
            } else {
                String response = Base64.getEncoder().encodeToString(("<samlp:Response><saml:Assertion><saml:Subject><saml:NameID>"
                        + user.path("email_address").asText() + "</saml:NameID></saml:Subject></saml:Assertion></samlp:Response>")
                        .getBytes(StandardCharsets.UTF_8));
                store.samlResponses.add(response);
                html = "<script>PicomtoAndroidApp.onReceiveConnection(\"" + response + "\");</script>";
            }
        } else {
            html = samlForm(query);
        }
        return new StubServer.Reply(200, "text/html; charset=utf-8",
                ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String samlForm(String query) {
        return "<form method=\"post\" action=\"/saml/login" + (query == null ? "" : "?" + query.replace("&", "&amp;")) + "\">"
                + "<input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form>";
    }

    private ObjectNode renew(Call c) {
        // A renewed session and its refresh token stay usable until that session would have ended:
        // the app renews again with the token it holds when it has not stored the renewed session.
        long now = System.currentTimeMillis();
        store.sessions.values().removeIf(session -> session.renewed && session.expiresAt < now);
        Store.Session old = c.str("refresh_token") == null ? null : store.sessionByRefreshToken(c.str("refresh_token"));
        if (old == null) {
            throw new Call.ApiError(10, "Wrong session ID");
        }
        old.renewed = true;
        ObjectNode user = store.user(old.userId);
        if (user == null || !user.path("is_active").asBoolean()) {
            throw new Call.ApiError(52, "Unactive User Account");
        }
        return Call.model(store.sessionUser(user, store.openSession(user)));
    }

    private ObjectNode disconnect(Call c) {
        c.me();
        store.sessions.remove(c.session.sessionId);
        return Store.collection(Collections.emptyList(), 1, 0);
    }

    private ObjectNode get(Call c) {
        ObjectNode user = c.lng("id") != null ? store.user(c.lng("id")) : store.findBy("users", "username", c.str("username"));
        if (user == null && c.lng("id") == null && c.str("username") == null && c.user != null) {
            user = c.user;
        }
        if (user == null) {
            throw new Call.ApiError(11, "User doesn't exists");
        }
        if (c.user != null && user == c.user) {
            return Call.model(store.sessionUser(user, c.session));
        }
        return Call.model(store.publicUser(user));
    }

    private ObjectNode set(Call c) {
        ObjectNode me = c.me();
        if (c.lng("id") != null && c.lng("id") != c.myId() && !c.isAdmin()) {
            throw Call.denied();
        }
        ObjectNode user = c.lng("id") != null ? store.user(c.lng("id")) : me;
        if (user == null) {
            throw new Call.ApiError(11, "User doesn't exists");
        }
        c.checkSignature();
        for (String field : EDITABLE_USER_FIELDS) {
            if (c.params.has(field) && !c.params.get(field).isNull()) {
                user.set(field, c.params.get(field));
            }
        }
        String password = c.str("password");
        if (password != null && !password.isEmpty()
                && !Store.checkPassword(user.path("password_hash").asText(null), password)) {
            user.put("password_hash", Store.hashPassword(password));
        }
        user.put("updated_at", Store.now());
        return Call.model(user == me ? store.sessionUser(me, c.session) : store.publicUser(user));
    }

    private ObjectNode find(Call c) {
        ObjectNode me = c.me();
        String query = c.str("query");
        List<Long> blacklist = c.ids("blacklist");
        List<Long> only = c.ids("id");
        List<Long> myGroups = store.groupsOf(c.myId());
        Long group = c.lng("group");
        List<JsonNode> result = new ArrayList<>();
        for (ObjectNode user : store.all("users")) {
            long id = user.path("id").asLong();
            if (!user.path("is_active").asBoolean() || blacklist.contains(id) || !only.isEmpty() && !only.contains(id)) {
                continue;
            }
            if (c.bool("licence_remote_only") && !user.path("is_remote_expert").asBoolean()) {
                continue;
            }
            if (c.bool("neighbour") && (id == c.myId() || Collections.disjoint(store.groupsOf(id), myGroups))) {
                continue;
            }
            if (group != null && store.membership(group, id) == null) {
                continue;
            }
            if (query != null && !query.isEmpty() && !"*".equals(query)) {
                String text = (user.path("username").asText() + " " + user.path("firstname").asText() + " "
                        + user.path("lastname").asText() + " " + user.path("email_address").asText()).toLowerCase();
                if (!text.contains(query.toLowerCase())) {
                    continue;
                }
            }
            result.add(store.publicUser(user));
        }
        return c.collection(result);
    }

    private ObjectNode qrcode(Call c) {
        c.me();
        Store.Grant grant = new Store.Grant();
        grant.userId = c.myId();
        long now = System.currentTimeMillis();
        grant.expiresAt = now + store.setting("login_qrcode_lifetime", 300) * 1000;
        String token = Store.token();
        store.loginQrCodes.put(token, grant);
        ObjectNode out = Store.object();
        out.put("path", store.baseUrl + "/media/qrcode/" + token + ".png");
        out.put("token", token);
        out.put("generated_at", now);
        return Call.model(out);
    }

    private ObjectNode checkSecondaryPassword(Call c) {
        ObjectNode me = c.me();
        JsonNode password = c.node("secondary-password");
        if (password == null || password.isNull()) {
            throw new Call.ApiError(87, "Wrong Secondary Password");
        }
        c.checkSecondaryPassword(password);
        return Call.model(store.sessionUser(me, c.session));
    }

    private ObjectNode changeSecondaryPassword(Call c) {
        ObjectNode me = c.me();
        String password = c.str("password");
        if (password == null || password.isEmpty()) {
            throw new Call.ApiError(7, "Empty Password");
        }
        if (!password.equals(c.str("password2"))) {
            throw new Call.ApiError(87, "Wrong Secondary Password");
        }
        // The app sends the SHA-1 hex of the 4 digits typed; 4 plain digits are taken as well.
        if (!password.matches("\\d{4}|[0-9a-f]{40}")) {
            throw new Call.ApiError(87, "The secondary password must be 4 digits");
        }
        me.put("secondary_password_hash", Store.hashPassword(password));
        me.put("updated_at", Store.now());
        return Call.model(store.sessionUser(me, c.session));
    }

    private ObjectNode setTimezone(Call c) {
        ObjectNode me = c.me();
        ObjectNode timezone = store.findBy("timezones", "id", c.str("timezone_id"));
        if (timezone == null) {
            throw new Call.ApiError(2, "Unknown time zone");
        }
        me.put("timezone_id", timezone.path("id").asText());
        me.put("timezone_name", timezone.path("time_zone_name").asText());
        me.put("timezone_has_changed", true);
        return Call.model(store.sessionUser(me, c.session));
    }

    // ---- groups, time zones, token pads -------------------------------------------------------

    private ObjectNode groupFind(Call c) {
        Long userId = c.lng("user_id");
        List<Long> only = c.ids("id");
        List<Long> mine = c.user == null ? Collections.emptyList() : store.groupsOf(c.myId());
        String query = c.str("query");
        List<JsonNode> result = new ArrayList<>();
        for (ObjectNode group : store.all("groups")) {
            long id = group.path("id").asLong();
            if (userId != null && store.membership(id, userId) == null || !only.isEmpty() && !only.contains(id)) {
                continue;
            }
            if (c.bool("neighbour") && !mine.contains(id) || group.path("hidden").asBoolean() && !mine.contains(id)) {
                continue;
            }
            if (c.has("slug") && !c.str("slug").equals(group.path("slug").asText())) {
                continue;
            }
            if (query != null && !query.isEmpty() && !"*".equals(query)
                    && !group.path("name").asText().toLowerCase().contains(query.toLowerCase())) {
                continue;
            }
            result.add(groupView(store, group, c.user == null ? 0 : c.myId()));
        }
        return c.collection(result);
    }

    static ObjectNode groupView(Store store, ObjectNode group, long userId) {
        if (group == null) {
            return null;
        }
        ObjectNode out = group.deepCopy();
        out.remove("members");
        JsonNode member = store.membership(group.path("id").asLong(), userId);
        out.put("editable", member != null && member.path("admin").asBoolean());
        out.put("is_approver", member != null && member.path("approver").asBoolean());
        out.put("is_verifier", member != null && member.path("verifier").asBoolean());
        out.put("connected", member != null);
        out.putObject("url").put("en", store.baseUrl + "/group/" + group.path("slug").asText());
        return out;
    }

    private ObjectNode timezones(Call c) {
        c.me();
        List<JsonNode> result = new ArrayList<>();
        store.list("timezones").forEach(result::add);
        return Store.collection(result, 1, 0);
    }

    private ObjectNode tokenPad(Call c) {
        c.me();
        Store.Grant pad = new Store.Grant();
        pad.userId = c.myId();
        pad.expiresAt = System.currentTimeMillis() + store.setting("token_pad_lifetime", 120) * 1000;
        pad.layout = new ArrayList<>();
        for (int digit = 0; digit < 10; digit++) {
            pad.layout.add(digit);
        }
        for (int i = pad.layout.size() - 1; i > 0; i--) {
            Collections.swap(pad.layout, i, Store.randomInt(i + 1));
        }
        String token = Store.token();
        store.tokenPads.put(token, pad);
        ObjectNode out = Store.object();
        out.put("token", token);
        ArrayNode layout = out.putArray("layout");
        pad.layout.forEach(layout::add);
        return Call.model(out);
    }
}
