/*
 * Part of the backend stand-in (see Backend.java): Glass Notes (pads left at places) and schools.
 *
 * A pad is public (is_public 1: seen by everyone within PAD_RADIUS metres of it) or private (any other
 * value: its owner, and the users and members of the classes it is shared with, see it wherever they
 * are). Each user has a daily archive pad, made at the first load. GET /glass type 1 answers the pads
 * around a point plus the caller's private and shared pads, the pads of the caller's study flows and the
 * everyday expression (user 0); type 2 the public pads within NEARBY_RADIUS, nearest first. Schools:
 * anyone adds one; its owner edits it; users join and leave it; claims and suggested edits are kept for review.
 * Action codes: glass 01, glass/{id} 02, new pad 03, edit 04, delete 07, like 05 / unlike 06, liked 08,
 * collect 09, collected 10, unshare 11; school 12, new school 13, edit school 14, join 03 / leave 04 (the
 * app reads 03 as joined), claim 15, suggest 16.
 */
package onthego.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds pads and schools in insertion-ordered maps and registers their handlers with Backend in
 * the constructor. Likes, bookmarks and school members are kept per id in sets that set() creates
 * on first use. A GET /glass that is not type 2 first makes the caller's archive pad, so it is in
 * the list of pads around the point from the first load on. A new pad takes nextPad, and the
 * counter moves on only after write() accepts the request, so a rejected request uses no pad id,
 * though write() has already advanced nextNote once for each note it read. Pads go out through
 * shown(), which copies the stored pad and turns shared_users and shared_classes into
 * "id,name|..." strings.
 */
class Glass {
    static final double PAD_RADIUS = 500, NEARBY_RADIUS = 20000;
    /** The everyday expression of the day (the tag-along pad of user 0), by day of the year. */
    static final String[] EVERYDAY = {"How have you been?", "Could you say that again, please?",
            "I'm running a little late.", "What do you recommend?", "It's on me.", "Let me sleep on it.",
            "I'm just looking, thanks."};
    final Backend b;
    final Map<Integer, JSONObject> pads = new LinkedHashMap<>(), schools = new LinkedHashMap<>();
    /** Who liked and who bookmarked each pad; who joined each school. */
    final Map<Integer, Set<Integer>> likes = new HashMap<>(), collects = new HashMap<>(), members = new HashMap<>();
    /** Each user's daily archive pad id. */
    final Map<Integer, Integer> archives = new HashMap<>();
    final List<JSONObject> claims = new ArrayList<>(), suggestions = new ArrayList<>();
    /** Pad ids start at 1001, apart from the study flows' pads, whose ids are their flows' ids (Studyflows). */
    int nextPad = 1001, nextSchool = 1, nextNote = 1;

    Glass(Backend b) {
        this.b = b;
        b.on("GET /glass", "01", true, q -> {
            int me = Backend.me(q);
            double lat = num(q, "lat"), lng = num(q, "lng");
            JSONArray out = new JSONArray();
            if ("2".equals(q.get("type"))) {
                List<JSONObject> near = new ArrayList<>();
                for (JSONObject p : pads.values()) if (p.optInt("is_public") == 1 && distance(p, lat, lng) <= NEARBY_RADIUS) near.add(p);
                near.sort(Comparator.comparingDouble(p -> distance(p, lat, lng)));
                for (JSONObject p : near) out.put(shown(p, me));
                return q.ok(out);
            }
            archive(me);
            for (JSONObject p : around(me, lat, lng)) out.put(shown(p, me));
            for (JSONObject f : b.studyflows.flows.values()) if (f.getInt("user_id") == me) out.put(flowPad(f, me));
            String sentence = EVERYDAY[LocalDate.now().getDayOfYear() % EVERYDAY.length];
            return q.ok(out).put("everyday_expression", new JSONObject().put("id", 0).put("user_id", 0)
                    .put("name", "SCHOOOL").put("title", "Everyday Expression").put("is_public", 2)
                    .put("is_expression_note", 1).put("date", Backend.now()).put("sentence", sentence).put("translation", ""));
        });
        b.on("GET /glass/collected", "10", true, q -> {
            int me = Backend.me(q);
            JSONArray mine = new JSONArray(), kept = new JSONArray();
            for (JSONObject p : pads.values()) {
                if (p.getInt("user_id") == me && p.optInt("is_daily_archive") == 0) mine.put(shown(p, me));
                else if (p.getInt("user_id") != me && (set(collects, p).contains(me) || sharedWith(p, me) || viaClass(p, me))) kept.put(shown(p, me));
            }
            return q.ok(null).put("my_pads", mine).put("collected_pads", kept);
        });
        b.on("GET /glass/{id}", "02", true, q -> {
            JSONObject p = pads.get(id(q));
            return p == null ? q.fail("01") : q.ok(shown(p, Backend.me(q)));
        });
        b.on("POST /glass", "03", true, q -> {
            JSONObject p = new JSONObject().put("id", nextPad).put("user_id", Backend.me(q)).put("date", Backend.now())
                    .put("theme", "").put("is_daily_archive", 0).put("flow_id", 0).put("profile_image", "")
                    .put("photo_dir", "").put("sound_dir", "");
            if (!write(q, p)) return q.fail("01");
            pads.put(nextPad, p);
            tellShared(q, p, " shared Glass Notes with you.");
            return q.ok(nextPad++);
        });
        b.on("PUT /glass/{id}", "04", true, q -> {
            JSONObject p = pads.get(id(q));
            if (p == null || p.getInt("user_id") != Backend.me(q)) return q.fail("01");
            if (!write(q, p)) return q.fail("02");
            tellShared(q, p, " updated Glass Notes shared with you.");
            return q.ok(null).put("sound_dir", p.getString("sound_dir")).put("photo_dir", p.getString("photo_dir"));
        });
        b.on("DELETE /glass/{id}", "07", true, q -> {
            JSONObject p = pads.get(id(q));
            if (p == null || p.getInt("user_id") != Backend.me(q) || p.optInt("is_daily_archive") == 1) return q.fail("01");
            pads.remove(p.getInt("id"));
            return q.ok(null);
        });
        b.on("POST /glass/{id}/like", "05", true, q -> like(q, true));
        b.on("DELETE /glass/{id}/like", "06", true, q -> like(q, false));
        b.on("GET /glass/{id}/liked", "08", true, q -> {
            JSONObject p = pads.get(id(q));
            if (p == null) return q.fail("01");
            JSONArray out = new JSONArray();
            for (int u : page(new ArrayList<>(set(likes, p)), q))
                out.put(new JSONObject(b.users.get(u).toString()).put("collected", set(collects, p).contains(u) ? 1 : 0));
            return q.ok(out);
        });
        b.on("POST /glass/{id}/collect", "09", true, q -> collect(q, true));
        b.on("DELETE /glass/{id}/collect", "09", true, q -> collect(q, false));
        b.on("DELETE /glass/share/{id}", "11", true, q -> {
            JSONObject p = pads.get(id(q));
            if (p == null || !sharedWith(p, Backend.me(q))) return q.fail("01");
            JSONArray left = new JSONArray();
            for (int i = 0; i < p.getJSONArray("shared_users").length(); i++)
                if (p.getJSONArray("shared_users").getInt(i) != Backend.me(q)) left.put(p.getJSONArray("shared_users").getInt(i));
            p.put("shared_users", left);
            return q.ok(null);
        });

        b.on("GET /school", "12", true, q -> {
            int me = Backend.me(q);
            String key = q.get("search_key").toLowerCase(Locale.US);
            boolean search = !key.isEmpty() && !key.equals("-1");
            List<String> place = new ArrayList<>();
            for (String k : new String[]{"location", "city", "country"}) if (!q.get(k).isEmpty()) place.add(q.get(k).toLowerCase(Locale.US));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject s : schools.values()) {
                String city = s.getString("city").toLowerCase(Locale.US), country = s.getString("country").toLowerCase(Locale.US);
                boolean ok = search ? (s.getString("name").toLowerCase(Locale.US).contains(key) || city.contains(key) || country.contains(key))
                        : place.isEmpty() || place.contains(city) || place.contains(country)
                        || s.getInt("user_id") == me || set(members, s).contains(me);
                if (ok) found.add(0, s);
            }
            JSONArray out = new JSONArray();
            for (JSONObject s : page(found, q)) out.put(new JSONObject(s.toString()).put("is_added", set(members, s).contains(me) ? 1 : 0));
            return q.ok(out);
        });
        b.on("POST /school", "13", true, q -> {
            JSONObject s = new JSONObject().put("id", nextSchool).put("user_id", Backend.me(q)).put("date", Backend.now());
            if (!school(q, s)) return q.fail("01");
            schools.put(nextSchool, s);
            return q.ok(nextSchool++);
        });
        b.on("PUT /school/{id}", "14", true, q -> {
            JSONObject s = schools.get(id(q));
            if (s == null || s.getInt("user_id") != Backend.me(q)) return q.fail("02");
            return school(q, s) ? q.ok(s.getInt("id")) : q.fail("01");
        });
        b.on("POST /school/member/{id}", "03", true, q -> member(q, true));
        b.on("DELETE /school/member/{id}", "04", true, q -> member(q, false));
        b.on("POST /school/claim/{id}", "15", true, q -> {
            if (!schools.containsKey(id(q)) || q.get("name").isEmpty() || q.get("email").isEmpty()) return q.fail("01");
            claims.add(new JSONObject().put("school_id", id(q)).put("user_id", Backend.me(q))
                    .put("name", q.get("name")).put("email", q.get("email")));
            return q.ok(null);
        });
        b.on("POST /school/suggest/{id}", "16", true, q -> {
            if (!schools.containsKey(id(q)) || q.get("name").isEmpty() || q.get("city").isEmpty() || q.get("country").isEmpty())
                return q.fail("01");
            suggestions.add(new JSONObject().put("school_id", id(q)).put("user_id", Backend.me(q)).put("name", q.get("name"))
                    .put("city", q.get("city")).put("country", q.get("country")).put("website", q.get("website")));
            return q.ok(null);
        });
    }

    /** The pads a user sees at a point: public ones within PAD_RADIUS, and the user's private and shared ones anywhere. */
    List<JSONObject> around(int me, double lat, double lng) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : pads.values()) {
            boolean mine = p.getInt("user_id") == me;
            if (p.optInt("is_public") == 1 ? distance(p, lat, lng) <= PAD_RADIUS : mine || sharedWith(p, me) || viaClass(p, me)) out.add(p);
        }
        return out;
    }

    /** For the whiteboard feed (get_share_with_class): the pads the user sees at lat, lng, as the app reads them. */
    JSONArray feedPads(int me, double lat, double lng) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : around(me, lat, lng)) if (p.optInt("is_daily_archive") == 0) out.put(shown(p, me));
        return out;
    }

    /** A pad as the caller's app reads it: owner's name, likes, the caller's like and bookmark, shares as "id,name|...". */
    JSONObject shown(JSONObject p, int me) throws JSONException {
        JSONObject owner = b.users.get(p.getInt("user_id"));
        StringBuilder shared = new StringBuilder();
        JSONArray ids = p.getJSONArray("shared_users");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject u = b.users.get(ids.getInt(i));
            if (u != null) shared.append(shared.length() > 0 ? "|" : "").append(u.getInt("user_id")).append(',').append(u.getString("name"));
        }
        StringBuilder classes = new StringBuilder();
        JSONArray classIds = p.optJSONArray("shared_classes");
        for (int i = 0; classIds != null && i < classIds.length(); i++) {
            Classes.Klass c = b.classes.find(classIds.getInt(i));
            if (c != null) classes.append(classes.length() > 0 ? "|" : "").append(c.id).append(',').append(c.name);
        }
        return new JSONObject(p.toString()).put("name", owner == null ? "" : owner.getString("name"))
                .put("shared_users", shared.toString()).put("shared_classes", classes.toString())
                .put("like_count", set(likes, p).size()).put("check_like", set(likes, p).contains(me) ? 1 : 0)
                .put("collected", set(collects, p).contains(me) ? 1 : 0);
    }

    /** A study flow's pad as its owner's Glass view shows it: private, its notes the flow's sentences. */
    private JSONObject flowPad(JSONObject f, int me) throws JSONException {
        JSONArray notes = new JSONArray(), sentences = f.getJSONArray("expressions");
        for (int i = 0; i < sentences.length(); i++)
            notes.put(new JSONObject().put("id", sentences.getJSONObject(i).getInt("id"))
                    .put("sentence", sentences.getJSONObject(i).getString("expression"))
                    .put("translation", sentences.getJSONObject(i).getString("native")));
        return shown(new JSONObject().put("id", f.getInt("pad_id")).put("user_id", me).put("title", f.getString("title"))
                .put("background", "FFFFFF").put("is_public", 2).put("is_expression_note", 1).put("comment", "")
                .put("profile_image", f.getString("profile_image")).put("photo_dir", "").put("sound_dir", "")
                .put("date", f.getString("date")).put("theme", f.getString("theme")).put("is_daily_archive", 0)
                .put("flow_id", f.getInt("id")).put("notes", notes).put("shared_users", new JSONArray())
                .put("lat", 0).put("lng", 0), me);
    }

    /** The user's daily archive pad, made at the first load. */
    private void archive(int me) throws JSONException {
        if (archives.containsKey(me)) return;
        pads.put(nextPad, new JSONObject().put("id", nextPad).put("user_id", me).put("title", "Daily Archive")
                .put("background", "FFFFFF").put("is_public", 2).put("is_expression_note", 1).put("comment", "")
                .put("profile_image", "").put("photo_dir", "").put("sound_dir", "").put("date", Backend.now())
                .put("theme", "").put("is_daily_archive", 1).put("flow_id", 0).put("notes", new JSONArray())
                .put("shared_users", new JSONArray()).put("lat", 0).put("lng", 0));
        archives.put(me, nextPad++);
    }

    /** Takes a new or edited pad's fields from the request; false when it has no title or no notes and no content. */
    private boolean write(Backend.Req q, JSONObject p) throws JSONException {
        JSONArray notes = new JSONArray();
        for (int i = 0; q.p.containsKey("notes[" + i + "][sentence]"); i++)
            notes.put(new JSONObject().put("id", nextNote++).put("sentence", q.get("notes[" + i + "][sentence]"))
                    .put("translation", q.get("notes[" + i + "][translation]")));
        boolean daily = p.optInt("is_daily_archive") == 1;
        String title = daily ? p.getString("title") : q.get("title");
        boolean expression = "1".equals(q.get("is_expression_note"));
        if (title.isEmpty() || (expression ? notes.length() == 0 && !daily
                : q.get("comment").isEmpty() && q.get("photo").isEmpty() && q.get("sound").isEmpty()
                && p.getString("photo_dir").isEmpty() && p.getString("sound_dir").isEmpty())) return false;
        JSONArray shared = new JSONArray(q.get("shared_users").isEmpty() ? "[]" : q.get("shared_users"));
        JSONArray classes = new JSONArray(q.get("shared_classes").isEmpty() ? "[]" : q.get("shared_classes"));
        p.put("title", title).put("background", q.get("background_color")).put("comment", q.get("comment"))
                .put("is_public", daily ? 2 : Integer.parseInt(q.get("is_public").isEmpty() ? "1" : q.get("is_public")))
                .put("is_expression_note", expression ? 1 : 0).put("notes", notes).put("shared_users", shared).put("shared_classes", classes)
                .put("lat", q.p.containsKey("lat") ? num(q, "lat") : p.optDouble("lat", 0))
                .put("lng", q.p.containsKey("lng") ? num(q, "lng") : p.optDouble("lng", 0));
        if (!q.get("profile_image").isEmpty()) p.put("profile_image", b.saveFile(q.get("profile_image"), "jpg"));
        if (q.get("photo").equals("-1")) p.put("photo_dir", "");
        else if (!q.get("photo").isEmpty()) p.put("photo_dir", b.saveFile(q.get("photo"), "jpg"));
        if (q.get("sound").equals("-1")) p.put("sound_dir", "");
        else if (!q.get("sound").isEmpty()) p.put("sound_dir", b.saveFile(q.get("sound"), "aac"));
        return true;
    }

    /** Tells the users a pad is shared with that it was shared or updated (notification type 26). */
    private void tellShared(Backend.Req q, JSONObject p, String what) throws JSONException {
        JSONArray to = p.getJSONArray("shared_users");
        for (int i = 0; i < to.length(); i++)
            if (b.users.containsKey(to.getInt(i)) && to.getInt(i) != Backend.me(q))
                b.notify(to.getInt(i), 26, Backend.me(q), p.getInt("id"), 0, q.user.getString("name") + what);
    }

    private JSONObject like(Backend.Req q, boolean on) throws JSONException {
        JSONObject p = pads.get(id(q));
        if (p == null || p.getInt("user_id") == 0) return q.fail("01");
        int me = Backend.me(q), owner = p.getInt("user_id");
        if (on && set(likes, p).add(me) && owner != me && b.users.containsKey(owner))
            b.notify(owner, 22, me, p.getInt("id"), 0, q.user.getString("name") + " liked your Glass Notes.");
        if (!on) set(likes, p).remove(me);
        return q.ok(null);
    }

    private JSONObject collect(Backend.Req q, boolean on) throws JSONException {
        JSONObject p = pads.get(id(q));
        if (p == null || p.getInt("user_id") == Backend.me(q)) return q.fail("01");
        if (on) set(collects, p).add(Backend.me(q));
        else set(collects, p).remove(Backend.me(q));
        return q.ok(null);
    }

    private JSONObject member(Backend.Req q, boolean join) throws JSONException {
        JSONObject s = schools.get(id(q));
        if (s == null) return q.fail("01");
        if (join) set(members, s).add(Backend.me(q));
        else set(members, s).remove(Backend.me(q));
        return q.ok(null);
    }

    /** Takes a school's fields; false when name, city or country is empty. */
    private static boolean school(Backend.Req q, JSONObject s) throws JSONException {
        if (q.get("name").isEmpty() || q.get("city").isEmpty() || q.get("country").isEmpty()) return false;
        s.put("name", q.get("name")).put("city", q.get("city")).put("country", q.get("country")).put("website", q.get("website"));
        return true;
    }

    /** num_of_posts items skipped, then limit_posts of them (0: all). */
    private static <T> List<T> page(List<T> all, Backend.Req q) {
        int from = Math.min(all.size(), (int) num(q, "num_of_posts")), limit = (int) num(q, "limit_posts");
        return all.subList(from, limit <= 0 ? all.size() : Math.min(all.size(), from + limit));
    }

    private static boolean sharedWith(JSONObject p, int me) throws JSONException {
        JSONArray ids = p.getJSONArray("shared_users");
        for (int i = 0; i < ids.length(); i++) if (ids.getInt(i) == me) return true;
        return false;
    }

    /** Whether the pad is shared with a class the user belongs to. */
    private boolean viaClass(JSONObject p, int me) throws JSONException {
        JSONArray ids = p.optJSONArray("shared_classes");
        for (int i = 0; ids != null && i < ids.length(); i++) if (b.classes.isMember(ids.getInt(i), me)) return true;
        return false;
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> m, JSONObject o) {
        return m.computeIfAbsent(o.optInt("id"), k -> new HashSet<>());
    }

    private static int id(Backend.Req q) { return (int) num(q, "id"); }

    private static double num(Backend.Req q, String k) {
        try { return Double.parseDouble(q.get(k)); } catch (NumberFormatException e) { return 0; }
    }

    /** Metres from the pad to lat, lng (haversine). */
    static double distance(JSONObject p, double lat, double lng) {
        double la = Math.toRadians(p.optDouble("lat", 0)), lb = Math.toRadians(lat);
        double h = Math.pow(Math.sin((lb - la) / 2), 2)
                + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(Math.toRadians(lng - p.optDouble("lng", 0)) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
