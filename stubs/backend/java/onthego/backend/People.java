/*
 * Part of the backend stand-in (see Backend.java): profiles, blocks, friends, notifications and messages.
 * Action codes no caller checks are this stub's own choice: block_user 43, get_blocked_users 44,
 * unblock_user 45, exclude_friend 46, update_theme 47, update_obscene_filter 49,
 * open_notification 39, delete_notification 41; the chat paths 53 (their callers check the status only).
 * Chat: a private room holds two users; a class's room is the class's chat_room_id (its id), so private
 * rooms are numbered from 100001 to keep apart from them. Each message to a private room tells the other
 * user (notification type 10, post_id = the room). Messages come newest first.
 * A page ("num_of_posts" rows skipped, "limit_posts" rows, 20 when absent or 0).
 */
package onthego.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class People {
    final Backend b;
    /** Whom each user blocked, and whom each user took off their friends list, by user id. */
    final Map<Integer, Set<Integer>> blocked = new HashMap<>(), excluded = new HashMap<>();

    /** A chat room: its members (none for a class's room, whose members are the class's), messages newest first. */
    static class Room {
        final int id, classId;
        final List<Integer> members = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>();
        final Set<Integer> archived = new LinkedHashSet<>();
        Room(int id, int classId) { this.id = id; this.classId = classId; }
    }
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int nextRoomId = 100001, nextMessageId = 1;

    People(Backend b) {
        this.b = b;
        notificationPaths();
        chatPaths();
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

    private void notificationPaths() {
        b.on("/v1.4/get_notifications", "38", true, q -> {
            q.user.put("unread_noti_count", 0);
            return q.ok(page(q, new JSONArray(b.notifications.getOrDefault(Backend.me(q), List.of()))));
        });
        b.on("PUT /v1.5/open_notification", "39", true, q -> {
            JSONObject n = notification(q, "noti_id");
            if (n == null) return q.fail("01");
            n.put("is_open", 1);
            return q.ok(null);
        });
        b.on("/delete_notification", "41", true, q -> {
            JSONObject n = notification(q, "notification_id");
            if (n == null) return q.fail("01");
            b.notifications.get(Backend.me(q)).remove(n);
            return q.ok(null);
        });
    }

    /** The caller's notification with the id in this parameter, or null. */
    private JSONObject notification(Backend.Req q, String param) throws JSONException {
        for (JSONObject n : b.notifications.getOrDefault(Backend.me(q), List.of()))
            if (n.getInt("noti_id") == id(q, param)) return n;
        return null;
    }

    private void chatPaths() {
        // The rooms of one's classes that have a chat, and one's private rooms not archived; each with its last message.
        b.on("GET /class/rooms", "53", true, q -> {
            JSONArray out = new JSONArray();
            for (Room r : rooms.values())
                if (r.classId > 0 && b.classes.isMember(r.classId, Backend.me(q))) {
                    Classes.Klass c = b.classes.find(r.classId);
                    JSONObject m = last(r);
                    m.remove("name");   // a class room is named by class_name
                    out.put(m.put("room_id", r.id).put("class_name", c.name).put("class_profile", c.image));
                }
            return q.ok(out);
        });
        b.on("GET /chat/rooms", "53", true, q -> {
            int me = Backend.me(q);
            List<JSONObject> mine = new ArrayList<>();
            for (Room r : rooms.values())
                if (r.members.contains(me) && !r.archived.contains(me)) {
                    JSONObject other = b.users.get(r.members.get(r.members.get(0) == me ? 1 : 0));
                    mine.add(last(r).put("room_id", r.id).put("name", other.getString("name"))
                            .put("profile_image_dir", other.getString("profile_image_dir")));
                }
            mine.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
            return q.ok(page(q, new JSONArray(mine)));
        });
        b.on("POST /chat/room/archive", "53", true, q -> {
            Room r = rooms.get(id(q, "room_id"));
            if (r == null || !r.members.contains(Backend.me(q))) return q.fail("01");
            r.archived.add(Backend.me(q));
            return q.ok(null);
        });
        // A room's messages (room_id, or user_id for the room with that user), newest first; reading marks the others' read.
        b.on("GET /chat", "53", true, q -> {
            int me = Backend.me(q);
            Room r = room(q, false);
            if (r == null) return q.fail("01");
            if (r.id == 0) return q.ok(new JSONArray()).put("room_id", 0);
            for (JSONObject m : r.messages)
                if (m.getInt("sender_id") != me && m.isNull("read_date")) m.put("read_date", Backend.now().replace('T', ' ').substring(0, 19));
            return q.ok(page(q, new JSONArray(r.messages))).put("room_id", r.id);
        });
        b.on("POST /chat", "53", true, q -> {
            int me = Backend.me(q);
            Room r = room(q, true);
            if (r == null) return q.fail("01");
            if (r.id == 0) return q.fail("02");   // an unknown user, or one of the two blocked the other
            for (int to : r.members) if (in(blocked, me, to) || in(blocked, to, me)) return q.fail("02");
            int emoticon = id(q, "emoticon");
            if (q.get("message").isEmpty() && emoticon == 0 && q.get("photo").isEmpty() && q.get("sound").isEmpty()) return q.fail("99");
            JSONObject u = q.user, m = new JSONObject().put("id", nextMessageId++).put("room_id", r.id).put("sender_id", me)
                    .put("name", u.getString("name")).put("profile_image_dir", u.getString("profile_image_dir"))
                    .put("message", q.get("message")).put("emoticon", emoticon == 0 ? 0 : 1)
                    .put("photo_dir", q.get("photo").isEmpty() ? "" : b.saveFile(q.get("photo"), "jpg"))
                    .put("sound_dir", q.get("sound").isEmpty() ? "" : b.saveFile(q.get("sound"), "m4a"))
                    .put("transcribed_message", q.get("transcribed_message"))
                    .put("date", Backend.now().replace('T', ' ').substring(0, 19)).put("read_date", JSONObject.NULL);
            Posts.withEmoticon(m, emoticon);
            r.messages.add(0, m);
            r.archived.clear();
            for (int to : r.members) if (to != me) b.notify(to, 10, me, r.id, m.getInt("id"), "sent you a message.");
            return q.ok(null).put("room_id", r.id);
        });
        // Friends to write to: those one follows or who follow one, by name (search_key), not blocked either way.
        b.on("/chat/friends", "53", true, q -> {
            int me = Backend.me(q);
            List<Integer> ids = new ArrayList<>();
            for (int id : b.users.keySet())
                if (id != me && (b.follows(me, id) || b.follows(id, me)) && !in(blocked, me, id) && !in(blocked, id, me)
                        && b.users.get(id).getString("name").toLowerCase(Locale.ROOT).contains(q.get("search_key")))
                    ids.add(id);
            return q.ok(page(q, users(me, ids)));
        });
    }

    /**
     * The room a chat request names: room_id (a private room of the caller's, or the room of a class of theirs,
     * made at its first use), else the private room with user_id (made when sending). Null when the caller may
     * not use it; a room with id 0 when there is no such room yet (or, sending, a user who can't be written to).
     */
    private Room room(Backend.Req q, boolean make) throws JSONException {
        int me = Backend.me(q), roomId = id(q, "room_id"), other = id(q, "user_id");
        if (roomId > 0) {
            Room r = rooms.get(roomId);
            if (r == null && roomId < 100001 && b.classes.isMember(roomId, me)) rooms.put(roomId, r = new Room(roomId, roomId));
            return r == null || (r.classId > 0 ? !b.classes.isMember(r.classId, me) : !r.members.contains(me)) ? null : r;
        }
        for (Room r : rooms.values()) if (r.members.contains(me) && r.members.contains(other)) return r;
        if (!make || !b.users.containsKey(other) || other == me || in(blocked, me, other) || in(blocked, other, me)) return new Room(0, 0);
        Room r = new Room(nextRoomId++, 0);
        r.members.add(me);
        r.members.add(other);
        rooms.put(r.id, r);
        return r;
    }

    /** The room's last message, as the rooms lists show it (an empty object when it has none). */
    private static JSONObject last(Room r) throws JSONException {
        return r.messages.isEmpty() ? new JSONObject() : new JSONObject(r.messages.get(0).toString());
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
