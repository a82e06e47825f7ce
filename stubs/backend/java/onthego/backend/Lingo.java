/*
 * Part of the backend stand-in (see Backend.java): Lingo bots, their reviews and drills, and the Lingo Finder's sentence search.
 *
 * A bot (topic) is kept as {id, owner_id, topic, theme, level, is_public, type, profile_image, tags[], expressions[],
 * related[], shared_users[], shared_classes[], flow_id, archive}; each expression {id, expression, native, answers[],
 * natives[]}. A caller sees the bots it owns, the public ones and those shared with it; each user has one private
 * Repetition bot, the daily archive, made at its first load. Per user: favourites, ratings, the drills' history.
 * The Question Me Bot answers a question that some visible bot asks with that bot's first answer; translations
 * come from the sentence pairs the bots hold; the sentence search looks through the visible bots' sentences
 * (no dictionary here: definition and synonyms come back empty).
 * Action codes (no caller checks them): 40 for the bot paths, 41 for the sentence search and copy.
 */
package onthego.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

class Lingo {
    /** Words the filter_sentences check refuses (a word starting with one of these). */
    static final String[] OBSCENE = {"fuck", "shit", "bitch", "asshole", "bastard", "cunt", "dick", "pussy", "slut", "whore"};
    static final Pattern QUESTION = Pattern.compile("(?i)(what|who|whom|whose|where|when|why|how|which|is|are|am|was|were|do|does|did|can|could|will|would|should|may|have|has)\\b.*");

    final Backend b;
    final Map<Integer, JSONObject> topics = new LinkedHashMap<>();
    final Map<Integer, Integer> archives = new HashMap<>();
    final Map<Integer, Set<Integer>> favorites = new HashMap<>();
    final Map<Integer, Map<Integer, Integer>> rates = new HashMap<>();
    final Map<Integer, List<JSONObject>> reviews = new HashMap<>(), history = new HashMap<>();
    final Map<String, Integer> sentenceIds = new HashMap<>();
    int nextTopicId = 1, nextExpressionId = 1, nextReviewId = 1;

    Lingo(Backend b) {
        this.b = b;
        b.on("/get_lingo_topics", "40", true, q -> q.ok(topics(Backend.me(q))));
        b.on("/lingo/search", "40", true, q -> {
            String key = q.get("search_key").toLowerCase(Locale.US);
            JSONArray found = new JSONArray();
            for (JSONObject t : topics.values()) {
                String text = (t.getString("topic") + " " + t.getString("theme") + " " + organization(t) + " "
                        + join(t.getJSONArray("tags"), " ")).toLowerCase(Locale.US);
                if (!t.getBoolean("archive") && visible(t, Backend.me(q)) && text.contains(key)) found.put(view(t, Backend.me(q)));
            }
            return q.ok(found);
        });
        b.on("GET /lingo/favorite", "40", true, q -> {
            int me = Backend.me(q);
            archive(me);
            JSONArray own = new JSONArray(), favorite = new JSONArray();
            for (JSONObject t : topics.values()) {
                if (t.getInt("owner_id") == me) own.put(view(t, me));
                else if (favorites.getOrDefault(me, Set.of()).contains(t.getInt("id")) && visible(t, me)) favorite.put(view(t, me));
            }
            return q.ok(new JSONObject().put("own", own).put("favorite", favorite));
        });
        b.on("POST /lingo", "40", true, q -> {
            if (q.get("title").isEmpty() || q.get("photo").isEmpty()) return q.fail("01");
            JSONObject t = newTopic(Backend.me(q), 0);
            JSONObject answer = save(t, q);
            if (answer != null) { topics.remove(t.getInt("id")); return answer; }
            return q.ok(new JSONObject().put("topic_id", t.getInt("id")).put("profile_image", t.getString("profile_image")));
        });
        b.on("GET /lingo/{id}", "40", true, q -> {
            JSONObject t = shown(q);
            return t == null ? q.fail("01") : q.ok(view(t, Backend.me(q)));
        });
        b.on("PUT /lingo/{id}", "40", true, q -> {
            JSONObject t = owned(q);
            if (t == null || q.get("title").isEmpty()) return q.fail("01");
            JSONObject before = new JSONObject(t.toString()), answer = save(t, q);
            if (answer != null) topics.put(t.getInt("id"), before);
            return answer != null ? answer : q.ok(null);
        });
        b.on("DELETE /lingo/{id}", "40", true, q -> {
            JSONObject t = owned(q);
            if (t == null || t.getBoolean("archive")) return q.fail("01");
            topics.remove(t.getInt("id"));
            return q.ok(null);
        });
        b.on("PUT /lingo/{id}/favorite", "40", true, q -> {
            JSONObject t = shown(q);
            if (t == null || t.getInt("owner_id") == Backend.me(q)) return q.fail("01");
            Set<Integer> mine = favorites.computeIfAbsent(Backend.me(q), k -> new HashSet<>());
            if ("1".equals(q.get("is_favorite"))) mine.add(t.getInt("id"));
            else mine.remove(t.getInt("id"));
            return q.ok(null);
        });
        b.on("POST /lingo/{id}/rate", "40", true, q -> {
            JSONObject t = shown(q);
            int rate = (int) Math.ceil(Double.parseDouble("0" + q.get("rate")));
            if (t == null || rate < 1 || rate > 5) return q.fail("01");
            rates.computeIfAbsent(t.getInt("id"), k -> new HashMap<>()).put(Backend.me(q), rate);
            return q.ok(null);
        });
        b.on("GET /lingo/{id}/related", "40", true, q -> {
            JSONObject t = shown(q);
            if (t == null) return q.fail("01");
            JSONArray related = new JSONArray();
            for (int i = 0; i < t.getJSONArray("related").length(); i++) {
                JSONObject r = topics.get(t.getJSONArray("related").getInt(i));
                if (r != null && visible(r, Backend.me(q))) related.put(view(r, Backend.me(q)));
            }
            return q.ok(related);
        });
        b.on("GET /lingo/{id}/review", "40", true, q -> {
            JSONObject t = shown(q);
            return t == null ? q.fail("01") : q.ok(new JSONArray(reviews.getOrDefault(t.getInt("id"), List.of())));
        });
        b.on("POST /lingo/{id}/review", "40", true, q -> {
            JSONObject t = shown(q);
            if (t == null || q.get("review").isEmpty()) return q.fail("01");
            reviews.computeIfAbsent(t.getInt("id"), k -> new ArrayList<>()).add(new JSONObject().put("id", nextReviewId++)
                    .put("review", q.get("review")).put("user_id", Backend.me(q)).put("name", q.user.getString("name"))
                    .put("date", Backend.now()));
            return q.ok(null);
        });
        b.on("PUT /lingo/{id}/review", "40", true, q -> {
            JSONObject t = shown(q);
            if (t == null || q.get("review").isEmpty()) return q.fail("01");
            for (JSONObject r : reviews.getOrDefault(t.getInt("id"), List.of())) {
                if (String.valueOf(r.getInt("id")).equals(q.get("review_id")) && r.getInt("user_id") == Backend.me(q)) {
                    r.put("review", q.get("review"));
                    return q.ok(null);
                }
            }
            return q.fail("01");
        });
        b.on("/get_lingo_expressions", "40", true, q -> {
            JSONObject t = topics.get(number(q.get("topic_id")));
            if (t == null || !visible(t, Backend.me(q))) return q.fail("01");
            JSONArray out = new JSONArray();
            for (int i = 0; i < t.getJSONArray("expressions").length(); i++) {
                JSONObject e = t.getJSONArray("expressions").getJSONObject(i);
                out.put(new JSONObject().put("id", e.getInt("id")).put("expression", e.getString("expression"))
                        .put("native", e.getString("native")).put("file_url", "")
                        .put("answers", join(e.getJSONArray("answers"), "|")).put("native_answer", join(e.getJSONArray("natives"), "|")));
            }
            return q.ok(out);
        });
        b.on("/add_lingo_users_answer", "40", true, this::answered);
        b.on("/add_lingo_answer", "40", true, this::answered);
        b.on("/get_lingo_history", "40", true, q -> q.ok(new JSONArray(history.getOrDefault(Backend.me(q), List.of()))));
        b.on("/lingo/filter_sentences", "40", true, q -> {
            JSONArray sentences = new JSONArray(q.get("sentences").isEmpty() ? "[]" : q.get("sentences"));
            for (int i = 0; i < sentences.length(); i++) {
                for (String word : sentences.optString(i).toLowerCase(Locale.US).split("[^a-z]+")) {
                    for (String bad : OBSCENE) if (word.startsWith(bad)) return q.ok(1);
                }
            }
            return q.ok(0);
        });
        b.on("/lingo/translate_sentence", "40", true, q -> {
            String sentence = q.get("sentence");
            for (JSONObject t : topics.values()) {
                JSONArray es = t.getJSONArray("expressions");
                for (int i = 0; i < es.length(); i++) {
                    JSONObject e = es.getJSONObject(i);
                    if (e.getString("expression").equalsIgnoreCase(sentence) && !e.getString("native").isEmpty()) return q.ok(e.getString("native"));
                    for (int j = 0; j < e.getJSONArray("answers").length(); j++) {
                        if (e.getJSONArray("answers").getString(j).equalsIgnoreCase(sentence) && !e.getJSONArray("natives").optString(j).isEmpty())
                            return q.ok(e.getJSONArray("natives").getString(j));
                    }
                }
            }
            return q.fail("01");
        });
        b.on("/lingo/wiki_answer", "40", true, q -> {
            String question = words(q.get("question"));
            if (!QUESTION.matcher(question).matches()) return q.fail("01");
            for (JSONObject t : topics.values()) {
                if (!visible(t, Backend.me(q))) continue;
                JSONArray es = t.getJSONArray("expressions");
                for (int i = 0; i < es.length(); i++) {
                    JSONObject e = es.getJSONObject(i);
                    if (words(e.getString("expression")).equals(question) && e.getJSONArray("answers").length() > 0)
                        return q.ok(e.getJSONArray("answers").getString(0));
                }
            }
            return q.fail("02");
        });
        b.on("/sentence/search", "41", true, q -> {
            String key = q.get("keywords").toLowerCase(Locale.US).replaceAll("\\s+", " ");
            Pattern phrase = Pattern.compile("(?i)\\b" + Pattern.quote(key) + "\\b");
            List<String> found = new ArrayList<>();
            for (JSONObject t : topics.values()) {
                if (!visible(t, Backend.me(q))) continue;
                JSONArray es = t.getJSONArray("expressions");
                for (int i = 0; i < es.length(); i++) {
                    JSONArray answers = es.getJSONObject(i).getJSONArray("answers");
                    List<String> candidates = new ArrayList<>();
                    candidates.add(es.getJSONObject(i).getString("expression"));
                    for (int j = 0; j < answers.length(); j++) candidates.add(answers.getString(j));
                    for (String s : candidates) if (!key.isEmpty() && phrase.matcher(s).find() && !found.contains(s)) found.add(s);
                }
            }
            int from = Math.min(number(q.get("num_of_posts")), found.size());
            int to = Math.min(found.size(), from + Math.max(1, number(q.get("limit_posts"))));
            JSONArray data = new JSONArray();
            for (String s : found.subList(from, to)) {
                data.put(new JSONObject().put("id", sentenceIds.computeIfAbsent(s, k -> sentenceIds.size() + 1)).put("sentence", s));
            }
            return q.ok(data).put("key", key).put("synonyms", new JSONArray()).put("definition", "")
                    .put("synset", "").put("infinitive", "");
        });
    }

    /** The bots a user sees in the Lingobot home (and the whiteboard's lingo_topics): own, public and shared, newest first. */
    JSONArray topics(int viewer) throws JSONException {
        archive(viewer);
        JSONArray out = new JSONArray();
        List<JSONObject> all = new ArrayList<>(topics.values());
        for (int i = all.size() - 1; i >= 0; i--) if (visible(all.get(i), viewer)) out.put(view(all.get(i), viewer));
        return out;
    }

    /** The caller's daily archive: a private Repetition bot, made at its first use. */
    private JSONObject archive(int user) throws JSONException {
        Integer id = archives.get(user);
        if (id != null && topics.containsKey(id)) return topics.get(id);
        JSONObject t = newTopic(user, 0).put("topic", "Daily Archive").put("type", 1).put("archive", true)
                .put("profile_image", Backend.imageUrl(user));
        archives.put(user, t.getInt("id"));
        return t;
    }

    private JSONObject newTopic(int owner, int flowId) throws JSONException {
        JSONObject t = new JSONObject().put("id", nextTopicId++).put("owner_id", owner).put("topic", "")
                .put("theme", "Everyday Expression").put("level", 0).put("is_public", 0).put("type", 0)
                .put("profile_image", "").put("tags", new JSONArray()).put("expressions", new JSONArray())
                .put("related", new JSONArray()).put("shared_users", new JSONArray()).put("shared_classes", new JSONArray())
                .put("flow_id", flowId).put("archive", false);
        topics.put(t.getInt("id"), t);
        return t;
    }

    /** Sets a bot's fields from POST / PUT lingo; a refused request's answer, or null. */
    private JSONObject save(JSONObject t, Backend.Req q) throws JSONException {
        JSONArray expressions = new JSONArray(q.get("expressions").isEmpty() ? "[]" : q.get("expressions")), kept = new JSONArray();
        boolean repetition = t.getBoolean("archive") || "1".equals(q.get("type"));
        for (int i = 0; i < expressions.length(); i++) {
            JSONObject e = expressions.getJSONObject(i);
            JSONArray given = e.has("answers") ? e.getJSONArray("answers") : new JSONArray(), answers = new JSONArray(), natives = new JSONArray();
            for (int j = 0; j < given.length(); j++) {
                JSONObject a = given.getJSONObject(j);
                if (a.optString("answer").trim().isEmpty()) continue;
                answers.put(a.getString("answer").trim().replace("|", " "));
                natives.put(a.optString("native").trim().replace("|", " "));
            }
            if (e.optString("question").trim().isEmpty()) continue;
            if (answers.length() == 0 && !repetition) return q.fail("02");
            kept.put(new JSONObject().put("id", nextExpressionId++).put("expression", e.getString("question").trim())
                    .put("native", e.optString("native").trim()).put("answers", answers).put("natives", natives));
        }
        if (kept.length() == 0) return q.fail("02");
        t.put("topic", q.get("title")).put("expressions", kept).put("tags", new JSONArray(q.get("tags").isEmpty() ? "[]" : q.get("tags")))
                .put("shared_users", new JSONArray(q.get("shared_users").isEmpty() ? "[]" : q.get("shared_users")))
                .put("shared_classes", new JSONArray(q.get("shared_classes").isEmpty() ? "[]" : q.get("shared_classes")));
        if (!t.getBoolean("archive")) {
            t.put("theme", q.get("theme").isEmpty() ? "Everyday Expression" : q.get("theme")).put("level", number(q.get("level")))
                    .put("is_public", "1".equals(q.get("is_public")) ? 1 : 0).put("type", repetition ? 1 : 0);
        }
        if (!q.get("photo").isEmpty()) t.put("profile_image", b.saveFile(q.get("photo"), "jpg"));
        if (q.p.containsKey("related_topics")) t.put("related", new JSONArray(q.get("related_topics").isEmpty() ? "[]" : q.get("related_topics")));
        return null;
    }

    /** A drill's answer, kept in the caller's history, newest first. */
    private JSONObject answered(Backend.Req q) throws JSONException {
        for (JSONObject t : topics.values()) {
            JSONArray es = t.getJSONArray("expressions");
            for (int i = 0; i < es.length(); i++) {
                if (String.valueOf(es.getJSONObject(i).getInt("id")).equals(q.get("question_id")) && !q.get("answer").isEmpty()) {
                    history.computeIfAbsent(Backend.me(q), k -> new ArrayList<>()).add(0, new JSONObject()
                            .put("question_id", es.getJSONObject(i).getInt("id")).put("question", es.getJSONObject(i).getString("expression"))
                            .put("answer", q.get("answer")).put("topic_id", t.getInt("id")).put("date", Backend.now()));
                    return q.ok(null);
                }
            }
        }
        return q.fail("01");
    }

    boolean visible(JSONObject t, int viewer) throws JSONException {
        if (t.getInt("owner_id") == viewer) return true;
        if (t.getBoolean("archive")) return false;
        if (t.getInt("is_public") == 1) return true;
        for (int i = 0; i < t.getJSONArray("shared_users").length(); i++) if (t.getJSONArray("shared_users").optInt(i) == viewer) return true;
        return false;
    }

    /** The bot of the path's {id} when the caller may see it. */
    private JSONObject shown(Backend.Req q) throws JSONException {
        JSONObject t = topics.get(number(q.get("id")));
        return t != null && visible(t, Backend.me(q)) ? t : null;
    }

    private JSONObject owned(Backend.Req q) throws JSONException {
        JSONObject t = topics.get(number(q.get("id")));
        return t != null && t.getInt("owner_id") == Backend.me(q) ? t : null;
    }

    private String organization(JSONObject t) throws JSONException {
        JSONObject owner = b.users.get(t.getInt("owner_id"));
        if (owner == null) return "";
        return owner.optString("organization").isEmpty() ? owner.getString("name") : owner.getString("organization");
    }

    /** A bot as the app reads it (objects/lingo/Topic), for this viewer. */
    JSONObject view(JSONObject t, int viewer) throws JSONException {
        int id = t.getInt("id");
        JSONObject owner = b.users.get(t.getInt("owner_id"));
        StringBuilder shared = new StringBuilder();
        for (int i = 0; i < t.getJSONArray("shared_users").length(); i++) {
            JSONObject u = b.users.get(t.getJSONArray("shared_users").optInt(i));
            if (u != null) shared.append(shared.length() > 0 ? "|" : "").append(u.getInt("user_id")).append(',').append(u.getString("name").replace(",", " ").replace("|", " "));
        }
        return new JSONObject().put("id", id).put("owner_id", t.getInt("owner_id")).put("profile_image", t.getString("profile_image"))
                .put("topic", t.getString("topic")).put("organization", organization(t)).put("theme", t.getString("theme"))
                .put("base_language", owner == null ? "" : owner.optString("base_language"))
                .put("is_public", t.getInt("is_public")).put("type", t.getInt("type"))
                .put("is_my_daily_archive", t.getBoolean("archive") && t.getInt("owner_id") == viewer ? 1 : 0)
                .put("is_favorite", favorites.getOrDefault(viewer, Set.of()).contains(id) ? 1 : 0)
                .put("rate", rates.getOrDefault(id, Map.of()).getOrDefault(viewer, 0))
                .put("tags", join(t.getJSONArray("tags"), ",")).put("review_count", reviews.getOrDefault(id, List.of()).size())
                .put("level", t.getInt("level")).put("in_order", 1).put("shared_users", shared.toString()).put("shared_classes", "")
                .put("flow_id", t.getInt("flow_id"));
    }

    /** Lower case, letters, digits and single spaces. */
    static String words(String s) {
        return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9' ]", " ").trim().replaceAll("\\s+", " ");
    }

    static String join(JSONArray a, String separator) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.length(); i++) s.append(i > 0 ? separator : "").append(a.optString(i));
        return s.toString();
    }

    static int number(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }
}
