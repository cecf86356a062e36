/*
 * Stand-in for the app's backend server, which can't be had here.
 * HowToHandlers: how-tos with their revisions, languages, pages and page elements; search with
 * filters, facets and paging; saving (a published revision gets a new draft revision), copying,
 * deleting, locking, the publication workflow (draft, reviewed, verified, published, archived,
 * training) with its log, views with the account's view quota, favourites and offline marks;
 * attached files held as media; the PDF resource of a how-to with active_pdf (its text, per
 * language); tags/find and metadata/find.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HowToHandlers {

    private static final String[] CONTENT_FIELDS = {"name", "description", "summary", "langs", "pages", "metadata",
            "paths", "attached_files", "new_in_this_version"};
    private static final String[] OPTION_FIELDS = {"active_comments", "active_gif", "active_pdf", "active_pptx",
            "navigation_bar", "min_score", "max_score", "show_results", "one_time", "total_time",
            "op_view_show_progress", "op_view_show_timing", "width", "height", "flecc", "robots", "is_form",
            "is_guide", "visibility", "expires_at"};
    private static final String[] FACET_FIELDS = {"lang", "idcat", "idcompletiontime", "iddifficulty",
            "iddocumenttype", "is_form", "is_guide", "last_revision_publication_status", "publication_status"};

    private final Store store;

    HowToHandlers(Store store) {
        this.store = store;
    }

    void register(Map<String, Call.Route> routes) {
        routes.put("howTo/find", c -> find(c, false));
        routes.put("howTo/training", c -> find(c, true));
        routes.put("howTo/get", this::get);
        routes.put("howTo/set", this::set);
        routes.put("howTo/copy", this::copy);
        routes.put("howTo/delete", this::delete);
        routes.put("howTo/publish", this::publish);
        routes.put("howTo/lock", this::lock);
        routes.put("howTo/log", this::log);
        routes.put("howTo/view", this::view);
        routes.put("howTo/addToFavorites", c -> mark(c, "favorites", true));
        routes.put("howTo/removeFromFavorites", c -> mark(c, "favorites", false));
        routes.put("howTo/addToOffline", c -> mark(c, "offlines", true));
        routes.put("howTo/removeFromOffline", c -> mark(c, "offlines", false));
        routes.put("tags/find", this::tags);
        routes.put("metadata/find", this::metadata);
    }

    // ---- rights -------------------------------------------------------------------------------

    private boolean permitted(long howtoId, ObjectNode user, String right) {
        long userId = user.path("id").asLong();
        List<Long> groups = store.groupsOf(userId);
        for (ObjectNode p : store.all("permissions")) {
            if (p.path("diapo_id").asLong() != howtoId) {
                continue;
            }
            boolean mine = "USER".equals(p.path("type").asText()) && p.path("value").asLong() == userId
                    || "GROUP".equals(p.path("type").asText()) && groups.contains(p.path("value").asLong());
            if (mine && (right == null || p.path(right).asBoolean())) {
                return true;
            }
        }
        return false;
    }

    boolean canEdit(ObjectNode h, ObjectNode user) {
        return user != null && (user.path("admin").asBoolean() || h.path("author_id").asLong() == user.path("id").asLong()
                || user.path("creator").asBoolean() && permitted(h.path("id").asLong(), user, "update"));
    }

    private boolean canReview(ObjectNode h, ObjectNode user, String right, String groupRole) {
        if (user == null) {
            return false;
        }
        JsonNode member = store.membership(h.path("group_id").asLong(), user.path("id").asLong());
        return user.path("admin").asBoolean() || permitted(h.path("id").asLong(), user, right)
                || member != null && member.path(groupRole).asBoolean();
    }

    /** Whether the user may see the how-to: editors, sharing, or a published or training revision it may read. */
    boolean canSee(ObjectNode h, ObjectNode user) {
        if (canEdit(h, user)) {
            return true;
        }
        long userId = user == null ? 0 : user.path("id").asLong();
        boolean shared = user != null && (permitted(h.path("id").asLong(), user, null)
                || canReview(h, user, "verifier", "verifier") || canReview(h, user, "validator", "approver"));
        if (shared) {
            return true;
        }
        if (revision(h, "published") == null && revision(h, "training") == null) {
            return false;
        }
        long visibility = h.path("visibility").asLong(1);
        return visibility == 1 || visibility == 2 && store.groupsOf(userId).contains(h.path("group_id").asLong());
    }

    // ---- revisions and views ------------------------------------------------------------------

    static ObjectNode latest(ObjectNode h) {
        ArrayNode revisions = (ArrayNode) h.get("revisions");
        return (ObjectNode) revisions.get(revisions.size() - 1);
    }

    static ObjectNode revision(ObjectNode h, String status) {
        ObjectNode found = null;
        for (JsonNode r : h.path("revisions")) {
            if (status.equals(r.path("publication_status").asText())) {
                found = (ObjectNode) r;
            }
        }
        return found;
    }

    static ObjectNode revisionById(ObjectNode h, long revisionId) {
        for (JsonNode r : h.path("revisions")) {
            if (r.path("revision_id").asLong() == revisionId) {
                return (ObjectNode) r;
            }
        }
        return null;
    }

    /** The revision a user is shown: the latest one for editors, else the latest published one. */
    ObjectNode current(ObjectNode h, ObjectNode user) {
        if (canEdit(h, user) || canReview(h, user, "verifier", "verifier") || canReview(h, user, "validator", "approver")) {
            return latest(h);
        }
        ObjectNode published = revision(h, "published");
        return published != null ? published : latest(h);
    }

    ObjectNode howto(long id) {
        ObjectNode h = store.find("howtos", id);
        if (h == null) {
            throw new Call.ApiError(14, "Tutorial Doesn't exists");
        }
        return h;
    }

    private ObjectNode ref(String list, JsonNode id) {
        if (id == null || id.isNull()) {
            return null;
        }
        for (JsonNode item : store.settings.path(list)) {
            if (item.path("id").asLong() == id.asLong()) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    ObjectNode view(ObjectNode h, ObjectNode rev, ObjectNode user) {
        ObjectNode out = Store.object();
        long id = h.path("id").asLong();
        long userId = user == null ? 0 : user.path("id").asLong();
        out.put("id", id);
        out.put("slug", h.path("slug").asText());
        rev.path("content").fields().forEachRemaining(e -> out.set(e.getKey(), e.getValue().deepCopy()));
        // Every how-to has the options the app reads, as they are until an author sets them.
        for (String flag : new String[]{"active_comments", "active_gif", "active_pdf", "active_pptx"}) {
            out.put(flag, false);
        }
        out.put("navigation_bar", 1);
        out.put("min_score", 0);
        out.put("total_time", 0);
        h.path("options").fields().forEachRemaining(e -> out.set(e.getKey(), e.getValue()));
        for (JsonNode page : out.withArray("pages")) {
            for (JsonNode element : page.path("elements")) {
                MediaHandlers.attachUrls(store, (ObjectNode) element);
            }
        }
        ArrayNode tags = out.putArray("tags");
        for (JsonNode tag : h.path("tags")) {
            tags.addObject().put("id", Math.abs(tag.asText().hashCode())).put("name", tag.asText())
                    .put("slug", slug(tag.asText()));
        }
        out.set("category", ref("categories", h.get("category_id")));
        out.set("difficulty", ref("difficulties", h.get("difficulty_id")));
        out.set("completion", ref("completions", h.get("completion_id")));
        out.set("documenttype", ref("documenttypes", h.get("documenttype_id")));
        out.set("group", UserHandlers.groupView(store, store.find("groups", h.path("group_id").asLong()), userId));
        out.set("user", store.publicUser(store.user(h.path("author_id").asLong())));
        out.put("visibility", h.path("visibility").asLong(1));
        out.put("publication_status", rev.path("publication_status").asText());
        out.put("revision", rev.path("revision").asText());
        out.put("revision_id", rev.path("revision_id").asLong());
        out.put("revision_type", rev.path("revision_type").asText("major"));
        ObjectNode last = latest(h);
        out.put("last_revision", last.path("revision_id").asLong());
        out.put("last_revision_publication_status", last.path("publication_status").asText());
        out.put("created_at", h.path("created_at").asText());
        out.put("updated_at", rev.path("updated_at").asText(h.path("updated_at").asText()));
        out.put("created_at_timestamp", Store.seconds(h.path("created_at").asText()));
        out.put("updated_at_timestamp", Store.seconds(out.path("updated_at").asText()));
        out.put("nb_view", h.path("nb_view").asLong());
        long likes = 0;
        for (ObjectNode u : store.all("users")) {
            likes += contains(u.path("favorites"), id) ? 1 : 0;
        }
        out.put("nb_like", likes);
        out.put("favorite", user != null && contains(user.path("favorites"), id));
        out.put("offline", user != null && contains(user.path("offlines"), id));
        out.put("editable", canEdit(h, user));
        out.put("verifiable", canReview(h, user, "verifier", "verifier"));
        out.put("publishable", canReview(h, user, "validator", "approver"));
        out.put("is_active", true);
        out.put("is_form", h.path("options").path("is_form").asBoolean(h.path("is_form").asBoolean()));
        out.put("is_guide", h.path("options").path("is_guide").asBoolean(h.path("is_guide").asBoolean()));
        out.put("show_results", h.path("options").path("show_results").asBoolean(false));
        JsonNode lock = h.path("lock");
        if (lock.path("expires").asLong() > System.currentTimeMillis()) {
            out.set("lock_user", store.publicUser(store.user(lock.path("user_id").asLong())));
            out.put("lock_expires", Store.date(lock.path("expires").asLong()));
        }
        long comments = 0;
        for (ObjectNode comment : store.all("comments")) {
            comments += comment.path("howto_id").asLong() == id ? 1 : 0;
        }
        ObjectNode nbComm = out.putObject("nb_comm");
        ObjectNode url = out.putObject("url");
        ObjectNode qrcode = out.putObject("qrcode");
        for (JsonNode lang : out.withArray("langs")) {
            String link = store.baseUrl + "/" + lang.asText() + "/howto/" + h.path("slug").asText();
            url.put(lang.asText(), link);
            nbComm.put(lang.asText(), comments);
            qrcode.putObject(lang.asText()).put("url", link);
            if (out.path("active_pdf").asBoolean()) {
                out.with("pdf").put(lang.asText(), store.baseUrl + "/media/howto/" + id + "-" + lang.asText() + ".pdf");
            }
        }
        for (JsonNode file : out.path("attached_files")) {
            // a file attached from the media store: its address and length in bytes
            ObjectNode media = store.findBy("media", "id", file.path("media_id").asText(null));
            if (media != null) {
                ((ObjectNode) file).put("path", store.mediaUrl(media.path("id").asText()))
                        .put("size", store.mediaFile(media.path("id").asText(), media.path("file").asText()).toFile().length());
            }
        }
        ObjectNode preview = out.putObject("preview");
        for (JsonNode page : out.path("pages")) {
            for (JsonNode element : page.path("elements")) {
                if (preview.size() == 0 && "image".equals(element.path("type").asText()) && element.path("url").isObject()) {
                    preview.setAll((ObjectNode) element.path("url"));
                }
            }
        }
        for (JsonNode log : h.path("logs")) {
            String status = log.path("publication_status").asText();
            if (log.path("revision_id").asLong() == rev.path("revision_id").asLong()) {
                out.set("published".equals(status) ? "validated" : "draft".equals(status) ? "canceled" : status, logView((ObjectNode) log));
            }
        }
        return out;
    }

    /** The text of a how-to's PDF resource in a language (its published or else latest revision), or null for an unknown how-to. */
    static List<String> pdfLines(Store store, long id, String lang) {
        ObjectNode h = store.find("howtos", id);
        if (h == null) {
            return null;
        }
        ObjectNode rev = revision(h, "published") != null ? revision(h, "published") : latest(h);
        List<String> lines = new ArrayList<>();
        lines.add(rev.path("content").path("name").path(lang).asText() + ", revision " + rev.path("revision").asText());
        for (JsonNode page : rev.path("content").path("pages")) {
            lines.add("");
            lines.add(page.path("name").path(lang).asText());
            for (JsonNode element : page.path("elements")) {
                String text = element.path("langs").path(lang).path("data").asText();
                if (!text.isEmpty()) {
                    lines.add(text.replaceAll("<[^>]*>", ""));
                }
            }
        }
        return lines;
    }

    ObjectNode logView(ObjectNode log) {
        ObjectNode out = log.deepCopy();
        out.set("user", store.publicUser(store.user(log.path("user_id").asLong())));
        out.put("created_at_timestamp", Store.seconds(log.path("created_at").asText()));
        out.put("updated_at", log.path("created_at").asText());
        return out;
    }

    static boolean contains(JsonNode array, long id) {
        for (JsonNode n : array) {
            if (n.asLong() == id) {
                return true;
            }
        }
        return false;
    }

    static String slug(String text) {
        return text.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    // ---- find ---------------------------------------------------------------------------------

    private ObjectNode find(Call c, boolean training) {
        ObjectNode user = c.user;
        List<Long> ids = c.ids("id");
        List<Long> blacklist = c.ids("blacklist");
        List<String> statuses = c.strings("publication_status");
        List<String> lastStatuses = c.strings("last_revision_publication_status");
        List<String> tagFilter = c.strings("tags");
        String query = c.str("query");
        List<Long> orderGuides = null;
        if (c.lng("manufacturing_order") != null) {
            ObjectNode order = store.find("manufacturing_orders", c.lng("manufacturing_order"));
            orderGuides = new ArrayList<>();
            if (order != null) {
                for (JsonNode g : order.path("guides")) {
                    orderGuides.add(g.asLong());
                }
            }
        }
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode h : store.all("howtos")) {
            long id = h.path("id").asLong();
            if (!canSee(h, user) || !ids.isEmpty() && !ids.contains(id) || blacklist.contains(id)
                    || orderGuides != null && !orderGuides.contains(id)) {
                continue;
            }
            ObjectNode rev = training ? revision(h, "training") : current(h, user);
            if (rev == null || !training && !canEdit(h, user) && "training".equals(rev.path("publication_status").asText())) {
                continue;
            }
            if (c.lng("favorites") != null && !userList(c.lng("favorites"), "favorites", id)
                    || c.lng("offlines") != null && !userList(c.lng("offlines"), "offlines", id)
                    || c.lng("author_id") != null && h.path("author_id").asLong() != c.lng("author_id")
                    || c.lng("group_id") != null && h.path("group_id").asLong() != c.lng("group_id")
                    || c.lng("idcat") != null && h.path("category_id").asLong() != c.lng("idcat")
                    || c.lng("category") != null && h.path("category_id").asLong() != c.lng("category")
                    || c.lng("iddifficulty") != null && h.path("difficulty_id").asLong() != c.lng("iddifficulty")
                    || c.lng("idcompletiontime") != null && h.path("completion_id").asLong() != c.lng("idcompletiontime")
                    || c.lng("iddocumenttype") != null && h.path("documenttype_id").asLong() != c.lng("iddocumenttype")
                    || c.bool("shared") && (h.path("author_id").asLong() == c.myId() || !permitted(id, user, null))) {
                continue;
            }
            ObjectNode view = view(h, rev, user);
            if (c.has("is_form") && view.path("is_form").asBoolean() != c.bool("is_form")
                    || c.has("is_guide") && view.path("is_guide").asBoolean() != c.bool("is_guide")
                    || c.has("lang") && !contains(view.path("langs"), c.str("lang"))
                    || !statuses.isEmpty() && !statuses.contains(view.path("publication_status").asText())
                    || !lastStatuses.isEmpty() && !lastStatuses.contains(view.path("last_revision_publication_status").asText())
                    || statuses.isEmpty() && !training && !c.bool("all_status")
                    && "archived".equals(view.path("publication_status").asText())) {
                continue;
            }
            if (!tagFilter.isEmpty() && !h.path("tags").toString().toLowerCase().contains("\"" + tagFilter.get(0).toLowerCase() + "\"")) {
                continue;
            }
            if (query != null && !query.isEmpty() && !"*".equals(query)) {
                String text = (view.path("name").toString() + view.path("description").toString()
                        + view.path("summary").asText() + h.path("tags").toString() + h.path("slug").asText()).toLowerCase();
                if (!text.contains(query.toLowerCase())) {
                    continue;
                }
            }
            views.add(view);
        }
        sort(views, training && c.has("sorttotaltime") ? "total_time " + c.str("sorttotaltime") : c.str("sort"));
        ObjectNode out = c.collection(views);
        if (c.bool("facet")) {
            out.putObject("facet").set("facet_fields", facets(views, c.strings("facet.field")));
        }
        store.list("deleted_howtos").forEach(out.withArray("deleted")::add);
        return out;
    }

    private boolean userList(long userId, String list, long howtoId) {
        ObjectNode user = store.user(userId);
        return user != null && contains(user.path(list), howtoId);
    }

    static boolean contains(JsonNode array, String value) {
        for (JsonNode n : array) {
            if (n.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Sorts by "field [ASC|DESC]" (name sorts by any language); the default is newest first. */
    static void sort(List<ObjectNode> views, String sort) {
        String field = "updated_at";
        boolean descending = true;
        if (sort != null && !sort.trim().isEmpty()) {
            String[] parts = sort.trim().split("\\s+");
            field = parts[0];
            descending = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
        }
        String key = field;
        Comparator<ObjectNode> order = Comparator.comparing(v -> {
            JsonNode value = v.path(key);
            if (value.isObject()) {
                return value.elements().hasNext() ? value.elements().next().asText() : "";
            }
            return value.isNumber() ? String.format("%020.4f", value.asDouble()) : value.asText();
        });
        views.sort(descending ? order.reversed() : order);
    }

    private ObjectNode facets(List<ObjectNode> views, List<String> fields) {
        ObjectNode out = Store.object();
        Map<String, String> sources = new LinkedHashMap<>();
        sources.put("idcat", "category");
        sources.put("idcompletiontime", "completion");
        sources.put("iddifficulty", "difficulty");
        sources.put("iddocumenttype", "documenttype");
        for (String field : fields.isEmpty() ? List.of(FACET_FIELDS) : fields) {
            Map<String, Integer> counts = new TreeMap<>();
            for (ObjectNode view : views) {
                List<String> values = new ArrayList<>();
                if ("lang".equals(field)) {
                    view.path("langs").forEach(l -> values.add(l.asText()));
                } else if (sources.containsKey(field)) {
                    if (view.path(sources.get(field)).has("id")) {
                        values.add(view.path(sources.get(field)).path("id").asText());
                    }
                } else if (view.has(field)) {
                    values.add(view.path(field).asText());
                }
                values.forEach(v -> counts.merge(v, 1, Integer::sum));
            }
            ObjectNode facet = out.putObject(field);
            counts.forEach(facet::put);
        }
        return out;
    }

    // ---- get, view ----------------------------------------------------------------------------

    private ObjectNode get(Call c) {
        List<ObjectNode> found = new ArrayList<>();
        List<ObjectNode> howtos = new ArrayList<>();
        if (c.has("slug")) {
            ObjectNode h = store.findBy("howtos", "slug", c.str("slug"));
            if (h == null) {
                throw new Call.ApiError(14, "Tutorial Doesn't exists");
            }
            howtos.add(h);
        }
        for (Long id : c.ids("id")) {
            howtos.add(howto(id));
        }
        if (howtos.isEmpty()) {
            throw new Call.ApiError(13, "Missing Tutorial ID");
        }
        boolean edit = c.bool("edit");
        for (ObjectNode h : howtos) {
            if (!canSee(h, c.user) || edit && !canEdit(h, c.user)) {
                throw Call.denied();
            }
            ObjectNode rev;
            if (c.lng("revision_id") != null) {
                rev = revisionById(h, c.lng("revision_id"));
            } else if (c.bool("training")) {
                rev = revision(h, "training");
            } else if (edit) {
                rev = latest(h);
            } else if (c.has("status")) {
                rev = revision(h, c.str("status"));
            } else {
                rev = current(h, c.user);
            }
            if (rev == null) {
                throw new Call.ApiError(14, "Tutorial Doesn't exists");
            }
            if (!edit && !canEdit(h, c.user)) {
                countView(h);
            }
            ObjectNode view = view(h, rev, c.user);
            if (c.bool("revision_graph")) {
                List<JsonNode> graph = new ArrayList<>();
                for (JsonNode r : h.path("revisions")) {
                    graph.add(Store.object().put("id", r.path("revision_id").asLong())
                            .put("revision", r.path("revision").asText())
                            .put("publication_status", r.path("publication_status").asText())
                            .put("created_at", r.path("created_at").asText()));
                }
                view.set("revision_graph", Store.collection(graph, 1, 0));
            }
            found.add(view);
        }
        return Store.collection(found, 1, 0);
    }

    /** Counts a read against the account's view quota (settings view_quota, 0 = none): error 73. */
    private void countView(ObjectNode h) {
        long quota = store.setting("view_quota", 0);
        if (quota > 0 && store.accountViews >= quota) {
            throw new Call.ApiError(73, "You reached the maximum allowed views");
        }
        store.accountViews++;
        h.put("nb_view", h.path("nb_view").asLong() + 1);
    }

    private ObjectNode view(Call c) {
        ObjectNode h = howto(c.required("id"));
        if (!canSee(h, c.user)) {
            throw Call.denied();
        }
        countView(h);
        ObjectNode stat = store.list("views").addObject();
        stat.put("howto_id", h.path("id").asLong());
        stat.put("user_id", c.user == null ? 0 : c.myId());
        stat.put("url", c.str("url"));
        stat.put("embed", c.str("embed"));
        stat.put("created_at", Store.now());
        return Call.model(view(h, current(h, c.user), c.user));
    }

    // ---- set, copy, delete, lock --------------------------------------------------------------

    private ObjectNode set(Call c) {
        ObjectNode me = c.me();
        Long id = c.lng("id");
        ObjectNode h = id == null ? null : store.find("howtos", id);
        ObjectNode rev;
        if (h == null) {
            if (!me.path("creator").asBoolean() && !c.isAdmin()) {
                throw Call.denied();
            }
            h = newHowto(me);
            rev = latest(h);
        } else {
            if (!canEdit(h, me)) {
                throw Call.denied();
            }
            JsonNode lock = h.path("lock");
            if (lock.path("expires").asLong() > System.currentTimeMillis() && lock.path("user_id").asLong() != c.myId()) {
                throw new Call.ApiError(90, "The how-to is locked by another user");
            }
            rev = latest(h);
            String status = rev.path("publication_status").asText();
            if (!"draft".equals(status) && !"training".equals(status)) {
                rev = newRevision(h, rev, "minor", me);
            }
        }
        ObjectNode content = rev.with("content");
        for (String field : CONTENT_FIELDS) {
            JsonNode value = c.node(field);
            if ("name".equals(field) && (value == null || value.isNull())) {
                value = c.node("names");
            }
            if (value != null && !value.isNull()) {
                content.set(field, value.deepCopy());
            }
        }
        for (JsonNode page : content.withArray("pages")) {
            if (page.path("id").asLong() <= 0) {
                ((ObjectNode) page).put("id", store.nextId("page"));
            }
            for (JsonNode element : page.path("elements")) {
                ObjectNode e = (ObjectNode) element;
                if (e.path("id").asLong() <= 0) {
                    e.put("id", store.nextId("element"));
                }
                MediaHandlers.detachUrls(e);
            }
        }
        ObjectNode options = h.with("options");
        for (String field : OPTION_FIELDS) {
            if (c.params.hasNonNull(field)) {
                options.set(field, c.node(field));
            }
        }
        if (c.params.hasNonNull("visibility")) {
            h.put("visibility", c.lng("visibility"));
        }
        for (String kind : new String[]{"category", "difficulty", "completion", "documenttype", "group"}) {
            if (c.params.path(kind).has("id")) {
                h.put(kind + "_id", c.params.path(kind).path("id").asLong());
            }
        }
        if (c.node("tags") != null && c.node("tags").isArray()) {
            ArrayNode tags = h.putArray("tags");
            c.node("tags").forEach(t -> tags.add(t.isObject() ? t.path("name").asText() : t.asText()));
        }
        rev.put("updated_at", Store.now());
        h.put("updated_at", Store.now());
        return Call.model(view(h, rev, me));
    }

    private ObjectNode newHowto(ObjectNode author) {
        ObjectNode h = store.list("howtos").addObject();
        long id = store.nextId("howto");
        h.put("id", id);
        h.put("slug", "howto-" + id);
        h.put("author_id", author.path("id").asLong());
        h.put("visibility", 1);
        h.put("created_at", Store.now());
        h.put("updated_at", Store.now());
        h.putArray("tags");
        h.putArray("logs");
        ObjectNode rev = h.putArray("revisions").addObject();
        rev.put("revision_id", store.nextId("revision"));
        rev.put("revision", "0.1");
        rev.put("revision_type", "minor");
        rev.put("publication_status", "draft");
        rev.put("user_id", author.path("id").asLong());
        rev.put("created_at", Store.now());
        rev.putObject("content").putArray("langs").add(author.path("lang").asText("en"));
        return h;
    }

    private ObjectNode newRevision(ObjectNode h, ObjectNode from, String type, ObjectNode user) {
        ObjectNode rev = Store.object();
        rev.put("revision_id", store.nextId("revision"));
        rev.put("revision", nextLabel(from.path("revision").asText("0.0"), type));
        rev.put("revision_type", type);
        rev.put("publication_status", "draft");
        rev.put("user_id", user.path("id").asLong());
        rev.put("created_at", Store.now());
        rev.set("content", from.path("content").deepCopy());
        ((ObjectNode) rev.get("content")).remove("new_in_this_version");
        h.withArray("revisions").add(rev);
        return rev;
    }

    static String nextLabel(String label, String type) {
        String[] parts = label.split("\\.");
        int major = parts.length > 0 && parts[0].matches("\\d+") ? Integer.parseInt(parts[0]) : 0;
        int minor = parts.length > 1 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : 0;
        return "major".equals(type) ? (major + 1) + ".0" : major + "." + (minor + 1);
    }

    private ObjectNode copy(Call c) {
        ObjectNode me = c.me();
        ObjectNode source = howto(c.required("id"));
        if (!canSee(source, me) || !me.path("creator").asBoolean() && !c.isAdmin()) {
            throw Call.denied();
        }
        ObjectNode rev = c.lng("revision_id") != null ? revisionById(source, c.lng("revision_id")) : current(source, me);
        if (rev == null) {
            throw new Call.ApiError(14, "Tutorial Doesn't exists");
        }
        ObjectNode h = newHowto(me);
        for (String field : new String[]{"category_id", "difficulty_id", "completion_id", "documenttype_id", "group_id",
                "visibility", "tags", "options"}) {
            if (source.has(field)) {
                h.set(field, source.get(field).deepCopy());
            }
        }
        ObjectNode content = rev.path("content").deepCopy();
        content.path("name").fields().forEachRemaining(e -> ((ObjectNode) content.get("name")).put(e.getKey(), e.getValue().asText() + " (copy)"));
        latest(h).set("content", content);
        return Call.model(view(h, latest(h), me));
    }

    private ObjectNode delete(Call c) {
        ObjectNode me = c.me();
        List<Long> ids = c.ids("id");
        if (ids.isEmpty()) {
            throw new Call.ApiError(13, "Missing Tutorial ID");
        }
        for (Long id : ids) {
            ObjectNode h = howto(id);
            if (!c.isAdmin() && h.path("author_id").asLong() != me.path("id").asLong()) {
                throw Call.denied();
            }
        }
        c.checkSignature();
        for (Long id : ids) {
            store.remove("howtos", id);
            store.list("deleted_howtos").add(id);
            for (ObjectNode user : store.all("users")) {
                for (String list : new String[]{"favorites", "offlines"}) {
                    ArrayNode array = user.withArray(list);
                    for (int i = array.size() - 1; i >= 0; i--) {
                        if (array.get(i).asLong() == id) {
                            array.remove(i);
                        }
                    }
                }
            }
        }
        return Call.model(null);
    }

    private ObjectNode lock(Call c) {
        ObjectNode me = c.me();
        ObjectNode h = howto(c.required("id"));
        if (!canEdit(h, me)) {
            throw Call.denied();
        }
        JsonNode lock = h.path("lock");
        if (lock.path("expires").asLong() > System.currentTimeMillis() && lock.path("user_id").asLong() != c.myId()) {
            throw new Call.ApiError(90, "The how-to is locked by another user");
        }
        long expires = System.currentTimeMillis() + store.setting("lock_lifetime", 900) * 1000;
        h.putObject("lock").put("user_id", c.myId()).put("expires", expires);
        ObjectNode out = Store.object();
        out.put("id", h.path("id").asLong());
        out.put("lock_expires", Store.date(expires));
        out.set("lock_user", store.publicUser(me));
        return Call.model(out);
    }

    // ---- publication --------------------------------------------------------------------------

    private ObjectNode publish(Call c) {
        ObjectNode me = c.me();
        String status = c.str("status");
        List<Long> ids = c.ids("id");
        if (status == null || ids.isEmpty()) {
            throw new Call.ApiError(2, "Missing id or status");
        }
        ObjectNode last = null;
        for (Long id : ids) {
            ObjectNode h = howto(id);
            ObjectNode rev = c.lng("revision_id") != null && ids.size() == 1 ? revisionById(h, c.lng("revision_id"))
                    : "archived".equals(status) && revision(h, "published") != null ? revision(h, "published") : latest(h);
            if (rev == null) {
                throw new Call.ApiError(14, "Tutorial Doesn't exists");
            }
            String from = rev.path("publication_status").asText();
            boolean allowed;
            switch (status) {
                case "reviewed":
                    allowed = canEdit(h, me) && ("draft".equals(from) || "training".equals(from));
                    break;
                case "training":
                    // With training on (server config), an approver's validation makes the verified revision the training one.
                    allowed = canEdit(h, me) && ("draft".equals(from) || "training".equals(from))
                            || canReview(h, me, "validator", "approver") && "verified".equals(from);
                    break;
                case "verified":
                    allowed = canReview(h, me, "verifier", "verifier") && "reviewed".equals(from);
                    break;
                case "published":
                    allowed = canReview(h, me, "validator", "approver")
                            && ("verified".equals(from) || c.isAdmin() && !"published".equals(from));
                    break;
                case "archived":
                    allowed = canEdit(h, me) && !"archived".equals(from);
                    break;
                case "draft":
                    allowed = (canEdit(h, me) || canReview(h, me, "verifier", "verifier"))
                            && ("reviewed".equals(from) || "verified".equals(from) || "archived".equals(from));
                    break;
                default:
                    throw new Call.ApiError(2, "Wrong publication status " + status);
            }
            if (!allowed) {
                throw new Call.ApiError("published".equals(status) && me.path("creator").asBoolean() ? 74 : 43,
                        "Cannot move revision from " + from + " to " + status);
            }
            c.checkSignature();
            if ("published".equals(status) && c.has("mode")) {
                rev.put("revision_type", c.str("mode"));
                if ("major".equals(c.str("mode"))) {
                    ObjectNode before = revision(h, "published");
                    rev.put("revision", nextLabel(before == null ? "0.0" : before.path("revision").asText(), "major"));
                }
            }
            rev.put("publication_status", status);
            rev.put("updated_at", Store.now());
            if (c.node("new_in_this_version") != null && c.node("new_in_this_version").isObject()) {
                rev.with("content").set("new_in_this_version", c.node("new_in_this_version"));
            }
            ObjectNode log = h.withArray("logs").addObject();
            log.put("id", store.nextId("log"));
            log.put("revision_id", rev.path("revision_id").asLong());
            log.put("publication_status", status);
            log.put("message", c.str("message"));
            log.put("reason", c.str("fda-reason"));
            log.set("new_in_this_version", c.node("new_in_this_version"));
            log.put("user_id", c.myId());
            log.put("created_at", Store.now());
            h.put("updated_at", Store.now());
            long author = h.path("author_id").asLong();
            if (author != c.myId()) {
                NotificationHandlers.notify(store, author, me, "howto." + status, h, null);
            }
            last = view(h, rev, me);
        }
        return Call.model(last);
    }

    private ObjectNode log(Call c) {
        c.me();
        ObjectNode h = howto(c.required("id"));
        if (!canSee(h, c.user)) {
            throw Call.denied();
        }
        List<String> statuses = c.strings("publication_status");
        List<ObjectNode> logs = new ArrayList<>();
        for (JsonNode log : h.path("logs")) {
            if (statuses.isEmpty() || statuses.contains(log.path("publication_status").asText())) {
                ObjectNode out = logView((ObjectNode) log);
                if (c.bool("howto")) {
                    ObjectNode rev = revisionById(h, log.path("revision_id").asLong());
                    out.set("howto", rev != null ? view(h, rev, c.user) : Store.object().put("id", h.path("id").asLong()));
                }
                logs.add(0, out);
            }
        }
        return c.collection(logs);
    }

    // ---- favourites and offline marks ---------------------------------------------------------

    private ObjectNode mark(Call c, String list, boolean add) {
        ObjectNode me = c.me();
        List<Long> ids = c.ids("id");
        if (c.has("slug")) {
            ObjectNode h = store.findBy("howtos", "slug", c.str("slug"));
            if (h != null) {
                ids.add(h.path("id").asLong());
            }
        }
        if (ids.isEmpty()) {
            throw new Call.ApiError(13, "Missing Tutorial ID");
        }
        ArrayNode marks = me.withArray(list);
        for (Long id : ids) {
            if (!canSee(howto(id), me)) {
                throw Call.denied();
            }
            for (int i = marks.size() - 1; i >= 0; i--) {
                if (marks.get(i).asLong() == id) {
                    marks.remove(i);
                }
            }
            if (add) {
                marks.add(id);
            }
        }
        return Call.model(Store.object().put("id", ids.get(0)));
    }

    // ---- tags, metadata -----------------------------------------------------------------------

    private ObjectNode tags(Call c) {
        Map<String, Integer> counts = new TreeMap<>();
        for (ObjectNode h : store.all("howtos")) {
            if (canSee(h, c.user)) {
                h.path("tags").forEach(t -> counts.merge(t.asText(), 1, Integer::sum));
            }
        }
        String query = c.str("query");
        List<ObjectNode> result = new ArrayList<>();
        counts.forEach((name, count) -> {
            if (query == null || query.isEmpty() || "*".equals(query) || name.toLowerCase().contains(query.toLowerCase())) {
                result.add(Store.object().put("id", Math.abs(name.hashCode())).put("name", name)
                        .put("slug", slug(name)).put("count", count));
            }
        });
        result.sort(Comparator.comparing((ObjectNode t) -> t.path("count").asInt()).reversed());
        return c.collection(result);
    }

    private ObjectNode metadata(Call c) {
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode m : store.all("metadata")) {
            if (c.has("type") && !c.str("type").equals(m.path("type").asText())
                    || c.has("local_id") && !c.str("local_id").equals(m.path("local_id").asText())) {
                continue;
            }
            result.add(m);
        }
        String sort = c.str("sort");
        if (sort != null && sort.startsWith("name")) {
            Comparator<ObjectNode> byName = Comparator.comparing(m -> m.path("values").path("name").toString());
            result.sort(sort.toLowerCase().endsWith("desc") ? byName.reversed() : byName);
        }
        return c.collection(result);
    }
}
