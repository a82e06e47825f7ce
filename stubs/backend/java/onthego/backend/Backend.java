/*
 * Stands in for the app's backend (the hosts *.example:5000 named in src/main/java), which can't be had.
 * One JDK HttpServer answers the app's paths on 127.0.0.1:5000 whatever the Host header (stubs/hosts maps
 * every *.example host to 127.0.0.1; the JVM gets it with -Djdk.net.hosts.file=stubs/hosts), and an HttpsServer
 * the https ones on the same port (see accept). It does the
 * work in memory: accounts (email, name, password, facebook_id), access tokens, profile fields, follows,
 * uploaded files and notifications here; each area's paths and data in a class of its own beside this one
 * (Posts, Expressions, People, Glass, Lingo, Lectures, Classes, Studyflows), made anew on reset.
 * A path is registered for any method or for one ("PUT /class/{id}"); {name} segments arrive as parameters.
 *
 * Every answer is JSON {"result_code": "NN.SS", "data": ...}: NN is the action code the caller checks,
 * SS "00" on success, "98" for a bad or missing access_token, "99" for a bad request; "00.00" is only the
 * forced-update answer (Backend.forceUpdate(true)). Action codes no caller checks are this stub's own
 * choice: auto_login 01, update_base_language 08, update_eng_level 09, forgot_password 10,
 * update_user_type 18, get_newest_client_version 26;
 * the areas list theirs at their tops.
 *
 * Tests: Backend.start() (idempotent), Backend.reset() / forceUpdate(b) / down(path, b) / notify(...) / outbox() / cleartext()
 * (these go through the /_stub/ paths, so they reach the server whichever class loader or process started it), Backend.stop().
 * Command line: java -cp <classes>:<android-all jar> onthego.backend.Backend
 */
package onthego.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 5000;
    /** The newest Android release this backend knows of (the app's BuildConfig.VERSION_NAME). */
    static final String NEWEST_VERSION = "1.6.107";

    static final String[] THEMES = {"Animal", "Appearance", "Art", "Bank & Money", "Entertainment",
            "Everyday Expression", "Food & Restaurant", "Clothing", "Gadget & Machine", "Grammar", "Health Care",
            "Law", "Leisure Life", "Mass Media", "Music", "Nature", "People", "Police & Military", "Shopping",
            "Social Life", "Sports", "Studies", "Transportation", "Travel", "Vocabulary", "Weather & Climate",
            "Welfare", "Other"};
    static final String[] LANGUAGES = {"Chinese", "Danish", "Dutch", "English", "Filipino", "French", "German",
            "Greek", "Hindi", "Italian", "Japanese", "Korean", "Polish", "Portuguese", "Russian", "Spanish",
            "Swedish", "Thai", "Turkish", "Vietnamese"};
    static final String[] ENG_LEVELS = {"Beginner", "Intermediate", "Advanced"};
    /** validate(answer, expected, rules): rules rewrite both sides, then 80% of the expected words must be said. */
    static final String VALIDATE_FUNCTION = "function validate(answer, expected, rules) {"
            + " var r = []; try { r = typeof rules === 'string' ? JSON.parse(rules) : (rules || []); } catch (e) {}"
            + " var norm = function (s) { s = ' ' + String(s).toLowerCase() + ' ';"
            + " for (var i = 0; i < r.length; i++) s = s.split(r[i].from).join(r[i].to);"
            + " return s.replace(/[^a-z0-9 ]/g, ' ').split(/\\s+/).filter(function (w) { return w; }); };"
            + " var a = norm(answer), e = norm(expected), hit = 0;"
            + " for (var j = 0; j < e.length; j++) { var k = a.indexOf(e[j]); if (k >= 0) { hit++; a.splice(k, 1); } }"
            + " return e.length > 0 && hit >= 0.8 * e.length; }";
    static final String[][] VALIDATE_RULES = {{"i'm", "i am"}, {"'re", " are"}, {"'ve", " have"},
            {"'ll", " will"}, {"'d", " would"}, {"can't", "can not"}, {"won't", "will not"}, {"n't", " not"},
            {"cannot", "can not"}, {"gonna", "going to"}, {"wanna", "want to"}};
    /** Ends the profile image URL of a user who has uploaded none (the app looks for "default_profile"). */
    static final String DEFAULT_IMAGE = "/default_profile.png";
    /** A 1x1 PNG served for any profile image not uploaded. */
    static final byte[] BLANK_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==");

    private static Backend running;

    interface Route { JSONObject handle(Req q) throws Exception; }

    static class Entry {
        final String code; final boolean auth; final Route route;
        Entry(String code, boolean auth, Route route) { this.code = code; this.auth = auth; this.route = route; }
    }

    /** One request: its parameters, the caller's account (when its access_token is good), the route's code. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        String code, token;
        JSONObject user;
        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        JSONObject ok(Object data) throws JSONException { return answer(code, "00", data); }
        JSONObject fail(String status) throws JSONException { return answer(code, status, null); }
    }

    private final ServerSocket front;         // port 5000; null when another copy (class loader or process) owns it
    private HttpServer http, https;
    private final ExecutorService executor;
    private final Map<String, Entry> routes = new HashMap<>();
    final Map<Integer, JSONObject> users = new HashMap<>();
    /** Who each user follows (follow_user / unfollow_user), by user id. */
    final Map<Integer, Set<Integer>> following = new HashMap<>();
    /** Files the app uploaded (photos, sounds, videos), served at /files/NAME. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Each user's notifications, newest first (notify). */
    final Map<Integer, List<JSONObject>> notifications = new HashMap<>();
    private int nextFileId = 1, nextNotificationId = 1;
    /** Each area's paths and data, made anew at start and on reset. */
    Posts posts;
    Expressions expressions;
    People people;
    Glass glass;
    Lingo lingo;
    Lectures lectures;
    Classes classes;
    Studyflows studyflows;
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> byEmail = new HashMap<>(), byFacebook = new HashMap<>(), tokens = new HashMap<>();
    private final Map<Integer, byte[]> images = new HashMap<>();
    private JSONArray outbox = new JSONArray();
    /** The app paths asked over plain HTTP since the last reset (cleartext()). */
    private JSONArray cleartext = new JSONArray();
    private int nextUserId = 1;
    private boolean forceUpdate;
    /** Paths that answer HTTP 503 for now (down), as when a request is lost on the way. */
    private final Set<String> down = new HashSet<>();
    /** When an app request last came in or was answered (System.nanoTime), for quietMillis(). */
    private volatile long lastServed = System.nanoTime();
    /** The notice the whiteboard shows on top (get_app_constants), set by the service's staff: notice(). */
    private JSONObject notice;

    public static synchronized Backend start() {
        if (running == null) running = new Backend();
        return running;
    }

    public static synchronized void stop() {
        if (running != null && running.front != null) {
            try { running.front.close(); } catch (IOException e) { /* closed */ }
            running.http.stop(0);
            if (running.https != null) running.https.stop(0);
            running.executor.shutdownNow();
        }
        running = null;
    }

    /** While on, every app path answers "00.00" (the app then shows its update message). */
    public static void forceUpdate(boolean on) { control("force_update?on=" + (on ? 1 : 0)); }

    /** While on, the path answers HTTP 503: the app's request fails as when the network drops. */
    public static void down(String path, boolean on) { control("down?path=" + path + "&on=" + (on ? 1 : 0)); }

    /** Puts up the notice the whiteboard shows on top (until reset). */
    public static void notice(String title, String body) {
        control("notice?title=" + URLEncoder.encode(title, StandardCharsets.UTF_8) + "&body=" + URLEncoder.encode(body, StandardCharsets.UTF_8));
    }

    /** Tells a user something from another user, as the service's other parts do (a notification of any type). */
    public static void notify(int to, int type, int from, int postId, String message) {
        control("notify?to=" + to + "&type=" + type + "&from=" + from + "&post_id=" + postId
                + "&message=" + URLEncoder.encode(message, StandardCharsets.UTF_8));
    }

    /** Forgets every account, token and image, and turns forceUpdate off. */
    public static void reset() { control("reset"); }

    /** How long no app request has come in or been answered, in milliseconds. */
    public static long quietMillis() { return control("quiet").optLong("ms"); }

    /** The mails sent so far (forgot_password): [{"to", "subject", "reset_token"}]. */
    public static JSONArray outbox() { return control("outbox").optJSONArray("data"); }

    /** The app paths asked over plain HTTP instead of TLS since the last reset. */
    public static JSONArray cleartext() { return control("cleartext").optJSONArray("data"); }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening on http://" + HOST + ":" + PORT);
        Thread.currentThread().join();
    }

    private Backend() {
        routes();
        ServerSocket s = null;
        try {
            s = new ServerSocket();
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(HOST, PORT));
        } catch (BindException e) {
            if (!"onthego".equals(control("ping").optString("backend")))
                throw new IllegalStateException("port " + PORT + " is taken by something else", e);
            s = null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        front = s;
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        if (front != null) {
            try {
                http = start(HttpServer.create(new InetSocketAddress(HOST, 0), 0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            executor.execute(this::accept);
        }
    }

    /**
     * TLS for the app's https calls to backend hosts: a server with the key of the key store that the JVM trusts
     * (javax.net.ssl.trustStore, made by the build with keytool: build-tools/resources.sh). Made at the first TLS
     * connection, with the JVM's TLS provider of that moment (Robolectric puts Conscrypt first in each test).
     */
    private synchronized HttpServer tls() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (https != null || store == null) return https == null ? http : https;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) { keys.load(in, password); }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(HOST, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return https = start(server);
    }

    private <T extends HttpServer> T start(T server) throws InterruptedException {
        if (server == null) return null;
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        Thread t = new Thread(server::start);   // a daemon parent makes HTTP-Dispatcher a daemon: no hang at JVM exit
        t.setDaemon(true);
        t.start();
        t.join();
        return server;
    }

    /** Port 5000 answers HTTP and TLS: a first byte 0x16 (a TLS handshake) hands the connection to the TLS server. */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> hand(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void hand(Socket client) {
        try {
            int first = client.getInputStream().read();
            if (first == 0x16) lastServed = System.nanoTime();   // an app request on its way: quiet ends at its handshake
            HttpServer to = first == 0x16 ? tls() : http;
            Socket back = new Socket(HOST, to.getAddress().getPort());
            client.setTcpNoDelay(true);   // the TLS handshake's small writes through this relay go out at once
            back.setTcpNoDelay(true);
            back.getOutputStream().write(first);
            executor.execute(() -> {
                try { back.getInputStream().transferTo(client.getOutputStream()); } catch (IOException e) { /* closed */ }
                try { back.close(); client.close(); } catch (IOException e) { /* closed */ }
            });
            client.getInputStream().transferTo(back.getOutputStream());
            back.shutdownOutput();
        } catch (Exception e) {
            try { client.close(); } catch (IOException x) { /* closed */ }
        }
    }

    /**
     * Registers a path for every method ("/logout"), or for one method ("PUT /class/{id}"); a {name}
     * segment matches any one segment and reaches the route as the parameter name.
     */
    void on(String path, String code, boolean auth, Route route) { routes.put(path, new Entry(code, auth, route)); }

    /** The route for this method and path: an exact path first, then one with {name} segments. */
    private Entry route(String method, String path, Req q) {
        Entry e = routes.get(method + " " + path);
        if (e == null) e = routes.get(path);
        if (e != null) return e;
        String[] have = path.split("/");
        for (Map.Entry<String, Entry> r : routes.entrySet()) {
            String key = r.getKey();
            int space = key.indexOf(' ');
            if (space > 0 && !key.substring(0, space).equals(method)) continue;
            String[] want = key.substring(space + 1).split("/");
            if (want.length != have.length) continue;
            Map<String, String> found = new HashMap<>();
            boolean same = true;
            for (int i = 0; i < want.length && same; i++) {
                if (want[i].startsWith("{") && want[i].endsWith("}")) found.put(want[i].substring(1, want[i].length() - 1), have[i]);
                else same = want[i].equals(have[i]);
            }
            if (same) { q.p.putAll(found); return r.getValue(); }
        }
        return null;
    }

    private void routes() {
        on("/v1.2/get_app_constants", "21", false, q -> {
            JSONArray rules = new JSONArray();
            for (String[] r : VALIDATE_RULES) rules.put(new JSONObject().put("from", r[0]).put("to", r[1]));
            return q.ok(null)
                    .put("build_user", new JSONObject().put("name", "Daily Build")
                            .put("profile_image_dir", imageUrl(0)).put("end_string", "Build your sentence!"))
                    .put("notice", notice == null ? JSONObject.NULL : notice)
                    .put("theme", new JSONArray(THEMES))
                    .put("languages", new JSONArray(LANGUAGES))
                    .put("expression_users", new JSONArray())
                    .put("validate_function", VALIDATE_FUNCTION)
                    .put("validate_rules", rules);
        });
        on("/login", "01", false, this::login);
        on("/register", "02", false, q -> {
            String name = q.get("name"), email = q.get("email"), password = q.p.get("password");
            if (name.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.isEmpty())
                return q.fail("99");
            if (byEmail.containsKey(email.toLowerCase(Locale.US))) return q.fail("01");
            JSONObject u = newUser(name, email, "");
            passwords.put(u.getInt("user_id"), password);
            return q.ok(session(u, true));
        });
        on("/auto_login", "01", true, q -> q.ok(new JSONObject(q.user.toString()).put("access_token", q.token).put("is_new", false)));
        on("/forgot_password", "10", false, q -> {
            Integer id = byEmail.get(q.get("email").toLowerCase(Locale.US));
            if (id == null) return q.fail("01");
            if (!passwords.containsKey(id)) return q.fail("02");   // a Facebook account has no password here
            String reset = UUID.randomUUID().toString().replace("-", "");
            outbox.put(new JSONObject().put("to", users.get(id).getString("email"))
                    .put("subject", "Reset your password").put("reset_token", reset));
            return q.ok(new JSONObject().put("email", users.get(id).getString("email")));
        });
        on("/logout", "12", true, q -> { tokens.remove(q.token); return q.ok(null); });
        on("/update_base_language", "08", true, q -> {
            String lang = q.get("new_language");
            if (!Arrays.asList(LANGUAGES).contains(lang)) return q.fail("99");
            q.user.put("base_language", lang);
            return q.ok(null);
        });
        on("/v1.3/update_eng_level", "09", true, q -> {
            String level = q.get("eng_level");
            if (!Arrays.asList(ENG_LEVELS).contains(level)) return q.fail("99");
            q.user.put("eng_level", level).put("is_showed_eng_level", "1".equals(q.get("is_showed_eng_level")) ? 1 : 0);
            return q.ok(null);
        });
        on("/update_profile_image", "05", true, q -> {
            int id = q.user.getInt("user_id");
            String b64 = q.get("new_profile_image");
            if (b64.isEmpty()) {
                images.remove(id);
                q.user.put("profile_image_dir", imageUrl(id) + DEFAULT_IMAGE);
            } else {
                images.put(id, Base64.getMimeDecoder().decode(b64));
                q.user.put("profile_image_dir", imageUrl(id) + "?v=" + System.currentTimeMillis());
            }
            return q.ok(new JSONObject().put("profile_image_dir", q.user.getString("profile_image_dir")));
        });
        on("/update_user_name", "03", true, q -> {
            String name = q.get("new_name");
            if (name.isEmpty() || name.length() > 50) return q.fail("02");   // 02: name refused
            q.user.put("name", name);
            return q.ok(null);
        });
        on("/update_gender", "17", true, q -> {
            String g = q.get("new_gender");
            if (!g.matches("Male|Female|Not Specified")) return q.fail("99");
            q.user.put("gender", g);
            return q.ok(null);
        });
        on("/update_user_type", "18", true, q -> {
            String t = q.get("user_type");
            if (!t.matches("[123]")) return q.fail("99");
            q.user.put("user_type", Integer.parseInt(t));
            return q.ok(null);
        });
        on("/change_password", "04", true, q -> {
            int id = q.user.getInt("user_id");
            String old = q.p.get("old_password"), neu = q.p.get("new_password");
            if (!passwords.containsKey(id)) return q.fail("02");
            if (old == null || !old.equals(passwords.get(id))) return q.fail("01");
            if (neu == null || neu.length() < 7) return q.fail("03");
            passwords.put(id, neu);
            return q.ok(null);
        });
        on("/get_user_info", "06", true, q -> {
            JSONObject u = shownUser(q);
            if (u == null) return q.fail("01");
            return q.ok(new JSONArray().put(new JSONObject().put("user_id", u.getInt("user_id"))
                    .put("activity_points", u.getInt("activity_points")).put("total_posts", u.getInt("total_posts"))
                    .put("is_instructor", String.valueOf(u.getInt("is_instructor")))));
        });
        on("/v1.3/get_me_info", "34", true, q -> {
            JSONObject u = shownUser(q);
            if (u == null) return q.fail("01");
            int id = u.getInt("user_id");
            long followers = following.values().stream().filter(f -> f.contains(id)).count();
            return q.ok(new JSONObject(u.toString()).put("following", following.getOrDefault(id, Set.of()).size())
                    .put("followers", followers).put("subscriber_count", followers).put("check_following", follows(me(q), id) ? 1 : 0)
                    .put("school", u.getString("organization")).put("bio", u.getString("bio"))
                    .put("user_theme", new JSONArray(u.getString("theme").isEmpty() ? List.of() : Arrays.asList(u.getString("theme").split(", ")))));
        });
        on("/v1.5/get_newest_client_version", "26", false,
                q -> q.ok(new JSONArray().put(new JSONObject().put("os", 1).put("version", NEWEST_VERSION))));
        on("/follow_user", "12", true, q -> follow(q, true));
        // Text to speech (OTGSpeechSynthesizer) is a service of its own; here it answers a silent WAV, 300 ms a word.
        on("/speech", "40", true, q -> q.ok(saveFile(Base64.getEncoder().encodeToString(silence(q.get("sentence").split("\\s+").length * 300)), "wav")));
        on("/unfollow_user", "13", true, q -> follow(q, false));
        posts = new Posts(this);
        expressions = new Expressions(this);
        people = new People(this);
        glass = new Glass(this);
        lingo = new Lingo(this);
        lectures = new Lectures(this);
        classes = new Classes(this);
        studyflows = new Studyflows(this);
    }

    /** follow_user / unfollow_user: follower_id is the user to follow; the followed user is told (type 21). */
    private JSONObject follow(Req q, boolean on) throws JSONException {
        int me = me(q), other = q.p.containsKey("follower_id") ? Integer.parseInt(q.get("follower_id")) : 0;
        if (!users.containsKey(other) || other == me) return q.fail("01");
        Set<Integer> mine = following.computeIfAbsent(me, k -> new HashSet<>());
        if (on && mine.add(other)) notify(other, 21, me, me, 0, q.user.getString("name") + " started following you.");
        if (!on) mine.remove(other);
        return q.ok(null);
    }

    boolean follows(int who, int whom) { return following.getOrDefault(who, Set.of()).contains(whom); }

    /** The caller's user id. */
    static int me(Req q) throws JSONException { return q.user.getInt("user_id"); }

    /** Keeps an uploaded file (base64, as the parser hands multipart files on) and returns its URL. */
    String saveFile(String base64, String extension) {
        String name = (nextFileId++) + "." + extension;
        files.put(name, Base64.getMimeDecoder().decode(base64));
        return "http://api.example:" + PORT + "/files/" + name;
    }

    /** A WAV file of this many milliseconds of silence (8 kHz, 8-bit mono). */
    static byte[] silence(int ms) {
        int n = 8 * ms;
        java.nio.ByteBuffer w = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        w.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        while (w.hasRemaining()) w.put((byte) 0x80);
        return w.array();
    }

    /**
     * Adds a notification for a user: noti_type as the app's NotificationFragment reads it. The app shows noti_msg
     * after the sender's name, so a message given with that name in front is kept without it.
     */
    JSONObject notify(int to, int type, int from, int postId, int commentId, String message) throws JSONException {
        JSONObject by = users.get(from), u = users.get(to);
        if (message.startsWith(by.getString("name") + " ")) message = message.substring(by.getString("name").length() + 1);
        JSONObject n = new JSONObject().put("noti_id", nextNotificationId++).put("noti_type", type)
                .put("noti_msg", message).put("name", by.getString("name"))
                .put("profile_image_dir", by.getString("profile_image_dir")).put("created_date", now())
                .put("is_open", 0).put("is_following", follows(to, from) ? 1 : 0).put("created_by", from)
                .put("post_id", postId).put("comment_id", commentId);
        notifications.computeIfAbsent(to, k -> new ArrayList<>()).add(0, n);
        u.put("unread_noti_count", u.getInt("unread_noti_count") + 1);
        return n;
    }

    /** Now, as the server writes dates (UTC). */
    static String now() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    /** type 0: email + password. type 1: facebook_id, name, email; finds the account or makes one (is_new). */
    private JSONObject login(Req q) throws JSONException {
        String email = q.get("email"), key = email.toLowerCase(Locale.US);
        if ("0".equals(q.get("type"))) {
            Integer id = byEmail.get(key);
            String password = q.p.get("password");
            if (id == null || password == null || !password.equals(passwords.get(id))) return q.fail("01");
            return q.ok(session(users.get(id), false));
        }
        if ("1".equals(q.get("type")) && !q.get("facebook_id").isEmpty()) {
            String fb = q.get("facebook_id");
            Integer id = byFacebook.get(fb);
            if (id == null && !key.isEmpty()) id = byEmail.get(key);   // an email account signs in with Facebook
            if (id != null) {
                users.get(id).put("facebook_id", fb);
                byFacebook.put(fb, id);
                return q.ok(session(users.get(id), false));
            }
            String name = q.get("name").isEmpty() ? "Facebook user" : q.get("name");
            return q.ok(session(newUser(name, email, fb), true));
        }
        return q.fail("99");
    }

    /** The account a profile request shows: the given user_id, else the caller's own. */
    private JSONObject shownUser(Req q) throws JSONException {
        return users.get(q.p.containsKey("user_id") ? Integer.parseInt(q.get("user_id")) : q.user.getInt("user_id"));
    }

    private JSONObject newUser(String name, String email, String facebookId) throws JSONException {
        int id = nextUserId++;
        JSONObject u = new JSONObject().put("user_id", id).put("name", name).put("email", email)
                .put("facebook_id", facebookId).put("is_instructor", 0).put("instructor_initial", "")
                .put("profile_image_dir", imageUrl(id) + DEFAULT_IMAGE).put("question_points", 0).put("expression_points", 0)
                .put("instructor_theme", "").put("instructor_type", "").put("base_language", "")
                .put("gender", "Not Specified").put("city", "").put("country", "").put("obscene_check", 1)
                .put("location", "").put("organization", "").put("user_type", 0)
                .put("should_see_notebook_update", 0).put("add_share_notebook_info_seen", 0)
                .put("new_school_exists", 0).put("class_recommendation_check", now())
                .put("school_seen_info", 0).put("theme", "").put("checked_create_lecture", 0)
                .put("checked_instructor_page", 0).put("gdpr_agreed", 1).put("seen_tab_change_info", 1)
                .put("unread_noti_count", 0).put("eng_level", "").put("is_showed_eng_level", 0)
                .put("activity_points", 0).put("total_posts", 0).put("bio", "");
        users.put(id, u);
        if (!email.isEmpty()) byEmail.put(email.toLowerCase(Locale.US), id);
        if (!facebookId.isEmpty()) byFacebook.put(facebookId, id);
        return u;
    }

    /** A new access token for the account; the answer's data is the account plus token and is_new. */
    private JSONObject session(JSONObject user, boolean isNew) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getInt("user_id"));
        return new JSONObject(user.toString()).put("access_token", token).put("is_new", isNew);
    }

    static String imageUrl(int userId) { return "http://api.example:" + PORT + "/profile_image/" + userId; }

    static JSONObject answer(String code, String status, Object data) throws JSONException {
        return new JSONObject().put("result_code", code + "." + status).put("data", data == null ? JSONObject.NULL : data);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/_stub/")) lastServed = System.nanoTime();
            Req q = parse(ex);
            synchronized (this) {
                Entry e = route(ex.getRequestMethod(), path, q);
                if (path.startsWith("/files/")) {
                    out = files.get(path.substring(7));
                    if (out == null) { status = 404; out = new byte[0]; }
                    type = "application/octet-stream";
                } else if (path.startsWith("/profile_image/")) {
                    String n = path.substring(15).replaceAll("\\D.*", "");
                    byte[] img = n.isEmpty() ? null : images.get(Integer.parseInt(n));
                    out = img != null ? img : BLANK_PNG;
                    type = img != null ? "image/jpeg" : "image/png";
                } else if (path.startsWith("/_stub/")) {
                    out = control(path.substring(7), q).toString().getBytes(StandardCharsets.UTF_8);
                } else if (down.contains(path)) {
                    status = 503;
                    out = answer("99", "99", null).toString().getBytes(StandardCharsets.UTF_8);
                } else if (e == null) {
                    System.err.println("Backend stand-in: no route for " + ex.getRequestMethod() + " " + path);
                    status = 404;
                    out = answer("99", "99", null).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    JSONObject res;
                    q.code = e.code;
                    if (!(ex instanceof HttpsExchange)) cleartext.put(path);
                    q.token = q.p.get("access_token");
                    Integer id = q.token == null ? null : tokens.get(q.token);
                    q.user = id == null ? null : users.get(id);
                    if (forceUpdate) res = answer("00", "00", null);
                    else if (e.auth && q.user == null) res = q.fail("98");
                    else {
                        try { res = e.route.handle(q); }
                        catch (Exception x) { x.printStackTrace(); res = q.fail("99"); }
                    }
                    out = res.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
            status = 500;
            out = ("{\"result_code\":\"99.99\",\"data\":null}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        if (!ex.getRequestURI().getPath().startsWith("/_stub/")) lastServed = System.nanoTime();
    }

    private JSONObject control(String what, Req q) throws JSONException {
        switch (what) {
            case "ping": return new JSONObject().put("backend", "onthego");
            case "force_update": forceUpdate = "1".equals(q.get("on")); break;
            case "down": if ("1".equals(q.get("on"))) down.add(q.get("path")); else down.remove(q.get("path")); break;
            case "notify": notify(Integer.parseInt(q.get("to")), Integer.parseInt(q.get("type")), Integer.parseInt(q.get("from")),
                    Integer.parseInt(q.get("post_id")), 0, q.get("message")); break;
            case "notice": notice = new JSONObject().put("title", q.get("title")).put("body", q.get("body")); break;
            case "reset":
                users.clear(); passwords.clear(); byEmail.clear(); byFacebook.clear(); tokens.clear(); images.clear();
                following.clear(); down.clear(); files.clear(); notifications.clear(); routes.clear(); routes();
                outbox = new JSONArray(); cleartext = new JSONArray(); notice = null; nextUserId = 1; nextFileId = 1; nextNotificationId = 1; forceUpdate = false; break;
            case "outbox": return new JSONObject().put("data", outbox);
            case "cleartext": return new JSONObject().put("data", cleartext);
            case "quiet": return new JSONObject().put("ms", (System.nanoTime() - lastServed) / 1000000);
            default: return new JSONObject().put("error", "unknown " + what);
        }
        return new JSONObject().put("done", what);
    }

    /** Calls the running server's /_stub/ path (whoever started it). */
    private static JSONObject control(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT + "/_stub/" + pathAndQuery).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            try (InputStream in = c.getInputStream()) { return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    /** Query string plus the body: application/x-www-form-urlencoded or multipart/form-data (files as base64). */
    private static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        form(ex.getRequestURI().getRawQuery(), q.p);
        byte[] body;
        try (InputStream in = ex.getRequestBody(); ByteArrayOutputStream buf = new ByteArrayOutputStream()) {
            in.transferTo(buf);
            body = buf.toByteArray();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split), value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                String name = head.replaceAll("(?s).*?[\\s;]name=\"([^\"]*)\".*", "$1");
                byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
                put(q.p, name, head.contains("filename=") ? Base64.getEncoder().encodeToString(raw) : new String(raw, StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), q.p);
        }
        return q;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            put(into, URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A repeated array parameter ("class_ids[]") keeps every value, joined with commas. */
    private static void put(Map<String, String> into, String k, String v) {
        into.merge(k, v, (a, b) -> k.endsWith("[]") ? a + "," + b : b);
    }
}
