/*
 * Stand-in for the app's backend server, which can't be had here.
 * WorkflowHandlers: runs of how-tos (workflow cycles) built from the collected navigation and
 * form answers the player sends (workflow/set), scored against the form steps' valid choices;
 * their lists and result pages (workflow/find, and its plugin "report" shape with the report
 * list and one run's answers); manufacturing orders with their how-tos and progress
 * (manufacturingorder/find, get).
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkflowHandlers {

    private final Store store;
    private final HowToHandlers howtos;

    WorkflowHandlers(Store store) {
        this.store = store;
        this.howtos = new HowToHandlers(store);
    }

    void register(Map<String, Call.Route> routes) {
        routes.put("workflow/set", this::set);
        routes.put("workflow/find", c -> "report".equals(c.str("plugin")) ? report(c) : find(c));
        routes.put("manufacturingorder/find", this::findOrders);
        routes.put("manufacturingorder/get", this::getOrder);
    }

    // ---- collected data -----------------------------------------------------------------------

    private ObjectNode set(Call c) {
        ObjectNode me = c.me();
        JsonNode collects = c.params.path("data").path("collect");
        if (!collects.isArray() || collects.size() == 0) {
            throw new Call.ApiError(2, "Empty collect");
        }
        ObjectNode cycle = null;
        for (JsonNode collect : collects) {
            JsonNode session = collect.path("session");
            String token = session.path("cycle_token").asText(session.path("key").asText(null));
            cycle = token == null ? null : store.findBy("cycles", "cycle_token", token);
            long time = collect.path("time").asLong(System.currentTimeMillis());
            if (cycle == null) {
                cycle = newCycle(me, session, token, time);
            }
            ArrayNode navigation = cycle.withArray("navigation_log");
            for (JsonNode nav : collect.path("navigation")) {
                ObjectNode entry = navigation.addObject();
                entry.put("id", store.nextId("navigation"));
                entry.put("key", nav.path("key").asText());
                entry.put("page_id", nav.path("page_id").asLong());
                entry.put("position", nav.path("position").asLong());
                entry.put("time", time);
                for (JsonNode answer : nav.path("form")) {
                    addResponse(cycle, answer, time);
                }
            }
            if (session.path("completed").asBoolean() && !"COMPLETED".equals(cycle.path("session_status").asText())) {
                cycle.put("session_status", "COMPLETED");
                cycle.put("completed_at", Store.date(time));
                cycle.put("duration", Math.max(0, (time - Store.seconds(cycle.path("started_at").asText()) * 1000) / 1000.0));
                completeOrder(cycle);
            }
            if (session.path("canceled").asBoolean()) {
                // a canceled run is a completed one flagged canceled (the pause page reads it so)
                cycle.put("canceled", true);
                cycle.put("session_status", "COMPLETED");
            }
            cycle.put("updated_at", Store.now());
        }
        return Call.model(cycleView(cycle, true));
    }

    private ObjectNode newCycle(ObjectNode me, JsonNode session, String token, long time) {
        long howtoId = session.path("howto_id").asLong();
        ObjectNode h = howtos.howto(howtoId);
        if (!howtos.canSee(h, me)) {
            throw Call.denied();
        }
        ObjectNode rev = HowToHandlers.revisionById(h, session.path("diapo_id").asLong());
        if (rev == null) {
            rev = howtos.current(h, me);
        }
        ObjectNode cycle = store.list("cycles").addObject();
        cycle.put("id", store.nextId("cycle"));
        cycle.put("cycle_token", token == null ? Store.token() : token);
        cycle.put("howto", howtoId);
        cycle.put("revision_id", rev.path("revision_id").asLong());
        cycle.put("revision", rev.path("revision").asText());
        cycle.put("user_id", me.path("id").asLong());
        cycle.put("lang", session.path("lang").asText(me.path("lang").asText("en")));
        cycle.put("session_status", "STARTED");
        cycle.put("started_at", Store.date(time));
        cycle.put("created_at", Store.now());
        long orderId = session.path("manufacturing_order_id").asLong();
        int number = 1;
        for (ObjectNode other : store.all("cycles")) {
            if (other != cycle && other.path("howto").asLong() == howtoId
                    && other.path("manufacturing_order_id").asLong() == orderId) {
                number++;
            }
        }
        cycle.put("cycle", number);
        if (orderId > 0) {
            ObjectNode order = store.find("manufacturing_orders", orderId);
            if (order == null) {
                throw new Call.ApiError(2, "Unknown manufacturing order");
            }
            cycle.put("manufacturing_order_id", orderId);
            cycle.put("manufacturing_order_revision_id", session.path("manufacturing_order_revision_id").asLong());
            cycle.put("manufacturing_order_cycle_group_id", orderId);
            if ("CREATED".equals(order.path("manufacturing_order_status").asText())) {
                order.put("manufacturing_order_status", "STARTED");
            }
        }
        cycle.putArray("form");
        return cycle;
    }

    /** Records one form answer; choice answers are scored against the element's valid items, when it has some. */
    private void addResponse(ObjectNode cycle, JsonNode answer, long time) {
        String reference = answer.path("element").asText();
        ArrayNode form = cycle.withArray("form");
        JsonNode element = element(cycle, reference);
        JsonNode items = element == null ? null : element.path("preview").path("list");
        // only a choice with a right answer has something to score against
        boolean scored = false;
        for (int i = 0; items != null && i < items.size(); i++) {
            scored |= items.get(i).path("valid").asBoolean();
        }
        if (!scored && (answer.path("value").isNull() || answer.path("value").isMissingNode())) {
            // an unscored field left empty has no answer (and no score to count again); it keeps
            // one sent before (a file field's upload comes before the page's answers)
            return;
        }
        for (int i = form.size() - 1; i >= 0; i--) {
            if (reference.equals(form.get(i).path("diapo_page_element_reference").asText())) {
                form.remove(i);
            }
        }
        ObjectNode response = form.addObject();
        response.put("id", store.nextId("response"));
        response.put("diapo_page_element_reference", reference);
        response.put("element_id", answer.path("element_id").asLong());
        response.set("value", answer.path("value"));
        long captured = answer.path("datacapture_timestamp").asLong(0);
        response.put("action_at", Store.date(captured > 0 ? captured : time));
        // an answer with nothing to score against counts as a success (the result screen reads it)
        response.put("success", true);
        if (scored) {
            Set<String> valid = new HashSet<>();
            Set<String> given = new HashSet<>();
            items.forEach(item -> {
                if (item.path("valid").asBoolean()) {
                    valid.add(item.path("reference").asText());
                }
            });
            JsonNode value = answer.path("value");
            if (value.isArray()) {
                value.forEach(v -> given.add(v.asText()));
            } else if (!value.isNull() && !value.isMissingNode()) {
                given.add(value.asText());
            }
            boolean success = valid.equals(given);
            long points = element.path("preview").path("score").asLong(1);
            response.put("success", success);
            response.put("score", success ? points : 0);
        }
        long score = 0;
        long max = 0;
        boolean success = true;
        for (JsonNode r : form) {
            if (r.has("score")) {
                score += r.path("score").asLong();
                JsonNode e = element(cycle, r.path("diapo_page_element_reference").asText());
                max += e == null ? 1 : e.path("preview").path("score").asLong(1);
                success &= r.path("success").asBoolean();
            }
        }
        cycle.put("score", score);
        cycle.put("max_score", max);
        cycle.put("success", success);
    }

    private JsonNode element(ObjectNode cycle, String reference) {
        ObjectNode h = store.find("howtos", cycle.path("howto").asLong());
        ObjectNode rev = h == null ? null : HowToHandlers.revisionById(h, cycle.path("revision_id").asLong());
        if (rev != null) {
            for (JsonNode page : rev.path("content").path("pages")) {
                for (JsonNode element : page.path("elements")) {
                    if (reference.equals(element.path("reference").asText())) {
                        return element;
                    }
                }
            }
        }
        return null;
    }

    /** A manufacturing order is completed once its completed cycles reach its quantity. */
    private void completeOrder(ObjectNode cycle) {
        ObjectNode order = store.find("manufacturing_orders", cycle.path("manufacturing_order_id").asLong());
        if (order == null) {
            return;
        }
        long done = 0;
        for (ObjectNode other : store.all("cycles")) {
            if (other.path("manufacturing_order_id").asLong() == order.path("id").asLong()
                    && "COMPLETED".equals(other.path("session_status").asText()) && !other.path("canceled").asBoolean()) {
                done++;
            }
        }
        order.put("nb_done", done);
        if (done >= order.path("quantity").asLong(1) * Math.max(1, order.path("guides").size())) {
            order.put("manufacturing_order_status", "COMPLETED");
        }
    }

    ObjectNode cycleView(ObjectNode cycle, boolean withForm) {
        ObjectNode out = cycle.deepCopy();
        out.remove("navigation_log");
        if (!withForm) {
            out.remove("form");
        }
        out.set("user", store.publicUser(store.user(cycle.path("user_id").asLong())));
        JsonNode last = cycle.path("navigation_log").path(cycle.path("navigation_log").size() - 1);
        if (!last.isMissingNode()) {
            out.putObject("navigation").put("id", last.path("id").asLong()).put("page_reference", last.path("key").asText());
        }
        for (String field : new String[]{"started_at", "completed_at", "created_at", "updated_at"}) {
            out.put(field + "_timestamp", Store.seconds(cycle.path(field).asText()));
        }
        long comments = 0;
        for (ObjectNode comment : store.all("comments")) {
            comments += comment.path("workflow_session_cycle_id").asLong() == cycle.path("id").asLong() ? 1 : 0;
        }
        out.put("nb_comment", comments);
        return out;
    }

    /** Runs the caller may read: their own, and the runs on how-tos they can edit. */
    private boolean readable(ObjectNode cycle, Call c, boolean sharedWithMe) {
        if (cycle.path("user_id").asLong() == c.myId() || c.isAdmin()) {
            return true;
        }
        ObjectNode h = store.find("howtos", cycle.path("howto").asLong());
        return sharedWithMe && h != null && howtos.canEdit(h, c.user);
    }

    private ObjectNode find(Call c) {
        c.me();
        Long howto = c.lng("howto_id");
        Long order = c.lng("manufacturing_order_id");
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode cycle : store.all("cycles")) {
            if (!readable(cycle, c, !c.bool("front")) || howto != null && cycle.path("howto").asLong() != howto
                    || order != null && cycle.path("manufacturing_order_id").asLong() != order) {
                continue;
            }
            result.add(cycleView(cycle, c.bool("form")));
        }
        boolean ascending = "asc".equalsIgnoreCase(c.str("sort"));
        result.sort((a, b) -> ascending ? Long.compare(a.path("id").asLong(), b.path("id").asLong())
                : Long.compare(b.path("id").asLong(), a.path("id").asLong()));
        return c.collection(result);
    }

    // ---- result pages -------------------------------------------------------------------------

    private ObjectNode report(Call c) {
        c.me();
        JsonNode param = c.params.path("param");
        // start is a page number from 1 (the report list sends its page counter, and no limit:
        // its pages hold 30 rows)
        int start = c.lng("start") == null ? 1 : c.lng("start").intValue();
        int limit = c.lng("limit") == null ? 30 : c.lng("limit").intValue();
        ObjectNode table = Store.object();
        table.put("type", "table");
        ObjectNode header = table.putObject("header");
        Long cycleId = param.hasNonNull("id") ? param.path("id").asLong() : null;
        if (cycleId != null) {
            ObjectNode cycle = store.find("cycles", cycleId);
            if (cycle == null || !readable(cycle, c, true)) {
                throw new Call.ApiError(2, "Unknown run");
            }
            ObjectNode data = table.putObject("data");
            ArrayNode columns = data.putArray("columns");
            ObjectNode h = store.find("howtos", cycle.path("howto").asLong());
            ObjectNode rev = h == null ? null : HowToHandlers.revisionById(h, cycle.path("revision_id").asLong());
            for (JsonNode page : rev == null ? Store.JSON.createArrayNode() : rev.path("content").path("pages")) {
                for (JsonNode element : page.path("elements")) {
                    if ("form".equals(element.path("type").asText())) {
                        columns.addObject().put("reference", element.path("reference").asText())
                                .put("type", element.path("preview").path("type").asText());
                        header.putObject(element.path("reference").asText()).put("label", element.path("reference").asText());
                    }
                }
            }
            data.set("responses", cycle.path("form"));
            data.set("session", cycleView(cycle, false));
            table.put("count", String.valueOf(cycle.path("form").size()));
        } else {
            List<String> range = new ArrayList<>();
            Matcher m = Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(c.params.path("date_range").toString());
            while (m.find()) {
                range.add(m.group());
            }
            List<ObjectNode> rows = new ArrayList<>();
            for (ObjectNode cycle : store.all("cycles")) {
                String day = cycle.path("started_at").asText().substring(0, 10);
                if (!readable(cycle, c, param.path("shared_with_me").asBoolean())
                        || param.hasNonNull("howto_id") && cycle.path("howto").asLong() != param.path("howto_id").asLong()
                        || range.size() > 0 && day.compareTo(range.get(0)) < 0
                        || range.size() > 1 && day.compareTo(range.get(range.size() - 1)) > 0) {
                    continue;
                }
                rows.add(reportRow(cycle));
            }
            boolean ascending = "asc".equalsIgnoreCase(param.path("sort").asText());
            rows.sort((a, b) -> ascending ? a.path("started_at").asText().compareTo(b.path("started_at").asText())
                    : b.path("started_at").asText().compareTo(a.path("started_at").asText()));
            ArrayNode data = table.putArray("data");
            int offset = Math.max(0, start - 1) * Math.max(0, limit);
            for (int i = offset; i < rows.size() && (limit <= 0 || i < offset + limit); i++) {
                data.add(rows.get(i));
            }
            for (String column : new String[]{"howto", "user", "started_at", "duration", "status", "score"}) {
                header.putObject(column).put("label", column);
            }
            table.put("count", String.valueOf(rows.size()));
        }
        table.put("start", start);
        table.put("limit", limit);
        ObjectNode out = Store.object();
        out.putObject("page").putArray("components").add(table);
        return Call.model(out);
    }

    private ObjectNode reportRow(ObjectNode cycle) {
        ObjectNode row = Store.object();
        ObjectNode h = store.find("howtos", cycle.path("howto").asLong());
        ObjectNode user = store.user(cycle.path("user_id").asLong());
        double duration = cycle.path("duration").asDouble();
        row.put("id", cycle.path("id").asText());
        row.put("howto_id", cycle.path("howto").asText());
        ObjectNode howto = row.putObject("howto");
        if (h != null) {
            HowToHandlers.latest(h).path("content").path("name").fields().forEachRemaining(e -> howto.put(e.getKey(), e.getValue().asText()));
        }
        row.put("user", user == null ? "" : user.path("firstname").asText() + " " + user.path("lastname").asText());
        row.put("revision", cycle.path("revision").asText());
        row.put("status", cycle.path("session_status").asText().toLowerCase());
        row.put("success", cycle.path("success").asText(""));
        row.put("score", cycle.path("score").asText(""));
        row.put("started_at", cycle.path("started_at").asText());
        // in milliseconds, as the report detail reads them; printable_duration in seconds
        row.put("duration", String.valueOf((long) (duration * 1000)));
        row.put("original_duration", String.valueOf(duration * 1000));
        row.put("printable_duration", String.format("%02d:%02d:%02d", (long) duration / 3600, (long) duration / 60 % 60, (long) duration % 60));
        row.put("pdf_file", store.baseUrl + "/media/report/" + cycle.path("id").asLong() + ".pdf");
        return row;
    }

    /** The text of a run's PDF report, or null for an unknown run. */
    static List<String> reportLines(Store store, String cycleId) {
        ObjectNode cycle;
        try {
            cycle = store.find("cycles", Long.parseLong(cycleId));
        } catch (NumberFormatException e) {
            return null;
        }
        if (cycle == null) {
            return null;
        }
        ObjectNode row = new WorkflowHandlers(store).reportRow(cycle);
        List<String> lines = new ArrayList<>();
        lines.add("Run report #" + row.path("id").asText());
        lines.add("How-to: " + row.path("howto").toString() + " revision " + row.path("revision").asText());
        lines.add("Operator: " + row.path("user").asText());
        lines.add("Started: " + row.path("started_at").asText() + " UTC, duration " + row.path("printable_duration").asText());
        lines.add("Status: " + row.path("status").asText() + ", score " + row.path("score").asText() + ", success " + row.path("success").asText());
        lines.add("");
        for (JsonNode response : cycle.path("form")) {
            lines.add(response.path("diapo_page_element_reference").asText() + ": " + response.path("value").toString()
                    + (response.has("score") ? (response.path("success").asBoolean() ? "  (right)" : "  (wrong)") : ""));
        }
        return lines;
    }

    // ---- manufacturing orders -----------------------------------------------------------------

    private ObjectNode orderView(ObjectNode order, ObjectNode user) {
        ObjectNode out = order.deepCopy();
        ArrayNode guides = out.putArray("guides");
        double totalTime = 0;
        for (JsonNode id : order.path("guides")) {
            ObjectNode h = store.find("howtos", id.asLong());
            if (h != null && howtos.canSee(h, user)) {
                ObjectNode view = howtos.view(h, howtos.current(h, user), user);
                totalTime += view.path("total_time").asDouble();
                guides.add(view);
            }
        }
        out.put("nb_guides", guides.size());
        out.put("total_time", totalTime);
        out.set("user", store.publicUser(store.user(order.path("user_id").asLong())));
        out.put("created_at_timestamp", Store.seconds(order.path("created_at").asText()));
        out.put("updated_at_timestamp", Store.seconds(order.path("updated_at").asText()));
        out.putObject("manufacturing_order_cycle_group").put("id", order.path("id").asLong())
                .put("manufacturing_order_id", order.path("id").asLong()).put("nb_done", order.path("nb_done").asLong());
        return out;
    }

    private ObjectNode findOrders(Call c) {
        ObjectNode me = c.me();
        List<String> statuses = c.strings("manufacturing_order_status");
        Long type = c.lng("type");
        List<Long> ids = c.ids("id");
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode order : store.all("manufacturing_orders")) {
            if (!statuses.isEmpty() && !statuses.contains(order.path("manufacturing_order_status").asText())
                    || type != null && order.path("type").asLong() != type
                    || !ids.isEmpty() && !ids.contains(order.path("id").asLong())
                    || c.has("slug") && !c.str("slug").equals(order.path("slug").asText())) {
                continue;
            }
            result.add(orderView(order, me));
        }
        return c.collection(result);
    }

    private ObjectNode getOrder(Call c) {
        ObjectNode me = c.me();
        ObjectNode order = c.has("slug") ? store.findBy("manufacturing_orders", "slug", c.str("slug"))
                : store.find("manufacturing_orders", c.required("id"));
        if (order == null) {
            throw new Call.ApiError(2, "Unknown manufacturing order");
        }
        List<ObjectNode> result = new ArrayList<>();
        result.add(orderView(order, me));
        return Store.collection(result, 1, 0);
    }
}
