/*
 * Part of the backend stand-in (see Backend.java): useful expressions with their comments and translations, search, guides.
 *
 * The expressions are the server's own catalogue, one list per English level, each with its translations
 * (served as AI translations); the feed offers the caller's level's list with today's expression first
 * (forFeed). A comment with reply_user_id 0 is a translation into the writer's base language (ModifyActivity
 * sends those), -1 a comment on the expression, another id a reply to that user.
 * Action codes no caller checks are this stub's own: add_useful_expression_comments 36, edit 44.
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
import java.util.function.Predicate;

/**
 * Builds the expression catalogue in the constructor, giving ids 1 upward in CATALOGUE order and
 * storing each row's five translations under user 0, then registers the handlers with Backend
 * through b.on. The handlers share the in-memory maps below; comment and translation ids come from
 * two counters that only grow, so a deleted id is never reused. Responses are copies of the stored
 * objects, reparsed from their text, with display fields added (author name, like count, the
 * caller's own like), so changing a response never changes the store. A request id that fails to
 * parse becomes 0, which matches no stored expression, comment or translation.
 */
class Expressions {
    static final String AUTHOR = "Daily Expression";
    static final String[] TRANSLATED = {"Korean", "Japanese", "Chinese", "Spanish", "Portuguese"};
    /** level, sentence, then its translations in the TRANSLATED languages. */
    static final String[][] CATALOGUE = {
            {"Beginner", "How are you doing today?", "오늘 어떻게 지내세요?", "今日の調子はどうですか？", "你今天过得怎么样？",
                    "¿Cómo estás hoy?", "Como você está hoje?"},
            {"Beginner", "Could you say that again, please?", "다시 한 번 말씀해 주시겠어요?", "もう一度言っていただけますか？",
                    "请你再说一遍好吗？", "¿Podría repetirlo, por favor?", "Você poderia repetir, por favor?"},
            {"Beginner", "I'm looking forward to it.", "정말 기대돼요.", "楽しみにしています。", "我很期待。",
                    "Tengo muchas ganas.", "Estou ansioso por isso."},
            {"Intermediate", "It slipped my mind.", "깜빡 잊어버렸어요.", "うっかり忘れていました。", "我一时忘了。",
                    "Se me olvidó por completo.", "Me esqueci completamente."},
            {"Intermediate", "Let's call it a day.", "오늘은 여기까지 합시다.", "今日はこれで終わりにしましょう。", "今天就到这里吧。",
                    "Dejémoslo por hoy.", "Vamos encerrar por hoje."},
            {"Intermediate", "I'm on my way.", "지금 가는 중이에요.", "今向かっています。", "我在路上了。",
                    "Voy en camino.", "Estou a caminho."},
            {"Advanced", "Don't beat around the bush.", "돌려 말하지 마세요.", "遠回しに言わないで。", "别拐弯抹角了。",
                    "No te andes con rodeos.", "Não enrole."},
            {"Advanced", "That's the last straw.", "더는 못 참겠어요.", "もう我慢の限界です。", "这是压垮骆驼的最后一根稻草。",
                    "Es la gota que colma el vaso.", "Essa foi a gota d'água."},
            {"Advanced", "Let's play it by ear.", "상황 봐서 결정합시다.", "臨機応変にいきましょう。", "我们随机应变吧。",
                    "Vamos a improvisar sobre la marcha.", "Vamos ver como as coisas vão."}};

    final Backend b;
    /** The catalogue by id: id, sentence, level. */
    final Map<Integer, JSONObject> expressions = new LinkedHashMap<>();
    /** Comments by id: id, post_id, user_id, reply_user_id, reply_user_name, comment, photo_dir, sound_dir, date. */
    final Map<Integer, JSONObject> comments = new LinkedHashMap<>();
    /** Translations by id: id, post_id, user_id (0 for the catalogue's own, the AI ones), language, comment, date. */
    final Map<Integer, JSONObject> translations = new LinkedHashMap<>();
    /** Who liked each comment, and each translation, by id. */
    final Map<Integer, Set<Integer>> commentLikes = new HashMap<>(), translationLikes = new HashMap<>();
    private int nextCommentId = 1, nextTranslationId = 1;

    Expressions(Backend b) {
        this.b = b;
        try {
            for (String[] row : CATALOGUE) {
                int id = expressions.size() + 1;
                expressions.put(id, new JSONObject().put("id", id).put("level", row[0]).put("sentence", row[1]));
                for (int i = 0; i < TRANSLATED.length; i++) translate(id, 0, TRANSLATED[i], row[i + 2]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        b.on("/get_useful_expression_reply", "35", true, q -> {
            JSONObject e = expressions.get(id(q, "useful_expression_id"));
            if (e == null) return q.fail("01");
            JSONArray mine = new JSONArray(), human = new JSONArray(), ai = new JSONArray();
            for (JSONObject c : comments.values())
                if (c.getInt("post_id") == e.getInt("id")) mine.put(shownComment(c, q));
            for (JSONObject t : translations.values())
                if (t.getInt("post_id") == e.getInt("id")) (t.getInt("user_id") == 0 ? ai : human).put(shownTranslation(t, q));
            return q.ok(new JSONObject().put("comment", mine).put("translation", human).put("ai_translation", ai));
        });
        b.on("POST /add_useful_expression_comments", "36", true, q -> {
            JSONObject e = expressions.get(id(q, "post_id"));
            String text = q.get("comment"), photo = q.get("photo"), sound = q.get("sound");
            if (e == null) return q.fail("01");
            if (text.isEmpty() && photo.isEmpty() && sound.isEmpty()) return q.fail("02");   // nothing said
            int reply = q.get("reply_user_id").isEmpty() ? -1 : Integer.parseInt(q.get("reply_user_id"));
            if (reply == 0) {
                if (text.isEmpty()) return q.fail("02");
                return q.ok(shownTranslation(translate(e.getInt("id"), Backend.me(q), q.user.getString("base_language"), text), q));
            }
            JSONObject c = new JSONObject().put("id", nextCommentId++).put("post_id", e.getInt("id"))
                    .put("user_id", Backend.me(q)).put("reply_user_id", reply).put("reply_user_name", q.get("reply_user_name"))
                    .put("comment", text).put("photo_dir", photo.isEmpty() ? "" : b.saveFile(photo, "jpg"))
                    .put("sound_dir", sound.isEmpty() ? "" : b.saveFile(sound, "m4a")).put("date", Backend.now());
            comments.put(c.getInt("id"), c);
            return q.ok(shownComment(c, q));
        });
        b.on("POST /edit_useful_expression_comment", "44", true, q -> {
            JSONObject c = comments.get(id(q, "comment_id"));
            if (c == null || c.getInt("user_id") != Backend.me(q)) return q.fail("01");
            String text = q.get("comment"), sound = q.get("sound");
            if (text.isEmpty() && sound.isEmpty() && c.getString("photo_dir").isEmpty()) return q.fail("02");
            c.put("comment", text);
            if (!sound.isEmpty()) c.put("sound_dir", b.saveFile(sound, "m4a"));
            return q.ok(shownComment(c, q));
        });
        b.on("/delete_useful_expression_comment", "43", true, q -> {
            JSONObject c = comments.get(id(q, "comment_id"));
            if (c == null || c.getInt("user_id") != Backend.me(q)) return q.fail("01");
            comments.remove(c.getInt("id"));
            commentLikes.remove(c.getInt("id"));
            return q.ok(null);
        });
        b.on("/set_useful_expression_comment_like", "37", true, q -> like(q, comments, commentLikes, "comment_id", true, t -> true));
        b.on("/set_useful_expression_comment_unlike", "38", true, q -> like(q, comments, commentLikes, "comment_id", false, t -> true));
        Predicate<JSONObject> human = t -> t.optInt("user_id") != 0, machine = t -> t.optInt("user_id") == 0;
        b.on("/set_useful_expression_translation_like", "39", true,
                q -> like(q, translations, translationLikes, "useful_expression_translation_id", true, human));
        b.on("/set_useful_expression_translation_unlike", "40", true,
                q -> like(q, translations, translationLikes, "useful_expression_translation_id", false, human));
        b.on("/set_useful_expression_ai_translation_like", "45", true,
                q -> like(q, translations, translationLikes, "useful_expression_ai_translation_id", true, machine));
        b.on("/set_useful_expression_ai_translation_unlike", "46", true,
                q -> like(q, translations, translationLikes, "useful_expression_ai_translation_id", false, machine));
        b.on("/get_useful_expression_comment_likes", "41", true,
                q -> likers(q, comments, commentLikes, "useful_expression_comment_id"));
        b.on("/get_useful_expression_translation_likes", "42", true,
                q -> likers(q, translations, translationLikes, "useful_expression_translation_id"));

        // The total search: teachers, words and tags in posts and expressions (friends: People's search_in_friends).
        b.on("/v1.4/search_in_teachers", "41", true, q -> {
            int me = Backend.me(q);
            String key = q.get("search_key").toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : b.users.values()) {
                int id = u.getInt("user_id");
                String name = u.getString("name"), theme = u.getString("instructor_type");
                if (id == me || u.getInt("is_instructor") != 1) continue;
                if ((name + " " + theme).toLowerCase(Locale.ROOT).contains(key))
                    found.add(new JSONObject().put("instructor_id", id).put("name", name).put("instructor_type", theme)
                            .put("profile_image_dir", u.getString("profile_image_dir"))
                            .put("base_language", u.getString("base_language")).put("location", u.getString("location"))
                            .put("instructor_initial", u.getString("instructor_initial")).put("is_instructor", 1)
                            .put("check_added", b.follows(me, id) ? 1 : 0));
            }
            return q.ok(page(q, found));
        });
        // Tags: posts whose theme (the tag a post shows) or text holds a #tag starting with the key, newest first.
        b.on("/v1.4/search_in_tags", "30", true, q -> {
            String key = q.get("search_key").toLowerCase(Locale.ROOT).replace("#", "");
            return q.ok(page(q, posts(q, p -> ("#" + p.getString("theme") + " " + p.getString("title") + " " + p.getString("comment"))
                    .toLowerCase(Locale.ROOT).matches("(?s).*#" + java.util.regex.Pattern.quote(key) + ".*"))));
        });
        // Words: the expressions at any level whose sentence holds the key, then the posts whose text does. A Just Talk
        // post (post_type 3) is left out: the words search reads post_type 3 as an expression.
        b.on("/v1.4/search_in_words", "29", true, q -> {
            String key = q.get("search_key").toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject e : expressions.values())
                if (e.getString("sentence").toLowerCase(Locale.ROOT).contains(key)) found.add(shown(e, q));
            found.addAll(posts(q, p -> p.getInt("post_type") != 3 && (p.getString("title") + " "
                    + p.getString("comment")).toLowerCase(Locale.ROOT).contains(key)));
            return q.ok(page(q, found));
        });
    }

    /** The posts the caller may see that pass the test, newest first, as the feed shows them. */
    private List<JSONObject> posts(Backend.Req q, People.PostTest test) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : b.posts.posts.values())
            if (b.posts.visible(p, Backend.me(q)) && test.test(p)) found.add(0, b.posts.view(p, Backend.me(q)));
        return found;
    }

    /** The caller's level's expressions with today's first: the feed's useful_expression (none before a level is chosen). */
    JSONArray forFeed(Backend.Req q) throws JSONException {
        List<JSONObject> level = new ArrayList<>();
        for (JSONObject e : expressions.values())
            if (e.getString("level").equals(q.user.optString("eng_level"))) level.add(e);
        JSONArray out = new JSONArray();
        int day = (int) (System.currentTimeMillis() / 86_400_000L);
        for (int i = 0; i < level.size(); i++) out.put(shown(level.get((day + i) % level.size()), q));
        return out;
    }

    /** An expression as the app reads it (post_type 3 in the words search), translated into the caller's base language. */
    JSONObject shown(JSONObject e, Backend.Req q) throws JSONException {
        String translation = "";
        for (JSONObject t : translations.values())
            if (t.getInt("post_id") == e.getInt("id") && t.getInt("user_id") == 0
                    && t.getString("language").equals(q.user.optString("base_language"))) translation = t.getString("comment");
        int count = 0;
        for (JSONObject c : comments.values()) if (c.getInt("post_id") == e.getInt("id")) count++;
        return new JSONObject(e.toString()).put("post_type", 3).put("user_id", 0).put("name", AUTHOR)
                .put("profile_image", Backend.imageUrl(0)).put("translation", translation).put("comment_count", count);
    }

    private JSONObject translate(int expressionId, int userId, String language, String text) throws JSONException {
        JSONObject t = new JSONObject().put("id", nextTranslationId++).put("post_id", expressionId).put("user_id", userId)
                .put("language", language).put("comment", text).put("date", Backend.now());
        translations.put(t.getInt("id"), t);
        return t;
    }

    private JSONObject shownComment(JSONObject c, Backend.Req q) throws JSONException {
        JSONObject by = b.users.get(c.getInt("user_id"));
        Set<Integer> likes = commentLikes.getOrDefault(c.getInt("id"), Set.of());
        return new JSONObject(c.toString()).put("name", by.getString("name"))
                .put("profile_image_dir", by.getString("profile_image_dir")).put("base_language", by.getString("base_language"))
                .put("like_count", likes.size()).put("check_like", likes.contains(Backend.me(q)) ? 1 : 0);
    }

    private JSONObject shownTranslation(JSONObject t, Backend.Req q) throws JSONException {
        JSONObject by = b.users.get(t.getInt("user_id"));
        Set<Integer> likes = translationLikes.getOrDefault(t.getInt("id"), Set.of());
        return new JSONObject(t.toString()).put("name", by == null ? "AI Translation" : by.getString("name"))
                .put("profile_image", by == null ? Backend.imageUrl(0) : by.getString("profile_image_dir"))
                .put("like_count", likes.size()).put("check_like", likes.contains(Backend.me(q)) ? 1 : 0);
    }

    private JSONObject like(Backend.Req q, Map<Integer, JSONObject> items, Map<Integer, Set<Integer>> likes, String key,
                            boolean on, Predicate<JSONObject> kind) throws JSONException {
        JSONObject item = items.get(id(q, key));
        if (item == null || !kind.test(item)) return q.fail("01");
        Set<Integer> who = likes.computeIfAbsent(item.getInt("id"), k -> new HashSet<>());
        if (on) who.add(Backend.me(q));
        else who.remove(Backend.me(q));
        return q.ok(null);
    }

    private JSONObject likers(Backend.Req q, Map<Integer, JSONObject> items, Map<Integer, Set<Integer>> likes, String key)
            throws JSONException {
        JSONObject item = items.get(id(q, key));
        if (item == null) return q.fail("01");
        JSONArray out = new JSONArray();
        for (int id : likes.getOrDefault(item.getInt("id"), Set.of())) {
            JSONObject u = b.users.get(id);
            out.put(new JSONObject().put("user_id", id).put("name", u.getString("name"))
                    .put("profile_image_dir", u.getString("profile_image_dir"))
                    .put("is_following", b.follows(Backend.me(q), id) ? 1 : 0));
        }
        return q.ok(out);
    }

    /** num_of_posts rows skipped, then limit_posts rows (20 when not given or 0). */
    static JSONArray page(Backend.Req q, List<JSONObject> all) {
        int from = q.get("num_of_posts").isEmpty() ? 0 : Integer.parseInt(q.get("num_of_posts"));
        int limit = q.get("limit_posts").isEmpty() ? 0 : Integer.parseInt(q.get("limit_posts"));
        JSONArray out = new JSONArray();
        for (int i = from; i < all.size() && i < from + (limit > 0 ? limit : 20); i++) out.put(all.get(i));
        return out;
    }

    private static int id(Backend.Req q, String key) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
