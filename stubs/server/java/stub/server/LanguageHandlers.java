/*
 * Stand-in for the app's backend server, which can't be had here.
 * LanguageHandlers: translation tasks for how-to texts (language/translate, status, get). The
 * translation engine behind them is not rebuilt: this is a plain stand-in that replaces the words
 * found in the glossary of settings.json and marks the other texts with the target language
 * ("[de] text"). A task moves one status step (created, available, started, waiting, done) per
 * status poll, as the app's polling expects.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanguageHandlers {

    private static final int DONE = 4;
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private final Store store;
    private final HowToHandlers howtos;

    LanguageHandlers(Store store) {
        this.store = store;
        this.howtos = new HowToHandlers(store);
    }

    void register(Map<String, Call.Route> routes) {
        routes.put("language/translate", this::translate);
        routes.put("language/status", c -> task(c, true));
        routes.put("language/get", c -> task(c, false));
    }

    private ObjectNode translate(Call c) {
        ObjectNode me = c.me();
        JsonNode param = c.params.path("param");
        List<String> texts = c.strings("q");
        if (texts.isEmpty() || !param.isObject()) {
            throw new Call.ApiError(2, "Missing q or param");
        }
        Long howtoId = c.lng("howto") != null ? c.lng("howto") : param.hasNonNull("howto_id") ? param.path("howto_id").asLong() : null;
        // A draft not saved yet has a negative id: its texts are translated without a stored how-to.
        if (howtoId != null && howtoId > 0 && !howtos.canEdit(howtos.howto(howtoId), me)) {
            throw Call.denied();
        }
        String source = param.path("source").asText(c.str("source"));
        List<String> targets = new ArrayList<>();
        param.path("target").forEach(t -> targets.add(t.asText()));
        if (targets.isEmpty()) {
            targets.addAll(c.strings("target"));
        }
        if (targets.isEmpty()) {
            throw new Call.ApiError(40, "Empty Language");
        }
        ObjectNode task = store.list("translations").addObject();
        task.put("id", store.nextId("translation"));
        task.put("user_id", me.path("id").asLong());
        task.put("howto", howtoId);
        task.put("done", false);
        task.put("current_status", 0);
        task.set("param", param);
        ArrayNode data = task.putArray("data");
        for (String text : texts) {
            ObjectNode item = data.addObject();
            item.put("source", text);
            ObjectNode target = item.putObject("target");
            for (String language : targets) {
                target.put(language, translate(text, source, language));
            }
        }
        return Call.model(view(task, false));
    }

    private String translate(String text, String source, String target) {
        JsonNode glossary = store.settings.path("glossary").path(source + "-" + target);
        StringBuffer out = new StringBuffer();
        Matcher m = WORD.matcher(text);
        boolean known = false;
        while (m.find()) {
            JsonNode word = glossary.get(m.group().toLowerCase());
            known |= word != null;
            m.appendReplacement(out, Matcher.quoteReplacement(word == null ? m.group() : word.asText()));
        }
        m.appendTail(out);
        return known ? out.toString() : "[" + target + "] " + text;
    }

    private ObjectNode task(Call c, boolean poll) {
        ObjectNode me = c.me();
        ObjectNode task = store.find("translations", c.required("id"));
        if (task == null || task.path("user_id").asLong() != me.path("id").asLong()
                || c.lng("howto") != null && task.path("howto").asLong() != c.lng("howto")) {
            throw new Call.ApiError(2, "Unknown translation task");
        }
        if (poll && task.path("current_status").asInt() < DONE) {
            task.put("current_status", task.path("current_status").asInt() + 1);
            task.put("done", task.path("current_status").asInt() == DONE);
        }
        return Call.model(view(task, task.path("done").asBoolean()));
    }

    private static ObjectNode view(ObjectNode task, boolean withData) {
        ObjectNode out = task.deepCopy();
        out.remove("user_id");
        if (!withData) {
            out.putArray("data");
        }
        return out;
    }
}
