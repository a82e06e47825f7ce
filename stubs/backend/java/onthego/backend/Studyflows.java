/*
 * Part of the backend stand-in (see Backend.java): study flows, their comments and ratings.
 * A flow is a set of sentences that the app shows three ways: a Lingo bot (lingo_id), a Glass pad
 * (pad_id) and a notebook (notebook_id). Flow id 0 is each user's own daily archive: the sentences
 * of their notebook "My Archives" (home, notebook 0), listed last among their flows.
 * Action codes (the app checks only the status): study_flow 60, search 61, meta 62, add 63, rate 64,
 * create / edit / delete 65, comments 66, glass sentences 67, export 68, unshare 69.
 * Statuses: 01 not found or not allowed, 02 a required field is empty (export: a sentence not the caller's).
 */
package onthego.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Studyflows {
    final Backend b;
    /** Flows by id; each holds the app's fields plus "expressions" and the id lists of its shares. */
    final Map<Integer, JSONObject> flows = new HashMap<>();
    /** Who added which flow, who ever added it, and who unshared a flow shared with them. */
    final Map<Integer, Set<Integer>> added = new HashMap<>(), everAdded = new HashMap<>(), unshared = new HashMap<>();
    /** Each flow's ratings by user. */
    final Map<Integer, Map<Integer, Integer>> rates = new HashMap<>();
    final List<JSONObject> comments = new ArrayList<>();
    private int nextFlowId = 1, nextCommentId = 1, nextSentenceId = 1;
    /** The Lingo bot id of a user's daily archive is this plus the user's id. */
    static final int ARCHIVE_BOT = 1000000;

    Studyflows(Backend b) {
        this.b = b;
        b.on("GET /study_flow", "60", true, q -> {
            int me = Backend.me(q);
            JSONArray mine = new JSONArray(), recommendations = new JSONArray();
            TreeMap<String, JSONArray> themed = new TreeMap<>();
            for (JSONObject f : newestFirst()) {
                if (isMine(f, me)) mine.put(json(f, me));
                else if (f.getInt("is_public") == 1) {
                    if (recommendations.length() < 10) recommendations.put(json(f, me));
                    themed.computeIfAbsent(f.getString("theme"), k -> new JSONArray()).put(json(f, me));
                }
            }
            mine.put(json(archive(me), me));
            return q.ok(mine).put("recommendations", recommendations).put("themed_flows", new JSONObject(themed));
        });
        b.on("/study_flow/search", "61", true, q -> {
            int me = Backend.me(q);
            String key = q.get("search_key").toLowerCase(Locale.US);
            JSONArray found = new JSONArray();
            for (JSONObject f : newestFirst()) {
                String text = (f.getString("title") + " " + f.getString("description") + " " + f.getString("theme")).toLowerCase(Locale.US);
                if (!key.isEmpty() && text.contains(key) && visible(f, me)) found.put(json(f, me));
            }
            return q.ok(found);
        });
        b.on("/study_flow/my_repetition", "60", true, q -> {
            int me = Backend.me(q), from = num(q, "num_of_posts"), limit = num(q, "limit_posts");
            JSONArray page = new JSONArray();
            int i = 0;
            for (JSONObject f : newestFirst()) {
                if (f.getInt("user_id") != me || f.getInt("type") != 1 || i++ < from) continue;
                if (limit > 0 && page.length() == limit) break;
                page.put(json(f, me));
            }
            return q.ok(page);
        });
        b.on("GET /study_flow/class/{class_id}", "60", true, q -> {
            int me = Backend.me(q), classId = num(q, "class_id");
            JSONArray shared = new JSONArray();
            for (JSONObject f : newestFirst()) if (ids(f, "shared_classes").contains(classId)) shared.put(json(f, me));
            return q.ok(shared);
        });
        b.on("GET /study_flow/{id}", "60", true, q -> {
            JSONObject f = flow(q);
            return f == null ? q.fail("01") : q.ok(json(f, Backend.me(q)));
        });
        b.on("GET /study_flow/meta/{id}", "62", true, q -> {
            JSONObject f = flow(q);
            if (f == null) return q.fail("01");
            int me = Backend.me(q), id = f.getInt("id");
            Map<Integer, Integer> r = rates.getOrDefault(id, Map.of());
            return q.ok(new JSONObject().put("average_rate", average(id)).put("rate", r.getOrDefault(me, 0))
                    .put("is_added", has(added, me, id) ? 1 : 0).put("is_prev_added", has(everAdded, me, id) ? 1 : 0));
        });
        b.on("POST /study_flow/add/{id}", "63", true, q -> {
            JSONObject f = flow(q);
            int me = Backend.me(q);
            if (f == null || f.getInt("id") == 0 || f.getInt("user_id") == me) return q.fail("02");
            boolean neu = added.computeIfAbsent(me, k -> new HashSet<>()).add(f.getInt("id"));
            everAdded.computeIfAbsent(me, k -> new HashSet<>()).add(f.getInt("id"));
            return neu ? q.ok(null) : q.fail("01");   // 01: already added
        });
        b.on("DELETE /study_flow/add/{id}", "63", true, q -> {
            JSONObject f = flow(q);
            if (f == null || !added.getOrDefault(Backend.me(q), Set.of()).contains(f.getInt("id"))) return q.fail("01");
            added.get(Backend.me(q)).remove(f.getInt("id"));
            return q.ok(null);
        });
        b.on("PUT /study_flow/rate/{id}", "64", true, q -> {
            JSONObject f = flow(q);
            int rate = num(q, "rate");
            if (f == null || f.getInt("id") == 0) return q.fail("01");
            if (rate < 0 || rate > 5) return q.fail("99");
            Map<Integer, Integer> r = rates.computeIfAbsent(f.getInt("id"), k -> new HashMap<>());
            if (rate == 0) r.remove(Backend.me(q)); else r.put(Backend.me(q), rate);
            return q.ok(average(f.getInt("id")));
        });
        b.on("POST /study_flow", "65", true, q -> {
            int me = Backend.me(q);
            if (q.get("title").isEmpty()) return q.fail("02");
            JSONObject f = new JSONObject().put("id", nextFlowId++).put("user_id", me).put("date", Backend.now())
                    .put("language", q.user.getString("base_language")).put("profile_image", Backend.imageUrl(0));
            f.put("lingo_id", f.getInt("id")).put("pad_id", f.getInt("id")).put("notebook_id", f.getInt("id"));
            if (!fill(f, q)) return q.fail("02");
            flows.put(f.getInt("id"), f);
            tellShared(f, me, List.of());
            return q.ok(new JSONObject().put("id", f.getInt("id")).put("profile_image", f.getString("profile_image")));
        });
        b.on("PUT /study_flow/{id}", "65", true, q -> {
            JSONObject f = flow(q);
            int me = Backend.me(q);
            if (f == null || f.getInt("user_id") != me) return q.fail("01");
            if (f.getInt("id") == 0) return saveArchive(q);
            List<Integer> before = ids(f, "shared_users");
            if (!fill(f, q)) return q.fail("02");
            tellShared(f, me, before);
            return q.ok(new JSONObject().put("profile_image", f.getString("profile_image")));
        });
        b.on("DELETE /study_flow/{id}", "65", true, q -> {
            JSONObject f = flow(q);
            if (f == null || f.getInt("id") == 0 || f.getInt("user_id") != Backend.me(q)) return q.fail("01");
            flows.remove(f.getInt("id"));
            comments.removeIf(c -> c.optInt("flow_id") == f.optInt("id"));
            return q.ok(null);
        });
        b.on("DELETE /study_flow/share/{id}", "69", true, q -> {
            JSONObject f = flow(q);
            int me = Backend.me(q);
            if (f == null || !sharedWith(f, me)) return q.fail("01");
            unshared.computeIfAbsent(me, k -> new HashSet<>()).add(f.getInt("id"));
            return q.ok(null);
        });
        b.on("POST /study_flow/export", "68", true, q -> {
            JSONObject f = flows.get(num(q, "flow_id"));
            int me = Backend.me(q);
            if (f == null || f.getInt("user_id") != me || f.getInt("type") != 1) return q.fail("01");
            for (int id : Classes.ids(q.get("sentence_ids[]"))) {
                JSONObject s = b.classes.sentences.get(id);
                if (s == null || s.getInt("user_id") != me) return q.fail("02");
                f.getJSONArray("expressions").put(new JSONObject().put("id", nextSentenceId++).put("expression", s.getString("original_content"))
                        .put("native", s.getString("translated_content")).put("answers", "").put("native_answer", "").put("file_url", ""));
                if ("1".equals(q.get("is_move"))) b.classes.sentences.remove(id);
            }
            return q.ok(null);
        });
        b.on("/study_flow/glass_sentences", "67", true, q -> {
            JSONObject f = flow(q);
            if (f == null) return q.fail("01");
            JSONArray notes = new JSONArray(), sentences = f.getJSONArray("expressions");
            for (int i = 0; i < sentences.length(); i++) {
                JSONObject e = sentences.getJSONObject(i);
                notes.put(new JSONObject().put("id", e.getInt("id")).put("sentence", e.getString("expression"))
                        .put("translation", e.getString("native")).put("file_url", e.optString("file_url")));
            }
            return q.ok(notes);
        });
        b.on("GET /study_flow/comment", "66", true, q -> {
            JSONArray list = new JSONArray();
            int flowId = num(q, "flow_id");
            for (JSONObject c : comments) {
                if (c.getInt("flow_id") != flowId || c.getInt("top_reply_id") != 0) continue;
                list.put(comment(c));
                for (JSONObject r : comments) if (r.getInt("top_reply_id") == c.getInt("id")) list.put(comment(r));
            }
            return q.ok(list);
        });
        b.on("POST /study_flow/comment", "66", true, q -> {
            JSONObject f = flows.get(num(q, "flow_id"));
            int me = Backend.me(q);
            if (f == null || !visible(f, me)) return q.fail("01");
            JSONObject c = new JSONObject().put("id", nextCommentId++).put("flow_id", f.getInt("id")).put("user_id", me)
                    .put("date", Backend.now()).put("reply_user_id", -1).put("top_reply_id", 0).put("actual_reply_id", 0);
            if (!q.get("replying_to").isEmpty()) {
                c.put("reply_user_id", num(q, "replying_to")).put("top_reply_id", num(q, "top_reply_id"))
                        .put("actual_reply_id", num(q, "actual_reply_id"));
            }
            if (!content(c, q)) return q.fail("02");
            comments.add(c);
            if (f.getInt("user_id") != me) b.notify(f.getInt("user_id"), 29, me, f.getInt("id"), c.getInt("id"),
                    q.user.getString("name") + " commented on your StudyFlow " + f.getString("title") + ".");
            return q.ok(new JSONObject().put("reply_id", c.getInt("id")));
        });
        b.on("PUT /study_flow/comment", "66", true, q -> {
            JSONObject c = findComment(num(q, "comment_id"));
            if (c == null || c.getInt("user_id") != Backend.me(q)) return q.fail("01");
            JSONObject edited = new JSONObject(c.toString()).put("comment", "").put("emoticon", 0);
            if (!q.p.containsKey("sound")) edited.put("sound_dir", c.optString("sound_dir"));
            if (!content(edited, q)) return q.fail("02");
            comments.set(comments.indexOf(c), edited);
            return q.ok(new JSONObject().put("reply_id", c.getInt("id")));
        });
        b.on("DELETE /study_flow/comment", "66", true, q -> {
            JSONObject c = findComment(num(q, "comment_id"));
            int me = Backend.me(q);
            if (c == null || (c.getInt("user_id") != me && flows.get(c.getInt("flow_id")).getInt("user_id") != me)) return q.fail("01");
            comments.removeIf(r -> r == c || r.optInt("top_reply_id") == c.optInt("id"));
            return q.ok(null);
        });
    }

    /** The flows the whiteboard feed shows its user (get_share_with_class's study_flows): their own first, as GET /study_flow lists them. */
    JSONArray feedFlows(int userId) throws JSONException {
        JSONArray mine = new JSONArray();
        for (JSONObject f : newestFirst()) if (isMine(f, userId)) mine.put(json(f, userId));
        return mine;
    }

    /** A flow's sentences as get_lingo_expressions answers them (its Lingo bot's expressions), or null for no flow's bot. */
    JSONArray topicExpressions(int topicId) throws JSONException {
        if (topicId > ARCHIVE_BOT && b.users.containsKey(topicId - ARCHIVE_BOT)) return archive(topicId - ARCHIVE_BOT).getJSONArray("expressions");
        for (JSONObject f : flows.values()) if (f.getInt("lingo_id") == topicId) return f.getJSONArray("expressions");
        return null;
    }

    /** The flow that {id} (or flow_id) names, if it exists; 0 is the caller's daily archive. */
    private JSONObject flow(Backend.Req q) throws JSONException {
        int id = num(q, q.p.containsKey("id") ? "id" : "flow_id");
        return id == 0 && q.user != null ? archive(Backend.me(q)) : flows.get(id);
    }

    /** A user's daily archive as a private Repetition flow, its sentences those of "My Archives". */
    private JSONObject archive(int user) throws JSONException {
        JSONArray sentences = new JSONArray();
        for (JSONObject s : b.classes.sentences.values()) {
            if (s.getInt("user_id") != user || s.getInt("notebook") != 0) continue;
            sentences.put(new JSONObject().put("id", s.getInt("mysen_post_id")).put("expression", s.getString("original_content"))
                    .put("native", s.getString("translated_content")).put("answers", "").put("native_answer", "").put("file_url", ""));
        }
        return new JSONObject().put("id", 0).put("user_id", user).put("date", Backend.now()).put("title", "My Archives")
                .put("language", b.users.get(user).getString("base_language")).put("profile_image", Backend.imageUrl(user))
                .put("theme", "Everyday Expression").put("description", "").put("is_public", 0).put("level", 0).put("type", 1)
                .put("lingo_id", ARCHIVE_BOT + user).put("pad_id", 0).put("notebook_id", 0).put("expressions", sentences)
                .put("shared_users", new JSONArray()).put("shared_classes", new JSONArray());
    }

    /** Edits the daily archive (PUT /study_flow/0): "My Archives" then holds the sentences sent, in their order. */
    private JSONObject saveArchive(Backend.Req q) throws JSONException {
        int me = Backend.me(q);
        JSONArray given = new JSONArray(q.get("expressions").isEmpty() ? "[]" : q.get("expressions"));
        for (int i = 0; i < given.length(); i++) if (given.getJSONObject(i).optString("question").trim().isEmpty()) return q.fail("02");
        b.classes.sentences.values().removeIf(s -> s.optInt("user_id") == me && s.optInt("notebook") == 0);
        for (int i = 0; i < given.length(); i++) {
            b.classes.sentence(me, 0, given.getJSONObject(i).getString("question").trim(), given.getJSONObject(i).optString("native").trim());
        }
        return q.ok(new JSONObject().put("profile_image", Backend.imageUrl(me)));
    }

    static int num(Backend.Req q, String name) {
        try { return Integer.parseInt(q.get(name)); } catch (NumberFormatException e) { return 0; }
    }

    /** Sets a flow's fields from a create or edit request; false when the title or a sentence is empty. */
    private boolean fill(JSONObject f, Backend.Req q) throws JSONException {
        JSONArray given = new JSONArray(q.get("expressions").isEmpty() ? "[]" : q.get("expressions")), sentences = new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            JSONObject e = given.getJSONObject(i);
            StringBuilder answers = new StringBuilder(), natives = new StringBuilder();
            JSONArray a = e.optJSONArray("answers");
            for (int j = 0; a != null && j < a.length(); j++) {
                answers.append(j > 0 ? "|" : "").append(a.getJSONObject(j).optString("answer"));
                natives.append(j > 0 ? "|" : "").append(a.getJSONObject(j).optString("native"));
            }
            if (e.optString("question").trim().isEmpty()) return false;
            sentences.put(new JSONObject().put("id", nextSentenceId++).put("expression", e.optString("question").trim())
                    .put("native", e.optString("native")).put("answers", answers).put("native_answer", natives).put("file_url", ""));
        }
        String title = q.get("title");
        if (title.isEmpty()) return false;
        f.put("title", title).put("theme", q.get("theme")).put("description", q.get("description"))
                .put("is_public", "1".equals(q.get("is_public")) ? 1 : 0).put("level", num(q, "level"))
                .put("type", "0".equals(q.get("type")) ? 0 : 1).put("expressions", sentences)
                .put("shared_users", new JSONArray(q.get("shared_users").isEmpty() ? "[]" : q.get("shared_users")))
                .put("shared_classes", new JSONArray(q.get("shared_classes").isEmpty() ? "[]" : q.get("shared_classes")));
        if (!q.get("profile_image").isEmpty()) f.put("profile_image", b.saveFile(q.get("profile_image"), "jpg"));
        return true;
    }

    /** Tells each user newly shared with (type 28). */
    private void tellShared(JSONObject f, int me, List<Integer> before) throws JSONException {
        for (int id : ids(f, "shared_users")) {
            if (!before.contains(id) && id != me && b.users.containsKey(id))
                b.notify(id, 28, me, f.getInt("id"), 0, b.users.get(me).getString("name") + " shared the StudyFlow " + f.getString("title") + " with you.");
        }
    }

    /** Sets a comment's text, photo, sound or emoticon from the request; false when it has none. */
    private boolean content(JSONObject c, Backend.Req q) throws JSONException {
        if (!q.get("emoticon").isEmpty()) return c.put("emoticon", num(q, "emoticon")).getInt("emoticon") != 0;
        c.put("comment", q.get("comment"));
        if (!q.get("photo").isEmpty()) c.put("photo_dir", b.saveFile(q.get("photo"), "jpg"));
        if (!q.get("sound").isEmpty()) c.put("sound_dir", b.saveFile(q.get("sound"), "m4a"));
        return !c.getString("comment").isEmpty() || !c.optString("photo_dir").isEmpty() || !c.optString("sound_dir").isEmpty();
    }

    private JSONObject findComment(int id) throws JSONException {
        for (JSONObject c : comments) if (c.getInt("id") == id) return c;
        return null;
    }

    /** A comment as the app reads it: with its author, its emoticon and, for a reply, the replied user's name. */
    private JSONObject comment(JSONObject c) throws JSONException {
        JSONObject u = b.users.get(c.getInt("user_id")), to = b.users.get(c.getInt("reply_user_id"));
        return Posts.withEmoticon(new JSONObject(c.toString()).put("username", u.getString("name")).put("profile_image_dir", u.getString("profile_image_dir"))
                .put("comment", c.optString("comment")).put("photo_dir", c.optString("photo_dir")).put("sound_dir", c.optString("sound_dir"))
                .put("emoticon", c.optInt("emoticon")).put("reply_user_name", to == null ? "" : to.getString("name")), c.optInt("emoticon"));
    }

    private List<JSONObject> newestFirst() {
        List<JSONObject> list = new ArrayList<>(flows.values());
        list.sort((x, y) -> y.optInt("id") - x.optInt("id"));
        return list;
    }

    static List<Integer> ids(JSONObject f, String key) {
        List<Integer> ids = new ArrayList<>();
        JSONArray a = f.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) ids.add(a.optInt(i));
        return ids;
    }

    private static boolean has(Map<Integer, Set<Integer>> sets, int user, int flow) {
        return sets.getOrDefault(user, Set.of()).contains(flow);
    }

    private boolean sharedWith(JSONObject f, int user) throws JSONException {
        return ids(f, "shared_users").contains(user) && !has(unshared, user, f.getInt("id"));
    }

    /** Among "my flows": my own, those I added and those shared with me. */
    private boolean isMine(JSONObject f, int user) throws JSONException {
        return f.getInt("user_id") == user || has(added, user, f.getInt("id")) || sharedWith(f, user);
    }

    private boolean visible(JSONObject f, int user) throws JSONException {
        return f.getInt("is_public") == 1 || isMine(f, user) || ids(f, "shared_users").contains(user);
    }

    private double average(int flowId) {
        return rates.getOrDefault(flowId, Map.of()).values().stream().mapToInt(Integer::intValue).average().orElse(0);
    }

    /** A flow as the app reads it (Studyflow(JSONObject)), seen by the given user. */
    JSONObject json(JSONObject f, int viewer) throws JSONException {
        JSONObject owner = b.users.get(f.getInt("user_id"));
        StringBuilder users = new StringBuilder(), classes = new StringBuilder();
        for (int id : ids(f, "shared_users")) {
            if (b.users.containsKey(id)) users.append(users.length() > 0 ? "|" : "").append(id).append(',').append(b.users.get(id).getString("name"));
        }
        for (int id : ids(f, "shared_classes")) classes.append(classes.length() > 0 ? "|" : "").append(id).append(',').append(className(id));
        JSONObject out = new JSONObject(f.toString()).put("username", owner.getString("name"))
                .put("user_profile", owner.getString("profile_image_dir")).put("shared_users", users.toString())
                .put("shared_classes", classes.toString()).put("is_added", has(added, viewer, f.getInt("id")) ? 1 : 0);
        out.remove("expressions");
        return out;
    }

    /** A class's name for "id,name" lists. */
    private String className(int id) {
        Classes.Klass c = b.classes.find(id);
        return c == null ? "" : c.name;
    }
}
