/*
 * Part of the backend stand-in (see Backend.java): profiles, blocks, friends, notifications and messages.
 * Action codes no caller checks are this stub's own choice: block_user 43, get_blocked_users 44,
 * unblock_user 45, exclude_friend 46, update_theme 47, update_obscene_filter 49.
 * A page ("num_of_posts" rows skipped, "limit_posts" rows, 20 when absent or 0).
 */
package onthego.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class People {
    final Backend b;
    /** Whom each user blocked, and whom each user took off their friends list, by user id. */
    final Map<Integer, Set<Integer>> blocked = new HashMap<>(), excluded = new HashMap<>();

    People(Backend b) {
        this.b = b;
        b.on("POST /v1.3/update_bio", "36", true, q -> {
            q.user.put("bio", q.get("bio"));
            return q.ok(null);
        });
        b.on("/update_theme", "47", true, q -> {
            if (!Arrays.asList(Backend.THEMES).containsAll(Arrays.asList(q.get("theme").split(", ")))) return q.fail("99");
            q.user.put("theme", q.get("theme"));
            return q.ok(null);
        });
        b.on("POST /update_obscene_filter", "49", true, q -> {
            if (!q.get("obscene_check").matches("[01]")) return q.fail("99");
            q.user.put("obscene_check", Integer.parseInt(q.get("obscene_check")));
            return q.ok(null);
        });
        // A profile's post tabs and search (the whiteboard's posts, from Posts): newest first, a page at a time.
        b.on("/v1.3/get_share_by_user_id", "11", true, q -> q.ok(posts(q, p -> p.getInt("user_id") == id(q, "user_id"))));
        b.on("/get_share_notebook", "17", true, q ->
                q.ok(posts(q, p -> in(b.posts.saves, p.getInt("share_post_id"), Backend.me(q)))));
        b.on("/search_users_post", "50", true, q -> {
            String key = q.get("search_key").toLowerCase(Locale.ROOT);
            return q.ok(posts(q, p -> p.getInt("user_id") == id(q, "user_id") && (p.getString("title") + " "
                    + p.getString("comment") + " " + p.getString("theme")).toLowerCase(Locale.ROOT).contains(key)));
        });
        b.on("/get_following_by_user_id", "20", true, q -> follows(q, true));
        b.on("/get_follower_by_user_id", "21", true, q -> follows(q, false));
        // Friends tab: everyone the caller may still follow (followers of the caller first); friend search
        // (search_key): everyone whose name holds the key. Never those the caller excluded or blocked, or who
        // blocked the caller.
        b.on("/v1.4/search_in_friends", "40", true, q -> {
            int me = Backend.me(q);
            String key = q.get("search_key").toLowerCase(Locale.ROOT);
            List<Integer> followers = new ArrayList<>(), others = new ArrayList<>();
            for (int id : b.users.keySet())
                if (id != me && !in(excluded, me, id) && !in(blocked, me, id) && !in(blocked, id, me) && (key.isEmpty()
                        ? !b.follows(me, id) : b.users.get(id).getString("name").toLowerCase(Locale.ROOT).contains(key)))
                    (b.follows(id, me) ? followers : others).add(id);
            followers.addAll(others);
            return q.ok(page(q, users(me, followers)));
        });
        b.on("/exclude_friend", "46", true, q -> {
            int other = id(q, "exclude_id");
            if (!b.users.containsKey(other)) return q.fail("01");
            excluded.computeIfAbsent(Backend.me(q), k -> new LinkedHashSet<>()).add(other);
            return q.ok(null);
        });
        // Blocking ends the follows between the two users.
        b.on("POST /block_user", "43", true, q -> {
            int me = Backend.me(q), other = id(q, "user_id");
            if (!b.users.containsKey(other) || other == me) return q.fail("01");
            blocked.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(other);
            b.following.getOrDefault(me, new LinkedHashSet<>()).remove(other);
            b.following.getOrDefault(other, new LinkedHashSet<>()).remove(me);
            return q.ok(null);
        });
        b.on("/get_blocked_users", "44", true, q -> {
            int me = Backend.me(q);
            return q.ok(page(q, users(me, new ArrayList<>(blocked.getOrDefault(me, Set.of())))));
        });
        b.on("DELETE /unblock_user", "45", true, q -> {
            if (!blocked.getOrDefault(Backend.me(q), new LinkedHashSet<>()).remove(id(q, "user_id"))) return q.fail("01");
            return q.ok(null);
        });
    }

    /** get_following_by_user_id / get_follower_by_user_id: the users search_user_id follows, or who follow them. */
    private JSONObject follows(Backend.Req q, boolean following) throws JSONException {
        int me = Backend.me(q), whose = id(q, "search_user_id");
        if (!b.users.containsKey(whose)) return q.fail("01");
        List<Integer> ids = new ArrayList<>();
        for (int id : b.users.keySet()) if (following ? b.follows(whose, id) : b.follows(id, whose)) ids.add(id);
        return q.ok(users(me, ids));
    }

    interface PostTest { boolean test(JSONObject post) throws JSONException; }

    /** One page of the posts the caller may see that pass the test, newest first, as the app reads them. */
    private JSONArray posts(Backend.Req q, PostTest test) throws JSONException {
        int me = Backend.me(q);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : b.posts.posts.values()) if (b.posts.visible(p, me) && test.test(p)) found.add(0, p);
        JSONArray out = new JSONArray();
        for (JSONObject p : Posts.page(found, q)) out.put(b.posts.view(p, me));
        return out;
    }

    static boolean in(Map<Integer, Set<Integer>> relation, int who, int whom) {
        return relation.getOrDefault(who, Set.of()).contains(whom);
    }

    static int id(Backend.Req q, String name) {
        return q.get(name).matches("\\d+") ? Integer.parseInt(q.get(name)) : 0;
    }

    /** The users as lists show them to the viewer: check_following tells whether the viewer follows each. */
    JSONArray users(int viewer, List<Integer> ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int id : ids) {
            JSONObject u = b.users.get(id);
            out.put(new JSONObject().put("user_id", id).put("name", u.getString("name"))
                    .put("profile_image_dir", u.getString("profile_image_dir")).put("base_language", u.getString("base_language"))
                    .put("location", u.getString("location")).put("activity_points", u.getInt("activity_points"))
                    .put("check_following", b.follows(viewer, id) ? 1 : 0));
        }
        return out;
    }

    /** The rows of one page: num_of_posts skipped, then limit_posts rows (20 when absent or 0). */
    static JSONArray page(Backend.Req q, JSONArray rows) {
        int skip = id(q, "num_of_posts"), limit = id(q, "limit_posts");
        JSONArray out = new JSONArray();
        for (int i = skip; i < rows.length() && out.length() < (limit > 0 ? limit : 20); i++) out.put(rows.opt(i));
        return out;
    }
}
