/*
 * Stands in for the app's backend (the host in constants/APIConstance.java): every endpoint the
 * commands in cmd/ call, with data kept in memory. Activities and share settings come from
 * data/site.json, pictures from data/*.png. JDK only.
 *
 * Start it from the repository root (the data folder is found from there):
 *     java stubs/server/Backend.java 8089
 * and point the app at it with -Dbaai.host=http://127.0.0.1:8089.
 * Tests: Backend b = Backend.start(8089); ... b.stop();
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Keeps all state in the fields below and serves each HTTP exchange through handle. Handle builds
 * a Req, dispatches on "METHOD path" in route, and writes the result as JSON, or as raw bytes for
 * a Raw. A Fail thrown at any depth becomes its status with an error object.
 */
public class Backend {

    /**
     * Relative to the working directory, so the server must be started from the repository root.
     */
    static final Path DATA = Path.of("stubs/server/data");
    /**
     * File in DATA served as the icon of every user whose img is not an upload id.
     */
    static final String DEFAULT_ICON = "user.png";
    static final String JSON = "application/json; charset=utf-8";

    /** Anything kept in a list: id and creation time (ms, unique over the whole server). */
    static class Item { String id; long ct; }
    /**
     * key is "source:id" from login, or "official". named turns true after updateMe and is
     * reported as isFirstLogin 0.
     */
    static class User extends Item { String key, name, img, mobile; int source, sex; boolean named; }
    /**
     * activity holds an activityId from site.json, or null. Posts with a null activity never show
     * up in search or discover.
     */
    static class Post extends Item { String uid, img, txt, activity; int tp, character, tool; }
    /**
     * A set, so a repeated like from the same user counts once in likeNum.
     */
    static class Cmt extends Item { String pid, uid, txt; int tool; final Set<String> likers = new HashSet<>(); }
    /** A like (from user, to post) or a follow (from follows to). */
    static class Edge extends Item { String from, to; }

    /** A reply that is not JSON. */
    record Raw(String type, byte[] body) {}

    /** Ends a request with this status and {"error": message}. */
    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    private final HttpServer server;
    private final Map<String, Object> site;
    private final List<Map<String, Object>> activities;
    /**
     * Base of every activity's activityCreateTime.
     */
    private final long started = System.currentTimeMillis();
    /**
     * ct of the newest item. It is also the mark stored in readCmt and readLike when notices are
     * listed.
     */
    private long clock;
    /**
     * One counter for item ids and upload ids alike, so "u1", "p2" and "i3" never share a number.
     */
    private int seq;
    // The maps keep insertion order, which is ct order.
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Deleting from this map keeps the order of the rest, so it stays in ct order.
     */
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Cmt> cmts = new LinkedHashMap<>();
    /**
     * Edges from a user id to a post id, appended in ct order.
     */
    private final List<Edge> likes = new ArrayList<>();
    /**
     * Edges from a follower's user id to the followed user's id.
     */
    private final List<Edge> follows = new ArrayList<>();
    /**
     * Uploads keyed "i<n>". picture() falls back to files in DATA with the same name.
     */
    private final Map<String, byte[]> pictures = new HashMap<>();
    /**
     * Maps a sid cookie to a user id. Each login adds a new sid, and logout removes only the sid
     * it was sent.
     */
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * Per user, the clock value when comment notices were last listed. Unread counts only comments
     * with a larger ct.
     */
    private final Map<String, Long> readCmt = new HashMap<>();
    private final Map<String, Long> readLike = new HashMap<>();

    @SuppressWarnings("unchecked")
    private Backend(int port) throws IOException {
        // The casts expect an object at the top and an "activities" array, so a file of another
        // shape fails here with ClassCastException.
        site = (Map<String, Object>) Json.parse(Files.readString(DATA.resolve("site.json")));
        activities = (List<Map<String, Object>>) site.get("activities");
        // The official account and its one post, served like any other user's.
        Map<String, Object> o = (Map<String, Object>) site.get("official");
        Map<String, Object> op = (Map<String, Object>) o.get("post");
        // Created first, so the official user gets id "u1" and its post gets "p2".
        User official = item(new User(), "u");
        official.key = "official";
        official.name = (String) o.get("userName");
        official.mobile = (String) o.get("mobile");
        // Marked as named so it never reports isFirstLogin 1.
        official.named = true;
        users.put(official.id, official);
        Post post = item(new Post(), "p");
        post.uid = official.id;
        post.txt = (String) op.get("txt");
        post.img = (String) op.get("img");
        post.activity = (String) op.get("activityId");
        posts.put(post.id, post);
        // Binds the loopback address only. A backlog of 0 lets the system choose the queue length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path reaches handle; route does the dispatching.
        server.createContext("/", this::handle);
        // No executor is set, so the JDK server runs each exchange on the thread created by
        // start(). The plain maps and lists are therefore only touched from that one thread.
        server.start();
    }

    /** Starts a server on the loopback address, holding only the official account and its post. */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            // For example, a port already in use or a missing site.json.
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        // A delay of 0 does not wait for exchanges still running.
        server.stop(0);
    }

    public static void main(String[] args) {
        // A port argument that is not a number throws NumberFormatException.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port);
    }

    // ---------------------------------------------------------------- requests

    /** One request: its base URL (from Host), query, cookie session and body. */
    private final class Req {
        final HttpExchange ex;
        final String base, sid, me;
        final Map<String, String> q = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                // A pair without '=' gets an empty value, and a repeated key keeps its last value.
                for (String kv : raw.split("&")) {
                    int e = kv.indexOf('=');
                    // Decoded after splitting, so an encoded & or = stays inside its value.
                    q.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
                }
            }
            // Finds sid at the start of the header or after a ';'. For "a=1; sid=abc" the session
            // is "abc".
            Matcher m = Pattern.compile("(?:^|;)\\s*sid=([^;]+)")
                    .matcher(Objects.toString(ex.getRequestHeaders().getFirst("Cookie"), ""));
            sid = m.find() ? m.group(1).trim() : null;
            // An unknown or logged-out sid gives null, the same as no cookie.
            me = sid == null ? null : sessions.get(sid);
            // Read in full before routing, so json() and upload() both work on this array.
            body = ex.getRequestBody().readAllBytes();
        }

        /** The signed-in user's id, or 401. */
        String need() {
            if (me == null) throw new Fail(401, "not signed in");
            return me;
        }

        long num(String key, long dflt) {
            String v = q.get(key);
            // A missing or empty value gives dflt. A non-number throws NumberFormatException,
            // which handle turns into a 400.
            return v == null || v.isEmpty() ? dflt : Long.parseLong(v);
        }

        String text(String key) {
            // A missing key gives "", which the contains filters treat as matching everything.
            return q.getOrDefault(key, "");
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> json() {
            // An empty body gives an empty map, so required fields then fail their own checks,
            // such as "id missing" in login.
            if (body.length == 0) return new HashMap<>();
            Object v = Json.parse(new String(body, UTF_8));
            if (!(v instanceof Map)) throw new Fail(400, "a JSON object expected");
            return (Map<String, Object>) v;
        }
    }

    /**
     * IOException is not caught here and leaves the handler. Any other RuntimeException, such as a
     * bad number, bad JSON or a wrong cast, answers 400 with its text.
     */
    private void handle(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        try {
            out = route(new Req(ex), ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        } catch (Fail f) {
            status = f.status;
            out = obj("error", f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            out = obj("error", String.valueOf(e));
        }
        // A Raw is sent as its bytes and type; anything else is written as JSON.
        byte[] body = out instanceof Raw raw ? raw.body() : Json.write(out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof Raw raw ? raw.type() : JSON);
        ex.sendResponseHeaders(status, body.length);
        // Closing the response body ends the exchange.
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /**
     * rt holds no query, for example "GET /api/post/p2/cmt". The exact routes in the switch are
     * tried first, so "GET /api/post/search" is never read as a post id. The regex routes follow
     * in order, and since [^/]+ stops at a slash, "GET /api/post/([^/]+)" never matches a path
     * ending in /cmt. Activity pages come next; anything else is 404.
     */
    private Object route(Req r, String rt) {
        String[] g;
        switch (rt) {
            case "POST /api/pub/thirdParty/login": return login(r);
            case "POST /api/pub/logout":
                // A logout without a cookie still answers 200 with {}.
                if (r.sid != null) sessions.remove(r.sid);
                return obj();
            case "POST /api/pub/up": return upload(r);
            case "GET /api/pub/setting":
                // download is a path from site.json and is prefixed with base; qrCode is a picture
                // name.
                return obj("download", r.base + site.get("download"), "qrCode", pic(r, (String) site.get("qrCode")));
            case "GET /api/me": return userJson(r, users.get(r.need()));
            case "POST /api/me": return updateMe(r);
            case "GET /api/me/notice/unread": {
                String me = r.need();
                // A missing mark counts as 0, so before the first listing every notice is unread.
                // With readCmt at 105 and comments at ct 103 and 107, cmt is 1.
                long cmtRead = readCmt.getOrDefault(me, 0L), likeRead = readLike.getOrDefault(me, 0L);
                return obj("cmt", cmts.values().stream().filter(c -> toMe(c.uid, c.pid, me) && c.ct > cmtRead).count(),
                        "like", likes.stream().filter(l -> toMe(l.from, l.to, me) && l.ct > likeRead).count());
            }
            case "GET /api/me/notice/cmt": {
                String me = r.need();
                // The mark is set to the current clock before paging, so every existing notice
                // counts as read, even those beyond count.
                readCmt.put(me, clock);
                return page(r, cmts.values(), c -> toMe(c.uid, c.pid, me),
                        c -> obj("id", c.id, "ct", c.ct, "cmt", cmtJson(r, c)));
            }
            case "GET /api/me/notice/like": {
                String me = r.need();
                readLike.put(me, clock);
                return page(r, likes, l -> toMe(l.from, l.to, me),
                        l -> obj("id", l.id, "ct", l.ct, "user", userJson(r, users.get(l.from))));
            }
            case "GET /api/me/myFavorite": {
                String me = r.need();
                return page(r, follows, f -> f.from.equals(me),
                        f -> obj("id", f.id, "ct", f.ct, "user", userJson(r, users.get(f.to)), "favoriteStatus", 1));
            }
            case "GET /api/me/favoriteMe": {
                String me = r.need();
                return page(r, follows, f -> f.to.equals(me), f -> obj("id", f.id, "ct", f.ct,
                        "user", userJson(r, users.get(f.from)), "favoriteStatus", has(follows, me, f.from)));
            }
            case "GET /api/post": return page(r, posts.values(), p -> true, p -> postJson(r, p));
            case "POST /api/post": return createPost(r);
            case "GET /api/post/search": return page(r, posts.values(), searched(r.text("q")), p -> postJson(r, p));
            case "GET /api/user": {
                String q = r.text("q");
                // Pages by page and size instead of since and until. With page=2&size=20, 20 users
                // are skipped; a page below 1 is treated as 1.
                long size = r.num("size", 20), pageNo = Math.max(1, r.num("page", 1));
                return newest(users.values()).stream().filter(u -> u.name.contains(q))
                        .skip((pageNo - 1) * size).limit(size).map(u -> userJson(r, u)).toList();
            }
            case "GET /api/discover": {
                String q = r.text("q");
                // Both lists read the same since, until and count parameters.
                return obj("users", page(r, users.values(), u -> u.name.contains(q), u -> userJson(r, u)),
                        "posts", page(r, posts.values(), searched(q), p -> postJson(r, p)));
            }
            // Activities are returned in file order, without paging.
            case "GET /api/activity": return activities.stream().map(a -> activityJson(r, a)).toList();
            case "GET /api/activity/recommend":
                // Only activities whose recommend is exactly true.
                return activities.stream().filter(a -> Boolean.TRUE.equals(a.get("recommend")))
                        .map(a -> activityJson(r, a)).toList();
        }
        if ((g = match(rt, "GET /api/post/([^/]+)")) != null) {
            // The post page's liker grid turns its 14th cell into "more", so 14 likers at most.
            Post p = post(g[0]);
            return obj("post", postJson(r, p), "users", newest(likes).stream().filter(l -> l.to.equals(p.id))
                    .limit(14).map(l -> userJson(r, users.get(l.from))).toList());
        }
        if ((g = match(rt, "DELETE /api/post/([^/]+)")) != null) {
            String me = r.need();
            Post p = post(g[0]);
            // Only the author may delete; anyone else gets 403.
            if (!p.uid.equals(me)) throw new Fail(403, "not your post");
            posts.remove(p.id);
            // The post's likes and comments go with it, which also drops their notices and the
            // comments' likers. Follows are untouched.
            likes.removeIf(l -> l.to.equals(p.id));
            cmts.values().removeIf(c -> c.pid.equals(p.id));
            return obj();
        }
        if ((g = match(rt, "GET /api/post/([^/]+)/cmt")) != null) {
            // Looked up only so that an unknown post answers 404.
            String pid = post(g[0]).id;
            return page(r, cmts.values(), c -> c.pid.equals(pid), c -> cmtJson(r, c));
        }
        if ((g = match(rt, "POST /api/post/([^/]+)/cmt")) != null) {
            String me = r.need(), pid = post(g[0]).id;
            // The body is parsed before item(), so a rejected body uses no id or ct.
            Map<String, Object> b = r.json();
            Cmt c = item(new Cmt(), "c");
            c.uid = me;
            c.pid = pid;
            // A missing txt stays null and a missing tool becomes 0.
            c.txt = str(b.get("txt"));
            c.tool = num(b.get("tool"));
            cmts.put(c.id, c);
            return cmtJson(r, c);
        }
        if ((g = match(rt, "GET /api/post/([^/]+)/like")) != null) {
            String pid = post(g[0]).id;
            // favoriteStatus says whether the caller follows the liker; it is 0 without a session.
            return page(r, likes, l -> l.to.equals(pid), l -> obj("user", userJson(r, users.get(l.from)), "ct", l.ct,
                    "favoriteStatus", has(follows, r.me, l.from)));
        }
        if ((g = match(rt, "(POST|DELETE) /api/post/([^/]+)/like")) != null) {
            // g[0] is the method and g[1] the post id. A repeated POST adds no second like.
            return toggle(likes, g[0], r.need(), post(g[1]).id);
        }
        // Comment likes live in Cmt.likers rather than in likes, so they produce no notices.
        if ((g = match(rt, "(POST|DELETE) /api/cmt/([^/]+)/like")) != null) {
            String me = r.need();
            Cmt c = cmts.get(g[1]);
            if (c == null) throw new Fail(404, "no such comment");
            if (g[0].equals("POST")) c.likers.add(me); else c.likers.remove(me);
            return obj();
        }
        if ((g = match(rt, "(POST|DELETE) /api/user/([^/]+)/favorite")) != null) {
            String me = r.need(), to = user(g[1]).id;
            // Following oneself is answered with {} and stores nothing.
            return to.equals(me) ? obj() : toggle(follows, g[0], me, to);
        }
        if ((g = match(rt, "GET /api/user/([^/]+)")) != null) return userJson(r, user(g[0]));
        if ((g = match(rt, "GET /api/user/([^/]+)/post")) != null) {
            String uid = user(g[0]).id;
            return page(r, posts.values(), p -> p.uid.equals(uid), p -> postJson(r, p));
        }
        if ((g = match(rt, "GET /api/activity/([^/]+)")) != null) return activityJson(r, activity(g[0]));
        if ((g = match(rt, "GET /api/activity/([^/]+)/post")) != null) {
            // Compared with equals against the String in Post.activity, so only a string
            // activityId from site.json can match.
            Object id = activity(g[0]).get("activityId");
            return page(r, posts.values(), p -> id.equals(p.activity), p -> postJson(r, p));
        }
        // The name cannot contain a slash, so it names an entry directly in DATA.
        if ((g = match(rt, "GET /img/([\\w.-]+)")) != null) return picture(g[0]);
        // Serves each activity's url as a page, which is also the target of its shareUrl.
        // activityTxt is inserted as it is.
        for (Map<String, Object> a : activities) {
            if (rt.equals("GET " + a.get("url"))) {
                return html((String) a.get("activityName"), "<img src=\"" + pic(r, (String) a.get("activityCover"))
                        + "\"><p>" + a.get("activityTxt") + "</p>");
            }
        }
        throw new Fail(404, "not found");
    }

    // ---------------------------------------------------------------- writes

    private Object login(Req r) {
        // id is required. The key joins source and id, so source 1 with id "abc" gives "1:abc",
        // and the same pair always returns the same user.
        Map<String, Object> b = r.json();
        if (str(b.get("id")) == null) throw new Fail(400, "id missing");
        String key = num(b.get("source")) + ":" + str(b.get("id"));
        User u = users.values().stream().filter(x -> x.key.equals(key)).findFirst().orElse(null);
        if (u == null) {
            u = item(new User(), "u");
            u.key = key;
            u.source = num(b.get("source"));
            // name and img are taken only at a user's first login; a missing name becomes "".
            u.name = Objects.toString(str(b.get("name")), "");
            u.img = str(b.get("img"));
            users.put(u.id, u);
        }
        // Each login gets a new random sid, and earlier sids stay valid.
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, u.id);
        // Path=/ makes the client send the cookie on every route.
        r.ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        return userJson(r, u);
    }

    private Object updateMe(Req r) {
        User u = users.get(r.need());
        Map<String, Object> b = r.json();
        // name is required; a missing sex becomes 0.
        if (str(b.get("name")) == null) throw new Fail(400, "name missing");
        u.name = str(b.get("name"));
        u.sex = num(b.get("sex"));
        u.named = true;
        return userJson(r, u);
    }

    /** Multipart upload; keeps the part named "bin" and answers its id as plain text. */
    private Object upload(Req r) {
        r.need();
        // Takes the boundary from Content-Type, quoted or not.
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)")
                .matcher(Objects.toString(r.ex.getRequestHeaders().getFirst("Content-Type"), ""));
        if (!m.find()) throw new Fail(400, "multipart expected");
        // ISO-8859-1 maps bytes to chars one to one, so the parts can be cut as text.
        for (String part : new String(r.body, ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            // The part headers must carry name="bin". The flags make the match case-insensitive
            // and let it span header lines.
            if (head < 0 || !part.substring(0, head).matches("(?is).*[;\\s]name=\"bin\".*")) continue;
            String id = "i" + (++seq);
            // The content runs from after the blank line to before the CRLF that precedes the next
            // delimiter. Encoding back with ISO-8859-1 restores the original bytes.
            pictures.put(id, part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
            // Only the first part named bin is kept. Its id, for example "i7", is the plain-text
            // reply.
            return new Raw("text/plain; charset=utf-8", id.getBytes(UTF_8));
        }
        throw new Fail(400, "no part named bin");
    }

    private Object createPost(Req r) {
        String me = r.need();
        Map<String, Object> b = r.json();
        String activity = str(b.get("activity"));
        // An activity is optional, but when given it must exist, or the request gets 404 before
        // anything is stored.
        if (activity != null) activity(activity);
        Post p = item(new Post(), "p");
        p.uid = me;
        p.tp = num(b.get("tp"));
        p.txt = str(b.get("txt"));
        p.img = str(b.get("img"));
        p.activity = activity;
        p.character = num(b.get("character"));
        p.tool = num(b.get("tool"));
        posts.put(p.id, p);
        return postJson(r, p);
    }

    /** POST adds the edge from -> to unless it is there; DELETE removes it. */
    private Object toggle(List<Edge> edges, String method, String from, String to) {
        // For DELETE of an edge that is not there, remove(null) changes nothing.
        Edge e = find(edges, from, to);
        if (method.equals("DELETE")) {
            edges.remove(e);
        } else if (e == null) {
            // The prefix depends on which list is passed: "l" for likes, "f" for follows.
            e = item(new Edge(), edges == likes ? "l" : "f");
            e.from = from;
            e.to = to;
            edges.add(e);
        }
        return obj();
    }

    /** Gives a new item its id and its ct: unique and increasing, so a ct can serve as a key. */
    private <T extends Item> T item(T t, String prefix) {
        t.id = prefix + (++seq);
        // With clock at 1000 and the time still 1000, ct becomes 1001; if the time is then 1005,
        // ct becomes 1005. The clock never goes back, so no two items share a ct.
        t.ct = clock = Math.max(clock + 1, System.currentTimeMillis());
        return t;
    }

    // ---------------------------------------------------------------- reads

    /** Newest first, bounded by since (exclusive) and until (inclusive) on ct; the newest count kept. */
    private <T extends Item> List<Object> page(Req r, Collection<T> all, Predicate<T> keep, Function<T, Object> json) {
        // 0 means no bound. With since=1001 and until=1005, cts 1002 to 1005 are kept.
        long since = r.num("since", 0), until = r.num("until", 0);
        // count limits the items kept after the filter, newest first. Because ct is unique,
        // passing until as the oldest ct shown minus 1 gives the next older page without repeats.
        return newest(all).stream().filter(t -> (since == 0 || t.ct > since) && (until == 0 || t.ct <= until))
                .filter(keep).limit(r.num("count", 20)).map(json).toList();
    }

    private static <T> List<T> newest(Collection<T> all) {
        // Copies, then reverses the ct-ordered source, so the newest item comes first.
        List<T> list = new ArrayList<>(all);
        Collections.reverse(list);
        return list;
    }

    /** Posts that took part in an activity, with q in their text (any, for an empty q). */
    private static Predicate<Post> searched(String q) {
        // With an empty q, every post in an activity matches; a post with null txt matches only an
        // empty q.
        return p -> p.activity != null && (q.isEmpty() || p.txt != null && p.txt.contains(q));
    }

    /** Whether someone other than me (who) acted on my post (pid). */
    private boolean toMe(String who, String pid, String me) {
        // A deleted post gives false, so notices about it disappear.
        Post p = posts.get(pid);
        return p != null && p.uid.equals(me) && !who.equals(me);
    }

    private static Edge find(List<Edge> edges, String from, String to) {
        // toggle never adds a pair twice, so the first match is the only one.
        return edges.stream().filter(e -> e.from.equals(from) && e.to.equals(to)).findFirst().orElse(null);
    }

    /** 1 if the edge from -> to exists, else 0 (also for an anonymous from). */
    private static int has(List<Edge> edges, String from, String to) {
        return from != null && find(edges, from, to) != null ? 1 : 0;
    }

    private Post post(String id) {
        Post p = posts.get(id);
        if (p == null) throw new Fail(404, "no such post");
        return p;
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Fail(404, "no such user");
        return u;
    }

    private Map<String, Object> activity(String id) {
        return activities.stream().filter(a -> id.equals(a.get("activityId"))).findFirst()
                .orElseThrow(() -> new Fail(404, "no such activity"));
    }

    private Object picture(String name) {
        // An upload wins over a file in DATA with the same name. Files are read from disk on every
        // request.
        byte[] bytes = pictures.get(name);
        Path file = DATA.resolve(name);
        try {
            if (bytes == null && Files.isRegularFile(file)) bytes = Files.readAllBytes(file);
            if (bytes == null) throw new Fail(404, "no such picture");
            // The type is guessed from the leading bytes; an unknown type becomes octet-stream.
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
            return new Raw(type != null ? type : "application/octet-stream", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Raw html(String title, String body) {
        // title and body are inserted without escaping.
        return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(UTF_8));
    }

    private static String pic(Req r, String name) {
        return r.base + "/img/" + name;
    }

    // ---------------------------------------------------------------- replies, keyed by the vo field names

    private Map<String, Object> userJson(Req r, User u) {
        // Pictures are served from here only: a login img that is no upload id gets the default icon.
        String icon = pic(r, pictures.containsKey(u.img) ? u.img : DEFAULT_ICON);
        // favorites counts u's followers, and favoriteStatus says whether the caller follows u. A
        // null mobile becomes "".
        return obj("uId", u.id, "userName", u.name, "userIcon", icon, "mobile", Objects.toString(u.mobile, ""),
                "favorites", follows.stream().filter(f -> f.to.equals(u.id)).count(),
                "favoriteStatus", has(follows, r.me, u.id),
                "isFirstLogin", u.named ? 0 : 1, "source", u.source, "userType", 0, "userCreateTime", u.ct);
    }

    private Map<String, Object> postJson(Req r, Post p) {
        // No route removes a user, so the author lookup always finds one. A null img stays null
        // rather than becoming a URL.
        return obj("id", p.id, "ct", p.ct, "user", userJson(r, users.get(p.uid)),
                "img", p.img == null ? null : pic(r, p.img), "txt", p.txt, "tp", p.tp, "character", p.character, "tool", p.tool,
                "likeStatus", has(likes, r.me, p.id), "activityId", p.activity);
    }

    private Map<String, Object> cmtJson(Req r, Cmt c) {
        // contains(null) is false, so a caller without a session sees likeStatus 0.
        return obj("id", c.id, "user", userJson(r, users.get(c.uid)), "ct", c.ct, "txt", c.txt, "tool", c.tool,
                "likeStatus", c.likers.contains(r.me) ? 1 : 0, "likeNum", c.likers.size());
    }

    private Map<String, Object> activityJson(Req r, Map<String, Object> a) {
        Object id = a.get("activityId");
        String url = (String) a.get("url"), watermark = (String) a.get("watermark");
        // activityCount counts distinct authors, so 3 posts by 2 users give 2. ageDays 2 gives
        // started − 172,800,000 ms; a missing ageDays throws and the request answers 400.
        return obj("activityId", id, "activityType", a.get("activityType"), "url", url,
                "activityCover", pic(r, (String) a.get("activityCover")),
                "activityName", a.get("activityName"), "activityTxt", a.get("activityTxt"),
                "activityCount", posts.values().stream().filter(p -> id.equals(p.activity)).map(p -> p.uid)
                        .distinct().count(),
                "watermark", watermark == null ? null : pic(r, watermark),
                "activityCreateTime", started - ((Number) a.get("ageDays")).longValue() * 86_400_000L,
                "shareUrl", url == null ? null : r.base + url);
    }

    // ---------------------------------------------------------------- small helpers

    private static Map<String, Object> obj(Object... kv) {
        // kv alternates String keys and values, and an odd count throws. LinkedHashMap keeps the
        // key order in the JSON written.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Matches the whole string and returns only the capture groups. "POST /api/post/p2/like"
     * against the like pattern gives ["POST", "p2"].
     */
    private static String[] match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        if (!m.matches()) return null;
        String[] g = new String[m.groupCount()];
        for (int i = 0; i < g.length; i++) g[i] = m.group(i + 1);
        return g;
    }

    private static String str(Object v) {
        // Non-null values go through toString, so the number 5 becomes "5".
        return v == null ? null : v.toString();
    }

    private static int num(Object v) {
        // Numbers are truncated by intValue, so 2.9 gives 2. Strings are parsed, and null gives 0.
        return v == null ? 0 : v instanceof Number n ? n.intValue() : Integer.parseInt(v.toString());
    }

    private static String dec(String s) {
        // URLDecoder also turns '+' into a space.
        return URLDecoder.decode(s, UTF_8);
    }

    /** A minimal JSON reader and writer: objects are Maps, arrays Lists, numbers Long or Double. */
    static final class Json {
        private final String s;
        /**
         * Read position in s, moved forward by every step of the parse.
         */
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            // Anything but whitespace after the value is rejected, for example "{} x".
            if (j.i != s.length()) throw new IllegalArgumentException("bad JSON at " + j.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        /**
         * Skips whitespace first, so callers never need to.
         */
        private boolean eat(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private void expect(char c) {
            if (!eat(c)) throw new IllegalArgumentException("'" + c + "' expected at " + i);
        }

        private Object value() {
            ws();
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    ws();
                    String k = string();
                    expect(':');
                    // A repeated key keeps its last value.
                    m.put(k, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            // Keywords are matched by prefix, so "trueX" reads true and then fails at the next
            // expect or in parse.
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + i);
            // Integers become Long, which is why site.json numbers are read through Number. An
            // integer too large for a long throws.
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            // A string without its closing quote runs off the end and throws, which handle answers
            // with 400.
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'r' -> sb.append('\r');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    // Reads exactly four hex digits. A surrogate pair arrives as two escapes and
                    // joins in the output.
                    case 'u' -> { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    // Other escapes, such as \" \\ and \/, give the character itself.
                    default -> sb.append(e);
                }
            }
            return sb.toString();
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            // Written through toString, so null gives null and a Long gives its digits.
            if (v == null || v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else if (v instanceof Map<?, ?> m) {
                String sep = "{";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    sb.append(sep);
                    // Keys are always written as quoted strings.
                    write(sb, e.getKey().toString());
                    sb.append(':');
                    write(sb, e.getValue());
                    sep = ",";
                }
                // For an empty map the separator was never written, so "{}" is added whole.
                sb.append(m.isEmpty() ? "{}" : "}");
            } else if (v instanceof Collection<?> c) {
                String sep = "[";
                for (Object o : c) {
                    sb.append(sep);
                    write(sb, o);
                    sep = ",";
                }
                sb.append(c.isEmpty() ? "[]" : "]");
            } else {
                // Any other value is written as a quoted string of its toString.
                sb.append('"');
                for (char c : v.toString().toCharArray()) {
                    switch (c) {
                        case '"', '\\' -> sb.append('\\').append(c);
                        case '\n' -> sb.append("\\n");
                        case '\r' -> sb.append("\\r");
                        case '\t' -> sb.append("\\t");
                        default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                    }
                }
                sb.append('"');
            }
        }
    }
}
