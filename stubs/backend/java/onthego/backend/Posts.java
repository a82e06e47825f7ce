/*
 * Part of the backend stand-in (see Backend.java): the whiteboard's posts, daily builds, their comments, likes and saves, emoticons.
 *
 * A post is kept as the app sends it to add_share_post / edit_share_post (ShareAddDetailActivity, ShareUploadCache):
 * post_type (ordinal of SharePostType; 2 is a daily build, shown as a Build with build_id = share_post_id and
 * content = comment), title, translated_title, comment, theme, is_public, class_ids[], tagged_*, link, preview_*,
 * shared_*_id, youtube_id, is_pano, photo..photo_fourth (base64) or photo_dir.. (kept URLs), video (file or "-1"),
 * sound (base64 or "-1"). The answers add what objects/Share and Build read: the writer's name and image, counts
 * and the caller's like, save and follow flags. Comments (get_share_reply) are ShareReview's fields; a reply
 * follows the comment it answers (top_reply_id; -1 on a comment, as the app sends actual_reply_id), pinned comments first.
 * Action codes no caller checks, chosen here: add_share_post 02, edit_share_post 04, edit_share_reply 08,
 * friend_recommendation 25, get_build_reply 34, pin_share_reply 44,
 * search_user_class_for_tag 45, study_flow/for_tag 46.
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

class Posts {
    static final String[] PHOTO_KEYS = {"photo", "photo_second", "photo_third", "photo_fourth"};
    static final String[] PHOTO_DIR_KEYS = {"photo_dir", "photo_dir_second", "photo_dir_third", "photo_dir_fourth"};
    static final String[] SENT = {"post_type", "title", "translated_title", "comment", "theme", "is_public",
            "tagged_user_ids", "tagged_user_ranges", "tagged_class_ids", "tagged_class_ranges", "link", "preview_title",
            "preview_image", "shared_share_id", "shared_lecture_id", "shared_lingo_id", "shared_flow_id", "youtube_id",
            "difficulty"};
    static final String[] REPLY_SENT = {"comment", "tagged_user_ids", "tagged_user_ranges", "tagged_class_ids",
            "tagged_class_ranges"};
    /** The emoticon genres (id, name, size_type) and how many emoticons each holds. */
    static final Object[][] GENRES = {{1, "Smileys", 0, 8}, {2, "Animals", 0, 8}, {3, "Big Hearts", 1, 4}};
    static final int PAGE = 10;

    final Backend b;
    /** Posts and builds by id, oldest first. */
    final Map<Integer, JSONObject> posts = new LinkedHashMap<>();
    /** Comments on posts (and builds, keyed build_reply_id) by id. */
    final Map<Integer, JSONObject> replies = new LinkedHashMap<>(), buildReplies = new LinkedHashMap<>();
    /** Who liked each post or comment; who saved each post. */
    final Map<Integer, Set<Integer>> likes = new HashMap<>(), replyLikes = new HashMap<>(), saves = new HashMap<>();
    /** Reports: {"share_post_id", "user_id"}. */
    final List<JSONObject> reports = new ArrayList<>();
    private int nextPostId = 1, nextReplyId = 1;

    Posts(Backend b) {
        this.b = b;
        // posting: the people and classes a post (or another screen's multiple choice) may tag, by name;
        // remove_self=1 leaves the caller out. Classes are type 2 with their ids as they stand (ids are numbered from 1).
        Backend.Route tagSearch = q -> {
            String key = q.get("search_key").toLowerCase(Locale.US);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : b.users.values())
                if (u.getString("name").toLowerCase(Locale.US).contains(key)
                        && !("1".equals(q.get("remove_self")) && u.getInt("user_id") == Backend.me(q)))
                    found.add(new JSONObject().put("type", 1).put("id", u.getInt("user_id")).put("name", u.getString("name"))
                            .put("profile_image_dir", u.getString("profile_image_dir")));
            for (int id = 1, missing = 0; missing < 100; id++) {
                Classes.Klass c = b.classes.find(id);
                missing = c == null ? missing + 1 : 0;
                if (c != null && c.name.toLowerCase(Locale.US).contains(key))
                    found.add(b.classes.json(c, Backend.me(q)).put("type", 2));
            }
            JSONArray data = new JSONArray();
            for (JSONObject o : page(found, q)) data.put(o);
            return q.ok(data);
        };
        b.on("/study_flow/for_tag", "46", true, tagSearch);
        b.on("/search_user_class_for_tag", "45", true, tagSearch);   // a comment's or post's tag (TagFriendClassActivity)
        b.on("/v1.5/get_share_with_class", "24", true, q -> {
            int me = Backend.me(q);
            String key = q.get("search_key").toLowerCase(Locale.US);
            List<JSONObject> shown = new ArrayList<>();
            JSONObject build = null;
            for (JSONObject p : posts.values()) {
                if (!visible(p, me)) continue;
                if (p.getInt("post_type") == 2 && p.getString("date").startsWith(Backend.now().substring(0, 10))) build = p;
                if (key.isEmpty() || (p.getString("title") + " " + p.getString("comment") + " " + p.getString("theme"))
                        .toLowerCase(Locale.US).contains(key)) shown.add(0, p);
            }
            JSONArray data = new JSONArray();
            for (JSONObject p : page(shown, q)) data.put(view(p, me));
            return q.ok(data).put("build", build == null ? JSONObject.NULL : view(build, me))
                    .put("useful_expression", b.expressions.forFeed(q))
                    .put("glass_pads", b.glass.feedPads(me, coordinate(q, "lat"), coordinate(q, "lng")))
                    .put("lingo_topics", bots(me)).put("study_flows", b.studyflows.feedFlows(me));
        });
        b.on("/get_share_by_post_id", "23", true, q -> {
            JSONObject p = posts.get(id(q, "share_post_id"));
            return q.ok(p == null || !visible(p, Backend.me(q)) ? null : view(p, Backend.me(q)));
        });
        b.on("/add_share_post", "02", true, q -> {
            if (q.get("comment").isEmpty() && q.get("title").isEmpty() && !q.p.containsKey("photo")
                    && !q.p.containsKey("video") && q.get("youtube_id").isEmpty() && !q.p.containsKey("sound")
                    && q.get("link").isEmpty() && id(q, "shared_share_id") + id(q, "shared_lecture_id")
                    + id(q, "shared_lingo_id") + id(q, "shared_flow_id") == 0) return q.fail("01");
            int id = nextPostId++;
            JSONObject p = new JSONObject().put("share_post_id", id).put("user_id", Backend.me(q)).put("date", Backend.now())
                    .put("video", "").put("sound_dir", "");
            posts.put(id, write(p, q));
            q.user.put("total_posts", q.user.getInt("total_posts") + 1);
            return q.ok(new JSONObject().put("share_post_id", id));
        });
        b.on("/edit_share_post", "04", true, q -> {
            JSONObject p = posts.get(id(q, "share_post_id"));
            if (p == null || p.getInt("user_id") != Backend.me(q)) return q.fail("01");
            write(p, q);
            return q.ok(new JSONObject().put("share_post_id", p.getInt("share_post_id")));
        });
        b.on("/delete_share_post", "03", true, q -> {
            JSONObject p = posts.get(id(q, "share_post_id"));
            if (p == null || p.getInt("user_id") != Backend.me(q)) return q.fail("01");
            posts.remove(p.getInt("share_post_id"));
            replies.values().removeIf(r -> r.optInt("share_post_id") == p.optInt("share_post_id"));
            q.user.put("total_posts", Math.max(0, q.user.getInt("total_posts") - 1));
            return q.ok(null);
        });
        b.on("/set_share_like", "05", true, q -> mark(q, likes, "share_post_id", true, 5));
        b.on("/set_share_unlike", "06", true, q -> mark(q, likes, "share_post_id", false, 0));
        b.on("/set_share_notebook", "15", true, q -> mark(q, saves, "share_post_id", true, 0));
        b.on("/unset_share_notebook", "16", true, q -> mark(q, saves, "share_post_id", false, 0));
        b.on("/set_build_like", "31", true, q -> mark(q, likes, "build_id", true, 0));
        b.on("/unset_build_like", "32", true, q -> mark(q, likes, "build_id", false, 0));
        b.on("/set_build_to_notebook", "38", true, q -> mark(q, saves, "build_id", true, 0));
        b.on("/unset_build_to_notebook", "39", true, q -> mark(q, saves, "build_id", false, 0));
        b.on("/report_share", "14", true, q -> {
            if (!posts.containsKey(id(q, "share_post_id"))) return q.fail("01");
            reports.add(new JSONObject().put("share_post_id", id(q, "share_post_id")).put("user_id", Backend.me(q)));
            return q.ok(null);
        });
        b.on("/get_who_like", "07", true, q -> {
            Set<Integer> who = q.p.containsKey("share_reply_id") ? replyLikes.get(id(q, "share_reply_id"))
                    : likes.get(id(q, "share_post_id"));
            return q.ok(people(who, Backend.me(q)));
        });
        b.on("/get_build_who_like", "40", true, q -> q.ok(people(likes.get(id(q, "build_id")), Backend.me(q))));
        b.on("/get_build_reply_who_likes", "42", true, q -> q.ok(people(new HashSet<>(), Backend.me(q))));

        b.on("/get_share_reply", "10", true, q -> {
            int me = Backend.me(q), post = id(q, "share_post_id");
            if (!posts.containsKey(post)) return q.fail("01");
            List<JSONObject> top = new ArrayList<>();
            for (JSONObject r : replies.values())
                if (r.getInt("share_post_id") == post && r.getInt("top_reply_id") <= 0) top.add(r);
            top.sort((x, y) -> y.optInt("pinned") - x.optInt("pinned"));
            JSONArray data = new JSONArray();
            for (JSONObject t : top) {
                data.put(reply(t, me));
                for (JSONObject r : replies.values())
                    if (r.getInt("top_reply_id") == t.getInt("reply_id")) data.put(reply(r, me));
            }
            return q.ok(data);
        });
        b.on("/add_share_reply", "07", true, q -> {
            JSONObject p = posts.get(id(q, "share_post_id"));
            if (p == null || !visible(p, Backend.me(q))) return q.fail("01");
            if (q.get("comment").isEmpty() && !q.p.containsKey("photo") && !q.p.containsKey("sound")
                    && id(q, "emoticon") == 0) return q.fail("02");
            int id = nextReplyId++, me = Backend.me(q);
            JSONObject r = new JSONObject().put("reply_id", id).put("share_post_id", p.getInt("share_post_id"))
                    .put("user_id", me).put("date", Backend.now()).put("pinned", 0)
                    .put("reply_user_id", id(q, "replying_to")).put("emoticon", id(q, "emoticon"))
                    .put("top_reply_id", q.p.containsKey("top_reply_id") ? id(q, "top_reply_id") : -1)
                    .put("actual_reply_id", q.p.containsKey("actual_reply_id") ? id(q, "actual_reply_id") : -1)
                    .put("photo_dir", q.get("photo").isEmpty() ? "" : b.saveFile(q.get("photo"), "jpg"))
                    .put("sound_dir", q.get("sound").isEmpty() ? "" : b.saveFile(q.get("sound"), "m4a"));
            for (String k : REPLY_SENT) r.put(k, q.get(k));
            replies.put(id, r);
            if (p.getInt("user_id") != me)
                b.notify(p.getInt("user_id"), 4, me, p.getInt("share_post_id"), id, q.user.getString("name") + " commented on your post.");
            return q.ok(new JSONObject().put("reply_id", id));
        });
        b.on("/edit_share_reply", "08", true, q -> {
            JSONObject r = replies.get(id(q, "reply_id"));
            if (r == null || r.getInt("user_id") != Backend.me(q)) return q.fail("01");
            if (q.p.containsKey("emoticon")) r.put("emoticon", id(q, "emoticon"));
            else for (String k : REPLY_SENT) r.put(k, q.get(k));
            if (!q.get("sound").isEmpty()) r.put("sound_dir", b.saveFile(q.get("sound"), "m4a"));
            return q.ok(null);
        });
        b.on("/delete_share_reply", "09", true, q -> {
            JSONObject r = replies.get(id(q, "reply_id"));
            if (r == null || r.getInt("user_id") != Backend.me(q)) return q.fail("01");
            replies.values().removeIf(x -> x == r || x.optInt("top_reply_id") == r.optInt("reply_id"));
            return q.ok(null);
        });
        b.on("/set_share_reply_like", "18", true, q -> markReply(q, true));
        b.on("/unset_share_reply_like", "19", true, q -> markReply(q, false));
        b.on("/v1.5/pin_share_reply", "44", true, q -> {
            JSONObject r = replies.get(id(q, "review_id")), p = r == null ? null : posts.get(r.getInt("share_post_id"));
            if (p == null || !owns(Backend.me(q), p)) return q.fail("01");
            r.put("pinned", "1".equals(q.get("pinned")) ? 1 : 0);
            return q.ok(null);
        });

        b.on("/get_build_reply", "34", true, q -> {
            JSONArray data = new JSONArray();
            for (JSONObject r : buildReplies.values())
                if (r.getInt("build_id") == id(q, "build_id")) data.put(reply(r, Backend.me(q)));
            return q.ok(data);
        });
        b.on("/add_build_reply", "33", true, q -> {
            JSONObject p = posts.get(id(q, "build_id"));
            if (p == null || p.getInt("post_type") != 2) return q.fail("01");
            if (q.get("comment").isEmpty() && q.get("sound").isEmpty()) return q.fail("02");
            int id = nextReplyId++;
            buildReplies.put(id, new JSONObject().put("build_reply_id", id).put("build_id", p.getInt("share_post_id"))
                    .put("user_id", Backend.me(q)).put("reply_user_id", id(q, "replying_to")).put("comment", q.get("comment"))
                    .put("sound_dir", q.get("sound").isEmpty() ? "" : b.saveFile(q.get("sound"), "m4a")).put("date", Backend.now()));
            return q.ok(new JSONObject().put("build_reply_id", id));
        });
        b.on("/edit_build_reply", "35", true, q -> {
            JSONObject r = buildReplies.get(id(q, "build_reply_id"));
            if (r == null || r.getInt("user_id") != Backend.me(q)) return q.fail("01");
            r.put("comment", q.get("comment"));
            if (!q.get("sound").isEmpty()) r.put("sound_dir", b.saveFile(q.get("sound"), "m4a"));
            return q.ok(null);
        });

        b.on("/get_emoticon_genre", "51", false, q -> {
            JSONArray data = new JSONArray();
            for (Object[] g : GENRES)
                data.put(new JSONObject().put("id", g[0]).put("name", g[1]).put("size_type", g[2]).put("path", emoticonImage((int) g[0] * 100)));
            return q.ok(data);
        });
        b.on("/get_emoticon", "52", false, q -> {
            JSONArray data = new JSONArray();
            for (Object[] g : GENRES)
                if ((int) g[0] == id(q, "genre_id"))
                    for (int n = 1; n <= (int) g[3]; n++) data.put(emoticon((int) g[0] * 100 + n));
            return q.ok(data);
        });

        b.on("/friend_recommendation", "25", true, q -> {
            int me = Backend.me(q);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : b.users.values()) {
                int id = u.getInt("user_id");
                if (id != me && !b.follows(me, id) && !People.in(b.people.excluded, me, id)
                        && !People.in(b.people.blocked, me, id) && !People.in(b.people.blocked, id, me)) found.add(u);
            }
            JSONArray data = new JSONArray();
            for (JSONObject u : page(found, q)) data.put(u);
            return q.ok(data);
        });
    }

    /** The request's integer parameter, 0 when missing or not a number. */
    static int id(Backend.Req q, String name) {
        try { return Integer.parseInt(q.get(name)); } catch (NumberFormatException e) { return 0; }
    }

    static double coordinate(Backend.Req q, String name) {
        try { return Double.parseDouble(q.get(name)); } catch (NumberFormatException e) { return 0; }
    }

    /** The feed's bots: the guide shows three, the newest the user sees (their daily archive aside). */
    private JSONArray bots(int me) throws JSONException {
        JSONArray all = b.lingo.topics(me), three = new JSONArray();
        for (int i = 0; i < all.length() && three.length() < 3; i++)
            if (all.getJSONObject(i).getInt("is_my_daily_archive") == 0) three.put(all.getJSONObject(i));
        return three;
    }

    /** num_of_posts is the offset, limit_posts the page size (PAGE when missing or 0). */
    static <T> List<T> page(List<T> all, Backend.Req q) {
        int from = Math.min(all.size(), Math.max(0, id(q, "num_of_posts"))), limit = id(q, "limit_posts");
        return all.subList(from, Math.min(all.size(), from + (limit > 0 ? limit : PAGE)));
    }

    boolean owns(int user, JSONObject post) throws JSONException { return post.getInt("user_id") == user; }

    /** Public posts, the caller's own, those without classes, and those of a class the caller is in. */
    boolean visible(JSONObject p, int me) throws JSONException {
        return p.getInt("is_public") == 1 || owns(me, p) || p.getJSONArray("class_ids").length() == 0
                || b.classes.inAny(p.getJSONArray("class_ids"), me);
    }

    /** Copies the sent fields into a post; new photos, video and sound become files. */
    private JSONObject write(JSONObject p, Backend.Req q) throws JSONException {
        for (String k : SENT) p.put(k, q.get(k));
        p.put("post_type", id(q, "post_type")).put("is_public", q.p.containsKey("is_public") ? id(q, "is_public") : 1)
                .put("is_pano", id(q, "is_pano")).put("sound_for_lecture", id(q, "sound_for_lecture"));
        for (String k : new String[]{"shared_share_id", "shared_lecture_id", "shared_lingo_id", "shared_flow_id"}) p.put(k, id(q, k));
        JSONArray classes = new JSONArray();
        for (String c : q.get("class_ids[]").split(",")) if (!c.trim().isEmpty()) classes.put(Integer.parseInt(c.trim()));
        p.put("class_ids", classes);
        JSONArray photos = new JSONArray();
        for (int i = 0; i < PHOTO_KEYS.length; i++) {
            if (!q.get(PHOTO_KEYS[i]).isEmpty()) photos.put(b.saveFile(q.get(PHOTO_KEYS[i]), "jpg"));
            else if (!q.get(PHOTO_DIR_KEYS[i]).isEmpty()) photos.put(q.get(PHOTO_DIR_KEYS[i]));
        }
        p.put("photos", photos);
        String video = q.get("video"), sound = q.get("sound");
        if (video.equals("-1")) p.put("video", "");
        else if (!video.isEmpty()) p.put("video", b.saveFile(video, "mp4"));
        if (sound.equals("-1")) p.put("sound_dir", "");
        else if (!sound.isEmpty()) p.put("sound_dir", b.saveFile(sound, "m4a"));
        return p;
    }

    /** A post as objects/Share (or Build, post_type 2) reads it, for the caller me. */
    JSONObject view(JSONObject p, int me) throws JSONException {
        int id = p.getInt("share_post_id"), owner = p.getInt("user_id");
        JSONObject u = b.users.get(owner), v = new JSONObject(p.toString());
        v.remove("photos");
        v.remove("class_ids");
        JSONArray photos = p.getJSONArray("photos");
        v.put("photo_dir", "");
        for (int i = 0; i < photos.length(); i++) v.put(PHOTO_DIR_KEYS[i], photos.getString(i));
        v.put("name", u.getString("name")).put("profile_image_dir", u.getString("profile_image_dir"))
                .put("is_instructor", u.getInt("is_instructor")).put("build_id", id).put("content", p.getString("comment"))
                .put("like_count", likes.getOrDefault(id, Set.of()).size())
                .put("check_like", likes.getOrDefault(id, Set.of()).contains(me) ? 1 : 0)
                .put("check_notebook", saves.getOrDefault(id, Set.of()).contains(me) ? 1 : 0)
                .put("is_following", b.follows(me, owner) ? 1 : 0)
                .put("reply_count", (p.getInt("post_type") == 2 ? buildReplies : replies).values().stream()
                        .filter(r -> r.optInt("share_post_id", r.optInt("build_id")) == id).count())
                .put("class_ids", join(p.getJSONArray("class_ids"))).put("class_names", b.classes.names(p.getJSONArray("class_ids")))
                .put("class_joined", b.classes.inAny(p.getJSONArray("class_ids"), me) ? 1 : 0)
                .put("shared_notebook_id", 0).put("shared_glass_id", 0).put("shared_lingo_comment_id", 0).put("shared_flow_comment_id", 0);
        JSONObject shared = posts.get(p.getInt("shared_share_id"));
        if (shared != null)
            v.put("shared_title", shared.getString("title")).put("shared_comment", shared.getString("comment"))
                    .put("shared_share_user_id", shared.getInt("user_id"))
                    .put("shared_share_user_name", b.users.get(shared.getInt("user_id")).getString("name"));
        JSONObject lecture = b.lectures.lectures.get(p.getInt("shared_lecture_id"));
        if (lecture != null)
            v.put("shared_lecture_title", lecture.getString("title"))
                    .put("shared_lecture_user_name", b.users.get(lecture.getInt("user_id")).getString("name"));
        JSONObject flow = b.studyflows.flows.get(p.getInt("shared_flow_id"));
        if (flow != null)
            v.put("shared_flow_title", flow.optString("title")).put("shared_flow_username", b.users.get(flow.getInt("user_id")).getString("name"));
        JSONObject lingo = b.lingo.topics.get(p.getInt("shared_lingo_id"));
        if (lingo != null) {
            JSONObject t = b.lingo.view(lingo, me);
            v.put("shared_lingo_topic", t.getString("topic")).put("shared_lingo_profile", t.getString("profile_image"))
                    .put("shared_lingo_user_id", t.getInt("owner_id")).put("shared_lingo_username", t.getString("organization"));
        }
        return v;
    }

    /** A comment as ShareReview (or BuildReview) reads it, for the caller me. */
    JSONObject reply(JSONObject r, int me) throws JSONException {
        int writer = r.getInt("user_id"), id = r.optInt("reply_id", r.optInt("build_reply_id"));
        JSONObject u = b.users.get(writer), to = b.users.get(r.optInt("reply_user_id"));
        JSONObject v = new JSONObject(r.toString()).put("name", u.getString("name"))
                .put("profile_image_dir", u.getString("profile_image_dir")).put("is_instructor", u.getInt("is_instructor"))
                .put("reply_user_name", to == null ? "" : to.getString("name")).put("is_following", b.follows(me, writer) ? 1 : 0)
                .put("like_count", replyLikes.getOrDefault(id, Set.of()).size())
                .put("check_like", replyLikes.getOrDefault(id, Set.of()).contains(me) ? 1 : 0);
        return withEmoticon(v, r.optInt("emoticon"));
    }

    /** Adds the emoticon's id, number, name and image path that the app's comments and messages read; none for 0. */
    static JSONObject withEmoticon(JSONObject v, int id) throws JSONException {
        if (id == 0) return v;
        JSONObject e = emoticon(id);
        return v.put("emoticon_id", e.getInt("id")).put("number", e.getInt("number")).put("emoticon_name", e.getString("name"))
                .put("path", e.getString("path"));
    }

    static JSONObject emoticon(int id) throws JSONException {
        return new JSONObject().put("id", id).put("number", id % 100).put("name", "Emoticon " + id).put("path", emoticonImage(id));
    }

    static String emoticonImage(int id) { return Backend.imageUrl(0) + "?emoticon=" + id; }

    /** Adds (on) or removes the caller in a post's set: likes or saves, by share_post_id or build_id. */
    private JSONObject mark(Backend.Req q, Map<Integer, Set<Integer>> sets, String key, boolean on, int notifyType) throws JSONException {
        JSONObject p = posts.get(id(q, key));
        int me = Backend.me(q);
        if (p == null || !visible(p, me) || (key.equals("build_id") != (p.getInt("post_type") == 2))) return q.fail("01");
        Set<Integer> set = sets.computeIfAbsent(p.getInt("share_post_id"), k -> new HashSet<>());
        if (on && set.add(me) && notifyType != 0 && !owns(me, p))
            b.notify(p.getInt("user_id"), notifyType, me, p.getInt("share_post_id"), 0, q.user.getString("name") + " liked your post.");
        if (!on) set.remove(me);
        return q.ok(null);
    }

    private JSONObject markReply(Backend.Req q, boolean on) throws JSONException {
        int id = id(q, "share_reply_id"), me = Backend.me(q);
        if (!replies.containsKey(id)) return q.fail("01");
        Set<Integer> set = replyLikes.computeIfAbsent(id, k -> new HashSet<>());
        if (on) set.add(me); else set.remove(me);
        return q.ok(null);
    }

    /** The users of a set as WhoLikedActivity reads them. */
    private JSONArray people(Set<Integer> ids, int me) throws JSONException {
        JSONArray data = new JSONArray();
        for (int id : ids == null ? Set.<Integer>of() : ids) {
            JSONObject u = b.users.get(id);
            data.put(new JSONObject().put("user_id", id).put("name", u.getString("name"))
                    .put("profile_image_dir", u.getString("profile_image_dir")).put("is_following", b.follows(me, id) ? 1 : 0));
        }
        return data;
    }

    static String join(JSONArray a) throws JSONException {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.length(); i++) s.append(i > 0 ? "," : "").append(a.get(i));
        return s.toString();
    }
}
