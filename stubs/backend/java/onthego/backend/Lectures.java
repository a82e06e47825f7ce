/*
 * Part of the backend stand-in (see Backend.java): lectures with their likes and comments (text, photo, voice,
 * emoticon, replies), and instructors: promotion with a call sign, themes, profile, bio, withdrawal, the
 * instructor list and following an instructor (the same follow as follow_user). An instructor's themes are kept
 * in the account's "instructor_theme" as a JSON array string, the form the app stores at sign-in.
 * Action codes no caller checks are this stub's own choice: edit_lecture_review 05, mark_as_read_tutorial 37.
 */
package onthego.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

class Lectures {
    /** Lectures a list answer holds when the caller names no count. */
    static final int PAGE = 10;

    final Backend b;
    final Map<Integer, JSONObject> lectures = new TreeMap<>();
    final Map<Integer, JSONObject> reviews = new TreeMap<>();
    final Map<Integer, Set<Integer>> likes = new HashMap<>(), reviewLikes = new HashMap<>(), reports = new HashMap<>();
    /** When an instructor was last promoted (ms): the lectures tab marks "new instructor" until the user looks. */
    long registeredTime;
    private int nextLectureId = 1, nextReviewId = 1;

    Lectures(Backend b) {
        this.b = b;

        // Lectures: the tab's list (paged by offset, or the one lecture before last_lecture_id), one instructor's
        b.on("/get_new_lecture", "05", true, q -> {
            int last = num(q, "last_lecture_id"), count = num(q, "num_of_posts"), limit = num(q, "limit_posts");
            String key = q.get("search_key").toLowerCase(Locale.US);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject l : newestFirst()) {
                String text = (l.getString("title") + " " + l.getString("comment") + " " + owner(l).getString("name")
                        + " " + owner(l).getString("instructor_initial")).toLowerCase(Locale.US);
                if ((last == 0 || l.getInt("lec_post_id") < last) && text.contains(key)) found.add(l);
            }
            int from = last > 0 ? 0 : count, size = last > 0 ? (count > 0 ? count : PAGE) : (limit > 0 ? limit : PAGE);
            return q.ok(page(found, from, size, Backend.me(q)))
                    .put("data1", new JSONObject().put("registered_instructor_time", registeredTime));
        });
        b.on("/get_instructor_lecture_by_id", "21", true, q -> {
            int instructor = num(q, "instructor_id"), last = num(q, "last_lecture_id");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject l : newestFirst())
                if (l.getInt("user_id") == instructor && (last == 0 || l.getInt("lec_post_id") < last)) found.add(l);
            return q.ok(page(found, 0, PAGE, Backend.me(q)));
        });
        b.on("/add_lecture_post", "01", true, q -> {
            if (q.get("title").isEmpty() || q.get("comment").isEmpty()) return q.fail("99");
            int id = nextLectureId++;
            JSONObject l = new JSONObject().put("lec_post_id", id).put("user_id", Backend.me(q)).put("date", Backend.now())
                    .put("photo_dir", "").put("photo_dir_second", "").put("photo_dir_third", "")
                    .put("photo_dir_fourth", "").put("photo_dir_fifth", "").put("sound_dir", "").put("video", "")
                    .put("type", "").put("theme", "");
            lectures.put(id, fill(l, q));
            if (!q.user.has("first_lecture_uploaded_date")) {
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                q.user.put("first_lecture_uploaded_date", utc.format(new Date()));
            }
            return q.ok(null);
        });
        b.on("/edit_lecture_post", "02", true, q -> {
            JSONObject l = lectures.get(num(q, "lec_post_id"));
            if (l == null || l.getInt("user_id") != Backend.me(q)) return q.fail("01");
            if (q.p.containsKey("title") && q.get("title").isEmpty()) return q.fail("99");
            return q.ok(shown(fill(l, q), Backend.me(q)));
        });
        b.on("/delete_lecture_post", "04", true, q -> {
            JSONObject l = lectures.get(num(q, "lec_post_id"));
            if (l == null || l.getInt("user_id") != Backend.me(q)) return q.fail("01");
            lectures.remove(l.getInt("lec_post_id"));
            reviews.values().removeIf(r -> r.optInt("lec_post_id") == l.optInt("lec_post_id"));
            return q.ok(String.valueOf(q.user.getInt("is_instructor")));
        });
        b.on("/report_lecture", "24", true, q -> {
            int id = num(q, "lec_post_id");
            if (!lectures.containsKey(id)) return q.fail("01");
            reports.computeIfAbsent(id, k -> new HashSet<>()).add(Backend.me(q));
            return q.ok(null);
        });
        b.on("/set_lecture_like", "02", true, q -> like(q, likes, lectures, "lec_post_id", true));
        b.on("/set_lecture_unliked", "03", true, q -> like(q, likes, lectures, "lec_post_id", false));

        // Comments: a thread is a top comment (top_reply_id -1) followed by its replies
        b.on("/get_lecture_review", "04", true, q -> {
            int post = num(q, "lec_post_id"), me = Backend.me(q);
            if (!lectures.containsKey(post)) return q.fail("01");
            JSONArray data = new JSONArray();
            for (JSONObject top : reviews.values()) {
                if (top.getInt("lec_post_id") != post || top.getInt("top_reply_id") != -1) continue;
                data.put(shownReview(top, me));
                for (JSONObject reply : reviews.values())
                    if (reply.getInt("top_reply_id") == top.getInt("lec_review_id")) data.put(shownReview(reply, me));
            }
            return q.ok(data);
        });
        b.on("/v1.2/add_lecture_review", "01", true, q -> {
            JSONObject l = lectures.get(num(q, "lec_post_id"));
            if (l == null) return q.fail("01");
            String photo = q.get("photo"), sound = q.get("sound");
            if (q.get("comment").isEmpty() && photo.isEmpty() && sound.isEmpty() && num(q, "emoticon") == 0) return q.fail("99");
            int id = nextReviewId++, me = Backend.me(q);
            boolean reply = q.p.containsKey("top_reply_id");
            JSONObject r = new JSONObject().put("lec_review_id", id).put("lec_post_id", l.getInt("lec_post_id"))
                    .put("user_id", me).put("comment", q.get("comment")).put("date", Backend.now())
                    .put("photo_dir", photo.isEmpty() ? "" : b.saveFile(photo, "jpg"))
                    .put("sound_dir", sound.isEmpty() ? "" : b.saveFile(sound, "aac")).put("emoticon", num(q, "emoticon"))
                    .put("reply_user_id", reply ? num(q, "replying_to") : -1)
                    .put("top_reply_id", reply ? num(q, "top_reply_id") : -1)
                    .put("actual_reply_id", reply ? num(q, "actual_reply_id") : -1);
            for (String k : new String[]{"tagged_user_ids", "tagged_user_ranges", "tagged_class_ids", "tagged_class_ranges"})
                r.put(k, q.get(k));
            reviews.put(id, r);
            if (l.getInt("user_id") != me)
                b.notify(l.getInt("user_id"), 2, me, l.getInt("lec_post_id"), id, q.user.getString("name") + " commented on your lecture.");
            return q.ok(new JSONObject().put("lec_review_id", id));
        });
        b.on("/v1.2/edit_lecture_review", "05", true, q -> {
            JSONObject r = reviews.get(num(q, "lec_review_id"));
            if (r == null || r.getInt("user_id") != Backend.me(q)) return q.fail("01");
            if (q.p.containsKey("emoticon")) r.put("emoticon", num(q, "emoticon"));
            else if (q.get("comment").isEmpty()) return q.fail("99");
            else r.put("comment", q.get("comment"));
            return q.ok(null);
        });
        b.on("/delete_lecture_review", "03", true, q -> {
            JSONObject r = reviews.get(num(q, "lec_review_id"));
            if (r == null) return q.fail("01");
            int me = Backend.me(q), id = r.getInt("lec_review_id");
            if (r.getInt("user_id") != me && owner(lectures.get(r.getInt("lec_post_id"))).getInt("user_id") != me) return q.fail("01");
            reviews.values().removeIf(x -> x.optInt("lec_review_id") == id || x.optInt("top_reply_id") == id);
            return q.ok(null);
        });
        b.on("/v1.2/set_like_lecture_review", "29", true, q -> like(q, reviewLikes, reviews, "lec_review_id", true));
        b.on("/v1.2/unset_like_lecture_review", "30", true, q -> like(q, reviewLikes, reviews, "lec_review_id", false));

        // Instructors
        b.on("/get_my_instructor_list", "20", true, q -> {
            String key = q.get("search_key").toLowerCase(Locale.US);
            JSONArray data = new JSONArray();
            for (JSONObject u : b.users.values()) {
                String text = (u.getString("name") + " " + u.getString("instructor_initial") + " " + u.getString("location"))
                        .toLowerCase(Locale.US);
                if (u.getInt("is_instructor") == 1 && text.contains(key)) data.put(instructor(u, Backend.me(q)));
            }
            return q.ok(data);
        });
        b.on("/follow_instructor", "27", true, q -> followInstructor(q, true));
        b.on("/unfollow_instructor", "28", true, q -> followInstructor(q, false));
        b.on("/promote_to_instructor", "19", true, q -> {
            String initial = q.get("instructor_initial"), type = q.get("instructor_type"), theme = q.get("instructor_theme");
            if (initial.isEmpty() || type.isEmpty() || theme.isEmpty()) return q.fail("99");
            for (JSONObject u : b.users.values())
                if (u != q.user && u.getString("instructor_initial").equalsIgnoreCase(initial)) return q.fail("01");
            JSONArray themes = new JSONArray().put(theme(theme, type, true));
            q.user.put("is_instructor", 1).put("instructor_initial", initial).put("instructor_type", type)
                    .put("instructor_theme", themes.toString());
            registeredTime = System.currentTimeMillis();
            return q.ok(null);
        });
        b.on("/withdraw_from_instructor", "20", true, q -> {
            if (q.user.getInt("is_instructor") != 1) return q.fail("99");
            q.user.put("is_instructor", 0).put("instructor_initial", "").put("instructor_type", "").put("instructor_theme", "");
            return q.ok(null);
        });
        Backend.Route addTheme = q -> {
            JSONArray themes = themes(q.user);
            if (q.get("theme").isEmpty() || q.get("custom_theme").isEmpty() || find(themes, q.get("theme")) >= 0) return q.fail("99");
            q.user.put("instructor_theme", themes.put(theme(q.get("theme"), q.get("custom_theme"), themes.length() == 0)).toString());
            return q.ok(null);
        };
        b.on("/v1.4/add_instructor_theme", "30", true, addTheme);
        b.on("/v1.2/add_instructor_theme", "30", true, addTheme);
        b.on("/v1.4/remove_instructor_theme", "31", true, q -> {
            JSONArray themes = themes(q.user);
            int i = find(themes, q.get("theme"));
            if (i < 0) return q.fail("01");
            boolean wasDefault = "Default".equals(themes.getJSONObject(i).getString("is_default"));
            themes.remove(i);
            if (wasDefault && themes.length() > 0) themes.getJSONObject(0).put("is_default", "Default");
            q.user.put("instructor_theme", themes.toString());
            return q.ok(null);
        });
        b.on("/v1.4/update_instructor_theme_default", "33", true, q -> {
            JSONArray themes = themes(q.user);
            int chosen = find(themes, q.get("theme"));
            if (chosen < 0) return q.fail("01");
            for (int i = 0; i < themes.length(); i++) themes.getJSONObject(i).put("is_default", i == chosen ? "Default" : "Not Default");
            q.user.put("instructor_theme", themes.toString())
                    .put("instructor_type", themes.getJSONObject(chosen).getString("custom_theme"));
            return q.ok(null);
        });
        b.on("/v1.2/update_instructor_profile", "22", true, q -> {
            for (String k : new String[]{"location", "organization", "homepage"})
                if (q.p.containsKey(k)) q.user.put(k, q.get(k));
            if (q.p.containsKey("is_showed_email")) q.user.put("is_showed_email", num(q, "is_showed_email"));
            return q.ok(null);
        });
        b.on("/v1.2/get_instructor_profile", "23", true, q -> {
            JSONObject u = b.users.get(num(q, "instructor_id"));
            if (u == null) return q.fail("01");
            return q.ok(new JSONObject().put("email", u.optInt("is_showed_email", 1) == 1 ? u.getString("email") : "")
                    .put("organization", u.getString("organization")).put("location", u.getString("location"))
                    .put("homepage", u.optString("homepage")).put("theme", themes(u)));
        });
        b.on("/v1.3/update_bio", "36", true, q -> {
            q.user.put("bio", q.get("bio"));
            return q.ok(null);
        });
        b.on("/mark_as_read_tutorial", "37", true, q -> {
            for (String k : new String[]{"checked_instructor_page", "checked_create_lecture"})
                if ("1".equals(q.get(k))) q.user.put(k, 1);
            return q.ok(null);
        });
    }

    static int num(Backend.Req q, String key) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private List<JSONObject> newestFirst() {
        List<JSONObject> all = new ArrayList<>(lectures.values());
        java.util.Collections.reverse(all);
        return all;
    }

    private JSONArray page(List<JSONObject> found, int from, int size, int me) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = from; i < found.size() && i < from + size; i++) data.put(shown(found.get(i), me));
        return data;
    }

    private JSONObject owner(JSONObject item) { return b.users.get(item.optInt("user_id")); }

    /** The lecture as the app reads it: its instructor's name, photo, call sign and first lecture; likes and comments. */
    private JSONObject shown(JSONObject l, int me) throws JSONException {
        JSONObject u = owner(l);
        int id = l.getInt("lec_post_id");
        long comments = reviews.values().stream().filter(r -> r.optInt("lec_post_id") == id).count();
        return new JSONObject(l.toString()).put("name", u.getString("name")).put("profile_image_dir", u.getString("profile_image_dir"))
                .put("instructor_initial", u.getString("instructor_initial"))
                .put("first_lecture_uploaded_date", u.optString("first_lecture_uploaded_date"))
                .put("like_count", likes.getOrDefault(id, Set.of()).size())
                .put("check_like", likes.getOrDefault(id, Set.of()).contains(me) ? 1 : 0)
                .put("comment_count", comments).put("check_notebook", 0);
    }

    private JSONObject shownReview(JSONObject r, int me) throws JSONException {
        JSONObject u = owner(r), to = b.users.get(r.getInt("reply_user_id"));
        Set<Integer> liked = reviewLikes.getOrDefault(r.getInt("lec_review_id"), Set.of());
        JSONObject v = new JSONObject(r.toString()).put("name", u.getString("name")).put("profile_image_dir", u.getString("profile_image_dir"))
                .put("reply_user_name", to == null ? "" : to.getString("name")).put("like_count", liked.size())
                .put("check_like", liked.contains(me) ? 1 : 0).put("is_following", b.follows(me, u.getInt("user_id")) ? 1 : 0);
        return Posts.withEmoticon(v, r.optInt("emoticon"));
    }

    /** Title, description, theme, links and the uploaded photo and sound that the add / edit request carries. */
    private JSONObject fill(JSONObject l, Backend.Req q) throws JSONException {
        if (q.p.containsKey("title")) l.put("title", q.get("title"));
        if (q.p.containsKey("comment")) l.put("comment", q.get("comment"));
        if (q.p.containsKey("lecture_type")) l.put("type", q.get("lecture_type"));
        if (q.p.containsKey("theme")) l.put("theme", q.get("theme"));
        for (String k : new String[]{"url1", "url1_title", "url1_image", "url2", "url2_title", "url2_image"})
            if (q.p.containsKey(k) || !l.has(k)) l.put(k, q.get(k));
        if (!q.get("photo").isEmpty()) l.put("photo_dir", b.saveFile(q.get("photo"), "jpg"));
        if (!q.get("sound").isEmpty()) l.put("sound_dir", b.saveFile(q.get("sound"), "aac"));
        return l;
    }

    private JSONObject like(Backend.Req q, Map<Integer, Set<Integer>> liked, Map<Integer, JSONObject> items, String key, boolean on)
            throws JSONException {
        int id = num(q, key);
        if (!items.containsKey(id)) return q.fail("01");
        Set<Integer> who = liked.computeIfAbsent(id, k -> new HashSet<>());
        if (on) who.add(Backend.me(q));
        else who.remove(Backend.me(q));
        return q.ok(null);
    }

    private JSONObject instructor(JSONObject u, int me) throws JSONException {
        return new JSONObject().put("instructor_id", u.getInt("user_id")).put("name", u.getString("name"))
                .put("email", u.optInt("is_showed_email", 1) == 1 ? u.getString("email") : "").put("facebook_id", 0)
                .put("is_instructor", 1).put("instructor_initial", u.getString("instructor_initial"))
                .put("profile_image_dir", u.getString("profile_image_dir")).put("question_points", u.getInt("question_points"))
                .put("expression_points", u.getInt("expression_points"))
                .put("check_added", b.follows(me, u.getInt("user_id")) ? 1 : 0).put("instructor_type", u.getString("instructor_type"))
                .put("base_language", u.getString("base_language")).put("instructor_profile", u.optString("bio"))
                .put("location", u.getString("location"));
    }

    private JSONObject followInstructor(Backend.Req q, boolean on) throws JSONException {
        int id = num(q, "instructor_id"), me = Backend.me(q);
        JSONObject u = b.users.get(id);
        if (u == null || u.getInt("is_instructor") != 1 || id == me) return q.fail("01");
        Set<Integer> mine = b.following.computeIfAbsent(me, k -> new HashSet<>());
        if (on) mine.add(id);
        else mine.remove(id);
        return q.ok(null);
    }

    static JSONArray themes(JSONObject u) {
        try {
            return new JSONArray(u.optString("instructor_theme"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static int find(JSONArray themes, String theme) throws JSONException {
        for (int i = 0; i < themes.length(); i++) if (themes.getJSONObject(i).getString("theme").equals(theme)) return i;
        return -1;
    }

    private static JSONObject theme(String theme, String custom, boolean isDefault) throws JSONException {
        return new JSONObject().put("theme", theme).put("custom_theme", custom).put("is_default", isDefault ? "Default" : "Not Default");
    }
}
