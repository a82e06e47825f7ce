/*
 * Part of the backend stand-in (see Backend.java): classes, their members, join requests, invitations,
 * roll book and study notes, and notebooks of sentences.
 * Action codes: class paths 27, except the member list 06 (WhoLikedActivity shows it only under that code);
 * get_my_sentences 26, notebook/sentence 11, update_my_sentences 27, delete_my_sentences and notebook/delete
 * 28, the other notebook paths 29. Status 01: no such class, note, notebook or sentence; 02: not yours.
 * Notifications (noti_type, post_id = the class): 12 invited, 13 join request (to the owner), 14 request
 * approved, 15 request rejected, 16 dismissed, 18 a followed user opened a class, 19 a new member (to the
 * owner); 27 a notebook shared with you (post_id = the notebook).
 * The roll book counts a member's visits to the class home (read) and their posts in the class (wrote).
 */
package onthego.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.stream.Collectors;

class Classes {
    static final String CODE = "27", NOTEBOOK = "29";
    static final int READ = 0, WROTE = 1;
    static final long DAY = 24L * 3600 * 1000, DELETION_DELAY = 15 * DAY;

    static class Klass {
        int id, owner, pinned;
        String name, image, bio = "", date;
        boolean isPublic = true, autoApprove = true, locked;
        Long deletion;   // when a scheduled deletion takes effect (millis), or null
        long created = System.currentTimeMillis();
        final Set<Integer> members = new LinkedHashSet<>(), applicants = new LinkedHashSet<>(),
                invited = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        final Map<Integer, Long> since = new HashMap<>();   // when each member joined
    }

    static class Notebook {
        int id, owner;
        String title, image = Backend.imageUrl(0);   // until a photo is sent
        Set<Integer> users = new LinkedHashSet<>(), classes = new LinkedHashSet<>();
    }

    final Backend b;
    private final Map<Integer, Klass> classes = new LinkedHashMap<>();
    /** Suggested classes each user removed from the list. */
    private final Map<Integer, Set<Integer>> unsuggested = new HashMap<>();
    /** Roll book entries: {class, user, status, time}. */
    private final List<long[]> attendance = new ArrayList<>();
    /** Study notes: id, class_id, user_id, note, date. */
    private final Map<Integer, JSONObject> notes = new LinkedHashMap<>();
    private final Map<Integer, Notebook> notebooks = new LinkedHashMap<>();
    /** Sentences: mysen_post_id, user_id, notebook, original_content, translated_content. */
    final Map<Integer, JSONObject> sentences = new LinkedHashMap<>();
    /** Each user's notebook order: notebook id -> order (higher first). */
    private final Map<Integer, Map<Integer, Integer>> orders = new HashMap<>();
    private int nextClassId = 1, nextNoteId = 1, nextNotebookId = 1, nextSentenceId = 1;

    interface ClassRoute { JSONObject handle(Backend.Req q, Klass c) throws Exception; }

    Classes(Backend b) {
        this.b = b;
        classPaths();
        memberPaths();
        rollBookAndNotes();
        notebookPaths();
    }

    /** A class that exists and isn't deleted, or null. */
    Klass find(int id) {
        Klass c = classes.get(id);
        if (c != null && c.deletion != null && c.deletion <= System.currentTimeMillis()) {
            remove(c);
            c = null;
        }
        return c;
    }

    boolean isMember(int classId, int userId) {
        Klass c = find(classId);
        return c != null && (c.owner == userId || c.members.contains(userId));
    }

    /** Records a member's visit (READ) in a class's roll book. */
    void attend(int classId, int userId, int status) {
        if (isMember(classId, userId)) attendance.add(new long[]{classId, userId, status, System.currentTimeMillis()});
    }

    /** The class's roll book: its members' visits, and their posts in it as WROTE, as {class, user, status, time}. */
    private List<long[]> entries(Klass c) throws Exception {
        List<long[]> out = new ArrayList<>();
        for (long[] a : attendance) if (a[0] == c.id) out.add(a);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JSONObject p : posts(c.id)) out.add(new long[]{c.id, p.getInt("user_id"), WROTE, df.parse(p.getString("date")).getTime()});
        return out;
    }

    private void remove(Klass c) {
        classes.remove(c.id);
        notes.values().removeIf(n -> n.optInt("class_id") == c.id);
        for (Notebook n : notebooks.values()) n.classes.remove(c.id);
    }

    private String status(Klass c, int viewer) {
        if (c.owner == viewer) return "owner";
        if (c.members.contains(viewer)) return "member";
        if (c.applicants.contains(viewer)) return "applied";
        if (c.invited.contains(viewer)) return "invited";
        return "none";
    }

    JSONObject json(Klass c, int viewer) throws JSONException {
        return new JSONObject().put("id", c.id).put("name", c.name).put("profile_image_dir", c.image)
                .put("owner_id", c.owner).put("owner_name", b.users.get(c.owner).getString("name")).put("bio", c.bio)
                .put("chat_room_id", c.id).put("application_count", c.owner == viewer ? c.applicants.size() : 0)
                .put("status", status(c, viewer)).put("pinned_share_id", c.pinned).put("is_public", c.isPublic ? 1 : 0)
                .put("auto_approve", c.autoApprove ? 1 : 0).put("locked", c.locked ? 1 : 0).put("date", c.date)
                .put("deletion_date", c.deletion == null ? JSONObject.NULL : utc(c.deletion, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
                .put("message_disabled", 0);
    }

    /** A user as the member lists read one. */
    JSONObject user(int id, int viewer) throws JSONException {
        JSONObject u = b.users.get(id);
        return new JSONObject().put("user_id", id).put("name", u.getString("name"))
                .put("profile_image_dir", u.getString("profile_image_dir")).put("base_language", u.getString("base_language"))
                .put("location", u.getString("location")).put("activity_points", u.getInt("activity_points"))
                .put("is_following", b.follows(viewer, id) ? 1 : 0);
    }

    private List<Klass> all() {
        List<Klass> list = new ArrayList<>();
        for (Klass c : new ArrayList<>(classes.values())) if (find(c.id) != null) list.add(0, c);   // newest first
        return list;
    }

    /** The page that num_of_posts (offset) and limit_posts (0 or missing: all the rest) ask for. */
    static JSONArray page(List<JSONObject> all, Backend.Req q) {
        int from = number(q, "num_of_posts"), limit = number(q, "limit_posts");
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, from); i < all.size() && (limit <= 0 || i < from + limit); i++) out.put(all.get(i));
        return out;
    }

    static int number(Backend.Req q, String name) {
        try { return Integer.parseInt(q.get(name)); } catch (NumberFormatException e) { return 0; }
    }

    /** The values of a repeated parameter ("invitees[]" arrives as one comma-joined value). */
    static List<Integer> ids(String value) {
        List<Integer> ids = new ArrayList<>();
        for (String s : value.split("[,\\[\\]\\s]+")) if (!s.isEmpty()) ids.add(Integer.parseInt(s));
        return ids;
    }

    static String utc(long time, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date(time));
    }

    /** Registers a path on one class ({id}): 01 when there is no such class, 02 when ownerOnly and not the caller's. */
    private void on(String path, String code, boolean ownerOnly, ClassRoute route) {
        b.on(path, code, true, q -> {
            Klass c = find(number(q, "id"));
            if (c == null) return q.fail("01");
            if (ownerOnly && c.owner != Backend.me(q)) return q.fail("02");
            return route.handle(q, c);
        });
    }

    private void classPaths() {
        // Signed out (no token, as at every start) the list has no class of one's own; a wrong token is refused.
        b.on("GET /class", CODE, false, q -> {
            if (q.user == null && !q.get("access_token").isEmpty()) return q.fail("98");
            int viewer = q.user == null ? 0 : Backend.me(q), who = number(q, "user_id");
            if (who == 0) who = viewer;
            JSONArray owning = new JSONArray(), joined = new JSONArray(), processing = new JSONArray(), interested = new JSONArray();
            Set<Integer> removed = unsuggested.getOrDefault(viewer, Set.of());
            for (Klass c : all()) {
                if (who == 0) {
                    if (c.isPublic) interested.put(json(c, viewer));
                } else if (c.owner == who) owning.put(json(c, viewer));
                else if (c.members.contains(who)) joined.put(json(c, viewer));
                else if (who == viewer && (c.applicants.contains(who) || c.invited.contains(who))) processing.put(json(c, viewer));
                else if (who == viewer && c.isPublic && !removed.contains(c.id)) interested.put(json(c, viewer));
            }
            return q.ok(new JSONObject().put("owning_classes", owning).put("joined_classes", joined)
                    .put("processing_classes", processing).put("interested_classes", interested));
        });
        b.on("POST /class", CODE, true, q -> {
            if (q.get("name").isEmpty()) return q.fail("03");
            Klass c = new Klass();
            c.id = nextClassId++;
            c.owner = Backend.me(q);
            c.name = q.get("name");
            c.image = Backend.imageUrl(0);
            c.date = Backend.now();
            classes.put(c.id, c);
            return q.ok(json(c, c.owner));
        });
        b.on("GET /class/search", CODE, true, q -> {
            String key = q.get("search_key").toLowerCase(Locale.US);
            List<JSONObject> found = new ArrayList<>();
            for (Klass c : all()) if (c.isPublic && c.name.toLowerCase(Locale.US).contains(key)) found.add(json(c, Backend.me(q)));
            return q.ok(page(found, q));
        });
        b.on("GET /class/most_recent_class", CODE, true, q -> {
            int me = Backend.me(q);
            for (int i = attendance.size() - 1; i >= 0; i--)
                if (attendance.get(i)[1] == me && isMember((int) attendance.get(i)[0], me)) return q.ok(json(find((int) attendance.get(i)[0]), me));
            for (Klass c : all()) if (isMember(c.id, me)) return q.ok(json(c, me));
            return q.fail("01");
        });
        b.on("POST /class/unsuggest/{id}", CODE, true, q -> {
            unsuggested.computeIfAbsent(Backend.me(q), k -> new LinkedHashSet<>()).add(number(q, "id"));
            return q.ok(null);
        });
        on("GET /class/{id}", CODE, false, (q, c) -> q.ok(json(c, Backend.me(q))));
        on("PUT /class/{id}/name", CODE, true, (q, c) -> {
            if (q.get("name").isEmpty()) return q.fail("03");
            c.name = q.get("name");
            return q.ok(null);
        });
        on("PUT /class/{id}/photo", CODE, true, (q, c) -> {
            if (q.get("photo").isEmpty()) return q.fail("03");
            c.image = b.saveFile(q.get("photo"), "jpg");
            return q.ok(new JSONObject().put("profile_image_dir", c.image));
        });
        on("PUT /class/{id}/bio", CODE, true, (q, c) -> { c.bio = q.get("bio"); return q.ok(null); });
        on("PUT /class/{id}/public", CODE, true, (q, c) -> { c.isPublic = "1".equals(q.get("is_public")); return q.ok(null); });
        on("PUT /class/{id}/lock", CODE, true, (q, c) -> { c.locked = "1".equals(q.get("locked")); return q.ok(null); });
        on("PUT /class/{id}/autoapprove", CODE, true, (q, c) -> {
            c.autoApprove = "1".equals(q.get("auto_approve"));
            if ("1".equals(q.get("notify")) && c.isPublic)
                for (Map.Entry<Integer, Set<Integer>> f : b.following.entrySet())
                    if (f.getValue().contains(c.owner)) b.notify(f.getKey(), 18, c.owner, c.id, 0,
                            q.user.getString("name") + " opened a new class, " + c.name + ".");
            return q.ok(null);
        });
        on("PUT /class/{id}/pinned_share_id", CODE, true, (q, c) -> { c.pinned = number(q, "share_post_id"); return q.ok(null); });
        // The owner deletes a class at once while it has no members; otherwise it is scheduled, and asking
        // again undoes that.
        on("DELETE /class/{id}", CODE, true, (q, c) -> {
            if (c.deletion != null) {
                c.deletion = null;
                return q.fail("03");
            }
            if (c.members.isEmpty()) {
                remove(c);
                return q.ok(null);
            }
            c.deletion = System.currentTimeMillis() + DELETION_DELAY;
            return Backend.answer(CODE, "02", utc(c.deletion, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        });
        // The class's posts, pinned first, then newest: a hidden class shows them to its members only.
        // A member's first page counts as a visit in the roll book.
        on("GET /class/{id}/post", CODE, false, (q, c) -> {
            int me = Backend.me(q);
            if (number(q, "num_of_posts") == 0) attend(c.id, me, READ);
            List<JSONObject> shown = new ArrayList<>();
            if (c.isPublic || isMember(c.id, me)) for (JSONObject p : posts(c.id)) shown.add(0, p);
            shown.sort(Comparator.comparing(p -> p.optInt("share_post_id") != c.pinned));
            List<JSONObject> views = new ArrayList<>();
            for (JSONObject p : shown) views.add(b.posts.view(p, me));
            return q.ok(page(views, q));
        });
    }

    /** The posts written in a class, oldest first. */
    List<JSONObject> posts(int classId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : b.posts.posts.values()) if (ids(p.getJSONArray("class_ids").toString()).contains(classId)) out.add(p);
        return out;
    }

    /** The names of these classes, comma-joined as Share reads class_names. */
    String names(JSONArray ids) throws JSONException {
        StringBuilder out = new StringBuilder();
        for (int id : ids(ids.toString())) out.append(out.length() > 0 ? "," : "").append(find(id) == null ? "" : find(id).name);
        return out.toString();
    }

    /** Whether the user is in one of these classes. */
    boolean inAny(JSONArray ids, int userId) throws JSONException {
        for (int id : ids(ids.toString())) if (isMember(id, userId)) return true;
        return false;
    }

    private void memberPaths() {
        on("POST /class/{id}/application", CODE, false, (q, c) -> {
            int me = Backend.me(q);
            if (isMember(c.id, me)) return q.fail("03");
            if (c.locked || c.blocked.contains(me)) return q.fail("04");
            if (c.autoApprove || c.invited.contains(me)) {
                join(c, me);
                b.notify(c.owner, 19, me, c.id, 0, q.user.getString("name") + " joined " + c.name + ".");
                return q.fail("03");
            }
            if (c.applicants.add(me)) b.notify(c.owner, 13, me, c.id, 0, q.user.getString("name") + " asked to join " + c.name + ".");
            return q.ok(null);
        });
        // The owner approves a request; the applicant or the owner takes it back.
        on("PUT /class/{id}/application/{uid}", CODE, true, (q, c) -> {
            int uid = number(q, "uid");
            if (!c.applicants.contains(uid)) return q.fail("01");
            join(c, uid);
            b.notify(uid, 14, c.owner, c.id, 0, "Your request to join " + c.name + " is approved.");
            return q.ok(null);
        });
        on("DELETE /class/{id}/application/{uid}", CODE, false, (q, c) -> {
            int uid = number(q, "uid"), me = Backend.me(q);
            if (uid != me && c.owner != me) return q.fail("02");
            if (!c.applicants.remove(uid)) return q.fail("01");
            if (uid != me) b.notify(uid, 15, c.owner, c.id, 0, "Your request to join " + c.name + " is declined.");
            return q.ok(null);
        });
        on("PUT /class/{id}/invitation", CODE, false, (q, c) -> {
            if (!c.invited.contains(Backend.me(q))) return q.fail("01");
            join(c, Backend.me(q));
            return q.ok(null);
        });
        on("DELETE /class/{id}/invitation", CODE, false, (q, c) -> q.fail(c.invited.remove(Backend.me(q)) ? "00" : "01"));
        // A member leaves, or the owner dismisses one (block=1 keeps them from asking again).
        on("DELETE /class/{id}/member/{uid}", CODE, false, (q, c) -> {
            int uid = number(q, "uid"), me = Backend.me(q);
            if (uid != me && c.owner != me) return q.fail("02");
            if (!c.members.remove(uid)) return q.fail("01");
            c.since.remove(uid);
            if (uid != me) {
                if ("1".equals(q.get("block"))) c.blocked.add(uid);
                b.notify(uid, 16, c.owner, c.id, 0, "You are no longer a member of " + c.name + ".");
            }
            return q.ok(null);
        });
        on("GET /class/{id}/members", "06", false, (q, c) -> {
            JSONArray out = new JSONArray().put(user(c.owner, Backend.me(q)));
            for (int id : c.members) out.put(user(id, Backend.me(q)));
            return q.ok(out);
        });
        on("GET /class/{id}/applicants", CODE, true, (q, c) -> {
            JSONArray out = new JSONArray();
            for (int id : c.applicants) out.put(user(id, Backend.me(q)));
            return q.ok(out);
        });
        on("GET /class/{id}/non_members", CODE, true, (q, c) -> {
            String key = q.get("search_key").toLowerCase(Locale.US);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : b.users.values()) {
                int id = u.getInt("user_id");
                if (id != c.owner && !c.members.contains(id) && !c.invited.contains(id)
                        && u.getString("name").toLowerCase(Locale.US).contains(key)) found.add(user(id, c.owner));
            }
            found.sort(Comparator.comparing(u -> u.optString("name").toLowerCase(Locale.US)));
            return q.ok(page(found, q));
        });
        // 00: all invited; 03: some were members or invited already.
        on("POST /class/{id}/invitees", CODE, true, (q, c) -> {
            boolean all = true;
            for (int id : ids(q.get("invitees[]"))) {
                if (!b.users.containsKey(id) || isMember(c.id, id) || !c.invited.add(id)) { all = false; continue; }
                c.blocked.remove(id);
                b.notify(id, 12, c.owner, c.id, 0, q.user.getString("name") + " invited you to " + c.name + ".");
            }
            return q.fail(all ? "00" : "03");
        });
    }

    private void join(Klass c, int userId) {
        c.applicants.remove(userId);
        c.invited.remove(userId);
        if (c.members.add(userId)) c.since.put(userId, System.currentTimeMillis());
    }

    private void rollBookAndNotes() {
        // offset: the caller's hours from UTC; a day is the caller's day.
        on("GET /class/{id}/month_activity", CODE, false, (q, c) -> {
            long offset = (long) (Double.parseDouble(q.get("offset").isEmpty() ? "0" : q.get("offset")) * 3600000);
            String month = q.get("start_date").length() >= 7 ? q.get("start_date").substring(0, 7) : "";
            Map<String, Integer> days = new java.util.TreeMap<>();
            for (long[] a : entries(c)) {
                String day = utc(a[3] + offset, "yyyy-MM-dd");
                if (day.startsWith(month)) days.merge(day, (int) a[2], Math::max);
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<String, Integer> d : days.entrySet()) out.put(new JSONObject().put("date", d.getKey()).put("status", d.getValue()));
            return q.ok(out);
        });
        // One row a member who came between start_date and end_date: status 1 if they wrote, the latest time.
        on("GET /class/{id}/daily_activity", CODE, false, (q, c) -> {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            long from = df.parse(q.get("start_date")).getTime(), to = df.parse(q.get("end_date")).getTime();
            Map<Integer, long[]> rows = new LinkedHashMap<>();
            for (long[] a : entries(c)) {
                if (a[3] < from || a[3] >= to) continue;
                long[] row = rows.computeIfAbsent((int) a[1], k -> new long[2]);
                row[0] = Math.max(row[0], a[2]);
                row[1] = Math.max(row[1], a[3]);
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<Integer, long[]> r : rows.entrySet())
                if (b.users.containsKey(r.getKey())) out.put(user(r.getKey(), Backend.me(q)).put("status", r.getValue()[0])
                        .put("date", utc(r.getValue()[1], "yyyy-MM-dd'T'HH:mm:ss.SSSZ")));
            return q.ok(out);
        });
        // attendance: days with a post since the member joined; posts, comments and likes in the class.
        on("GET /class/{id}/member/{uid}/report", CODE, false, (q, c) -> {
            int uid = number(q, "uid");
            if (!isMember(c.id, uid)) return q.fail("01");
            long offset = (long) (Double.parseDouble(q.get("offset").isEmpty() ? "0" : q.get("offset")) * 3600000);
            long since = uid == c.owner ? c.created : c.since.get(uid);
            int total = (int) ((System.currentTimeMillis() + offset) / DAY - (since + offset) / DAY) + 1;
            Set<Long> wroteDays = new TreeSet<>();
            int posts = 0, comments = 0, likes = 0, received = 0;
            for (long[] a : entries(c)) if (a[1] == uid && a[2] == WROTE) wroteDays.add((a[3] + offset) / DAY);
            for (JSONObject p : posts(c.id)) {
                int id = p.getInt("share_post_id");
                Set<Integer> liked = b.posts.likes.getOrDefault(id, Set.of());
                if (p.getInt("user_id") == uid) { posts++; received += liked.size(); }
                if (liked.contains(uid)) likes++;
                for (JSONObject r : b.posts.replies.values()) if (r.getInt("share_post_id") == id && r.getInt("user_id") == uid) comments++;
            }
            return q.ok(new JSONObject().put("attendance_result", new JSONObject().put("total", total).put("attendance", wroteDays.size()))
                    .put("post_result", new JSONObject().put("posts", posts).put("comments", comments))
                    .put("likes_result", new JSONObject().put("likes", likes).put("received_likes", received)));
        });
        // Study notes are each member's own, in one class.
        on("GET /class/{id}/studynote", CODE, false, (q, c) -> {
            int me = Backend.me(q);
            if (!isMember(c.id, me)) return q.fail("02");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject n : notes.values()) {
                String text = n.getString("note").toLowerCase(Locale.US);
                boolean hit = n.getInt("class_id") == c.id && n.getInt("user_id") == me;
                for (String word : q.get("search_key").toLowerCase(Locale.US).split("\\s+")) hit &= text.contains(word);
                if (hit) found.add(0, n);
            }
            return q.ok(page(found, q));
        });
        on("POST /class/{id}/studynote", CODE, false, (q, c) -> {
            if (!isMember(c.id, Backend.me(q))) return q.fail("02");
            if (q.get("note").isEmpty()) return q.fail("03");
            JSONObject n = new JSONObject().put("id", nextNoteId++).put("class_id", c.id).put("user_id", Backend.me(q))
                    .put("note", q.get("note")).put("date", Backend.now());
            notes.put(n.getInt("id"), n);
            return q.ok(n);
        });
        b.on("PUT /class/studynote/{id}", CODE, true, q -> {
            JSONObject n = notes.get(number(q, "id"));
            if (n == null) return q.fail("01");
            if (n.getInt("user_id") != Backend.me(q)) return q.fail("02");
            if (q.get("note").isEmpty()) return q.fail("03");
            n.put("note", q.get("note"));
            return q.ok(null);
        });
        b.on("DELETE /class/studynote/{id}", CODE, true, q -> {
            JSONObject n = notes.get(number(q, "id"));
            if (n == null) return q.fail("01");
            if (n.getInt("user_id") != Backend.me(q)) return q.fail("02");
            notes.remove(n.getInt("id"));
            return q.ok(null);
        });
    }

    /** Notebooks the user may read: their own, and those shared with them or with a class of theirs. */
    private boolean readable(Notebook n, int userId) {
        if (n.owner == userId || n.users.contains(userId)) return true;
        for (int id : n.classes) if (isMember(id, userId)) return true;
        return false;
    }

    private JSONObject json(Notebook n) throws JSONException {
        StringBuilder users = new StringBuilder(), shared = new StringBuilder();
        for (int id : n.users) users.append(users.length() > 0 ? "|" : "").append(id).append(',').append(b.users.get(id).getString("name"));
        for (int id : n.classes) if (find(id) != null) shared.append(shared.length() > 0 ? "|" : "").append(id).append(',').append(find(id).name);
        return new JSONObject().put("id", n.id).put("user_id", n.owner).put("title", n.title).put("profile_image", n.image)
                .put("username", b.users.get(n.owner).getString("name")).put("shared_users", users).put("shared_classes", shared);
    }

    /** The sentences a notebook shows: its own, or (home, 0) every sentence of the user's. */
    private List<JSONObject> sentencesOf(int notebook, int userId) {
        return sentences.values().stream().filter(s -> notebook == 0 ? s.optInt("user_id") == userId
                : s.optInt("notebook") == notebook).collect(Collectors.toList());
    }

    /** Adds a sentence to a user's notebook (0: home); Lingo's sentence/copy uses it too. */
    JSONObject sentence(int userId, int notebook, String original, String translated) throws JSONException {
        JSONObject s = new JSONObject().put("mysen_post_id", nextSentenceId++).put("user_id", userId).put("notebook", notebook)
                .put("original_content", original).put("translated_content", translated)
                .put("male_file_url", "").put("female_file_url", "").put("date", Backend.now());
        sentences.put(s.getInt("mysen_post_id"), s);
        return s;
    }

    /** Title, photo, sharing and (when sent) the sentences of a new or edited notebook; shared users are told. */
    private JSONObject save(Backend.Req q, Notebook n) throws JSONException {
        if (q.get("title").isEmpty()) return q.fail("03");
        n.title = q.get("title");
        if (!q.get("profile_image").isEmpty()) n.image = b.saveFile(q.get("profile_image"), "jpg");
        if (q.p.containsKey("shared_users")) n.users = new LinkedHashSet<>(ids(q.get("shared_users")));
        if (q.p.containsKey("shared_classes")) n.classes = new LinkedHashSet<>(ids(q.get("shared_classes")));
        n.users.removeIf(id -> id == n.owner || !b.users.containsKey(id));
        n.classes.removeIf(id -> !isMember(id, n.owner));
        if (q.p.containsKey("sentences")) {
            sentences.values().removeIf(s -> s.optInt("notebook") == n.id);
            JSONArray list = new JSONArray(q.get("sentences"));
            for (int i = 0; i < list.length(); i++) sentence(n.owner, n.id, list.getJSONObject(i).optString("original_content"),
                    list.getJSONObject(i).optString("translated_content"));
        }
        notebooks.put(n.id, n);
        for (int id : n.users) b.notify(id, 27, n.owner, n.id, 0, q.user.getString("name") + " shared a notebook, " + n.title + ", with you.");
        return q.ok(json(n));
    }

    /** The notebook {id} (or the notebook parameter) if the caller owns it; home (0) is everyone's own. */
    private Notebook own(Backend.Req q, String param) throws JSONException {
        Notebook n = notebooks.get(number(q, param));
        return n != null && n.owner == Backend.me(q) ? n : null;
    }

    private void notebookPaths() {
        b.on("GET /notebook", NOTEBOOK, true, q -> {
            int me = Backend.me(q);
            Map<Integer, Integer> order = orders.getOrDefault(me, Map.of());
            List<JSONObject> list = new ArrayList<>();
            for (Notebook n : notebooks.values()) if (readable(n, me)) list.add(json(n));
            list.sort(Comparator.comparing((JSONObject n) -> -order.getOrDefault(n.optInt("id"), 0)).thenComparing(n -> n.optInt("id")));
            return q.ok(page(list, q));
        });
        b.on("POST /notebook", NOTEBOOK, true, q -> {
            Notebook n = new Notebook();
            n.id = nextNotebookId++;
            n.owner = Backend.me(q);
            return save(q, n);
        });
        b.on("PUT /notebook/{id}", NOTEBOOK, true, q -> {
            Notebook n = own(q, "id");
            return n == null ? q.fail(notebooks.containsKey(number(q, "id")) ? "02" : "01") : save(q, n);
        });
        b.on("DELETE /notebook/{id}", NOTEBOOK, true, q -> {
            Notebook n = own(q, "id");
            if (n == null) return q.fail(notebooks.containsKey(number(q, "id")) ? "02" : "01");
            notebooks.remove(n.id);
            sentences.values().removeIf(s -> s.optInt("notebook") == n.id);
            return q.ok(null);
        });
        // A notebook the caller may read; a removed one answers no data.
        b.on("GET /notebook/{id}", NOTEBOOK, true, q -> {
            Notebook n = notebooks.get(number(q, "id"));
            return q.ok(n != null && readable(n, Backend.me(q)) ? json(n) : null);
        });
        b.on("DELETE /notebook/share/{id}", NOTEBOOK, true, q -> {
            Notebook n = notebooks.get(number(q, "id"));
            return q.fail(n != null && n.users.remove(Backend.me(q)) ? "00" : "01");
        });
        b.on("POST /notebook/order", NOTEBOOK, true, q -> {
            JSONArray ids = new JSONArray(q.get("ids"));
            Map<Integer, Integer> order = orders.computeIfAbsent(Backend.me(q), k -> new HashMap<>());
            for (int i = 0; i < ids.length(); i++) order.put(ids.getJSONObject(i).getInt("id"), ids.getJSONObject(i).getInt("order"));
            return q.ok(null);
        });
        b.on("GET /notebook/sentences", NOTEBOOK, true, q -> {
            Notebook n = notebooks.get(number(q, "notebook"));
            if (number(q, "notebook") != 0 && (n == null || !readable(n, Backend.me(q)))) return q.fail("01");
            return q.ok(new JSONArray(sentencesOf(number(q, "notebook"), Backend.me(q))));
        });
        b.on("POST /notebook/copy", NOTEBOOK, true, q -> copyOrMove(q, true));
        b.on("POST /notebook/move", NOTEBOOK, true, q -> copyOrMove(q, false));
        b.on("POST /notebook/sentence", "11", true, q -> {
            int me = Backend.me(q), notebook = number(q, "notebook");
            if (q.get("original_content").isEmpty() || q.get("translated_content").isEmpty()) return q.fail("03");
            if (notebook != 0 && own(q, "notebook") == null) return q.fail("02");
            return q.ok(sentence(me, notebook, q.get("original_content"), q.get("translated_content")));
        });
        b.on("/update_my_sentences", "27", true, q -> {
            JSONObject s = sentences.get(number(q, "mysen_post_id"));
            if (s == null) return q.fail("01");
            if (s.getInt("user_id") != Backend.me(q)) return q.fail("02");
            if (q.get("original_content").isEmpty() || q.get("translated_content").isEmpty()) return q.fail("03");
            return q.ok(s.put("original_content", q.get("original_content")).put("translated_content", q.get("translated_content")));
        });
        b.on("GET /get_my_sentences", "26", true, q -> {
            int notebook = number(q, "notebook");
            Notebook n = notebooks.get(notebook);
            if (notebook != 0 && (n == null || !readable(n, Backend.me(q)))) return q.fail("01");
            List<JSONObject> list = sentencesOf(notebook, Backend.me(q));
            java.util.Collections.reverse(list);   // newest first
            return q.ok(page(list, q));
        });
        b.on("/delete_my_sentences", "28", true, q -> {
            List<Integer> chosen = ids(q.get("mysen_post_ids[]") + "," + q.get("mysen_post_id"));   // many (the notebook's edit mode) or one
            if (chosen.isEmpty()) return q.fail("01");
            for (int id : chosen) {
                if (!sentences.containsKey(id)) return q.fail("01");
                if (sentences.get(id).getInt("user_id") != Backend.me(q)) return q.fail("02");
            }
            sentences.keySet().removeAll(chosen);
            return q.ok(null);
        });
        b.on("DELETE /notebook/delete", "28", true, q -> {
            int notebook = number(q, "notebook");
            if (notebook != 0 && own(q, "notebook") == null) return q.fail("02");
            for (JSONObject s : sentencesOf(notebook, Backend.me(q))) sentences.remove(s.getInt("mysen_post_id"));
            return q.ok(null);
        });
    }

    /**
     * Copies or moves sentences (sentence_ids[], a single sentence_id, or all_selected=1: every one of
     * old_notebook) into notebook, which must be the caller's or home (0).
     */
    private JSONObject copyOrMove(Backend.Req q, boolean copy) throws JSONException {
        int me = Backend.me(q), target = number(q, "notebook");
        if (target != 0 && own(q, "notebook") == null) return q.fail("02");
        List<JSONObject> chosen = new ArrayList<>();
        if ("1".equals(q.get("all_selected"))) {
            Notebook from = notebooks.get(number(q, "old_notebook"));
            if (number(q, "old_notebook") != 0 && (from == null || !readable(from, me))) return q.fail("01");
            chosen.addAll(sentencesOf(number(q, "old_notebook"), me));
        } else {
            for (int id : ids(q.get("sentence_ids[]") + "," + q.get("sentence_id"))) if (sentences.containsKey(id)) chosen.add(sentences.get(id));
        }
        for (JSONObject s : chosen) {
            Notebook from = notebooks.get(s.getInt("notebook"));
            boolean mine = s.getInt("user_id") == me;
            if (!mine && (from == null || !readable(from, me))) return q.fail("02");
            if (copy || !mine) sentence(me, target, s.getString("original_content"), s.getString("translated_content"));
            else s.put("notebook", target);
        }
        return q.ok(null);
    }
}
