/*
 * Replacement of the content API that net.obrarix.client calls (/api/v3, /api/v4, /oauth), which
 * can't be had, plus the few Parse endpoints the Parse SDK calls from the app (installation save,
 * anonymous user, app-opened event). A small loopback server answering from
 * stubs/server/data/content.json: search over title and artist, paging by limit/offset, similar
 * and genre ringtones, sign-up and token grants (password, refresh, social, anonymous device,
 * old token) with tokens checked on every call (unknown: "Invalid token"; expired: HTTP 401),
 * a user's ringtone list, uploads kept and listed, wallpaper set/dislike recorded, products per
 * user (always unpaid: purchases are recorded, never verified), and the audio (silent MP3 frames)
 * and image (plain coloured PNG) files the data links to.
 * Run (port 8091): mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=content.ContentServer
 */
package content;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class ContentServer {

    private static final long TOKEN_LIFETIME = 3600_000L;

    private final JsonObject data;
    private final Map<Long, JsonObject> ringtones = new LinkedHashMap<>();
    private final Map<Long, byte[]> uploads = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, JsonObject> parseObjects = new HashMap<>();
    private final Map<String, Integer> parseEvents = new HashMap<>();
    private long nextId = 100000;
    private HttpServer server;

    private static final class User {
        long id;
        String password;
        final Set<String> issued = new LinkedHashSet<>();
        final List<Long> ringtones = new ArrayList<>();
        final Set<Long> dislikes = new LinkedHashSet<>();
        final List<Long> wallpapersSet = new ArrayList<>();
        final JsonArray purchases = new JsonArray();
        final List<String> pushTokens = new ArrayList<>();
    }

    private static final class Token {
        final User user;
        long expires;

        Token(User user) {
            this.user = user;
            this.expires = System.currentTimeMillis() + TOKEN_LIFETIME;
        }
    }

    public ContentServer() throws IOException {
        try (InputStream in = new FileInputStream("stubs/server/data/content.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement r : data.getAsJsonArray("ringtones")) {
            ringtones.put(r.getAsJsonObject().get("id").getAsLong(), r.getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new ContentServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("content API on http://127.0.0.1:" + port + " (set it as the debug server)");
    }

    /** Starts on 127.0.0.1:port (0 = a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets every access token issued so far run out, as time would. */
    public synchronized void expireAccessTokens() {
        for (Token t : accessTokens.values()) {
            t.expires = 0;
        }
    }

    /** The push tokens the app has registered so far, over all users. */
    public synchronized List<String> pushTokens() {
        List<String> all = new ArrayList<>();
        for (User u : new LinkedHashSet<>(users.values())) {
            all.addAll(u.pushTokens);
        }
        return all;
    }

    /** The wallpapers (cover ids) the app has reported as set so far, over all users. */
    public synchronized List<Long> wallpapersSet() {
        List<Long> all = new ArrayList<>();
        for (User u : new LinkedHashSet<>(users.values())) {
            all.addAll(u.wallpapersSet);
        }
        return all;
    }

    private static final class Request {
        String method, path, base, auth;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json;
    }

    private static final class Reply {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;

        Reply(int status, JsonObject json) {
            this.status = status;
            this.body = json.toString().getBytes(StandardCharsets.UTF_8);
        }

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            form(r.params, ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(r, body, type.substring(type.indexOf("boundary=") + 9));
            } else if (type.startsWith("application/json") || r.path.startsWith("/parse/")) {
                r.json = body.length == 0 ? new JsonObject() : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } else {
                form(r.params, new String(body, StandardCharsets.UTF_8));
            }
            synchronized (this) {
                reply = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, error(4, String.valueOf(e)));
        }
        if (reply == null) {
            reply = new Reply(404, error(5, "Not found"));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request r) throws Exception {
        String p = r.path;
        if (p.startsWith("/oauth/")) {
            return oauth(r, p.substring(6));
        } else if (p.startsWith("/files/")) {
            return file(p);
        } else if (p.startsWith("/parse/")) {
            return parse(r, p.substring(6));
        } else if (p.equals("/api/v3/user/restore-password")) {
            return new Reply(200, users.get("email:" + r.params.get("email")) == null
                    ? error(5, "Unknown email") : ok(null));
        } else if (p.startsWith("/api/v3/") || p.startsWith("/api/v4/")) {
            String token = r.auth == null ? "" : r.auth.substring(r.auth.indexOf(' ') + 1);
            Token t = accessTokens.get(token);
            if (t == null) {
                return new Reply(200, error(6, "Invalid token"));
            } else if (t.expires < System.currentTimeMillis()) {
                return new Reply(401, error(6, "Token expired"));
            }
            JsonObject json = p.startsWith("/api/v3/") ? v3(r, t.user, p.substring(7)) : v4(r, t.user, p.substring(7));
            return json == null ? null : new Reply(200, json);
        }
        return null;
    }

    // ---- /oauth

    private Reply oauth(Request r, String path) {
        Map<String, String> f = r.params;
        String grant = String.valueOf(f.get("grant_type"));
        User user = null;
        boolean isNew = false;
        if (path.equals("/registration") && grant.equals("password")) {
            if (empty(f.get("username")) || empty(f.get("password")) || users.containsKey("email:" + f.get("username"))) {
                return new Reply(400, oauthError("invalid_request"));
            }
            user = newUser("email:" + f.get("username"));
            user.password = f.get("password");
            isNew = true;
        } else if (grant.equals("password")) {
            user = users.get("email:" + f.get("username"));
            if (user != null && !user.password.equals(f.get("password"))) {
                user = null;
            }
        } else if (grant.equals("api2token")) {
            user = users.get("email:" + f.get("email"));
            if (user != null && !user.issued.contains(f.get("token"))) {
                user = null;
            }
        } else if (grant.equals("refresh_token")) {
            Token t = refreshTokens.remove(String.valueOf(f.get("refresh_token")));
            user = t == null ? null : t.user;
        } else if (grant.equals("social_token") || grant.equals("cydia_token")) {
            String key = grant.equals("cydia_token") ? "device:" + f.get("device_id")
                    : "social:" + f.get("social_type") + ":" + f.get("social_id");
            if (empty(f.get("device_id")) && (empty(f.get("social_id")) || empty(f.get("social_token")))) {
                return new Reply(400, oauthError("invalid_request"));
            }
            user = users.get(key);
            if (user == null) {
                user = newUser(key);
                isNew = true;
            }
            if (!empty(f.get("social_email")) && !users.containsKey("email:" + f.get("social_email"))) {
                users.put("email:" + f.get("social_email"), user);
            }
        }
        if (user == null) {
            return new Reply(401, oauthError("invalid_grant"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", issue(user, accessTokens));
        o.addProperty("refresh_token", issue(user, refreshTokens));
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", TOKEN_LIFETIME / 1000);
        o.addProperty("user_id", String.valueOf(user.id));
        o.addProperty("is_new", isNew);
        return new Reply(200, o);
    }

    private User newUser(String key) {
        User u = new User();
        u.id = users.size() + 1000;
        users.put(key, u);
        return u;
    }

    private String issue(User user, Map<String, Token> store) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.put(token, new Token(user));
        user.issued.add(token);
        return token;
    }

    private static JsonObject oauthError(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    // ---- /api/v3

    private JsonObject v3(Request r, User user, String p) throws Exception {
        String[] s = p.substring(1).split("/");
        boolean get = r.method.equals("GET");
        if (get && p.equals("/ringtones/top")) {
            List<JsonObject> top = new ArrayList<>();
            for (JsonElement id : data.getAsJsonArray("top")) {
                top.add(ringtones.get(id.getAsLong()));
            }
            return page(r, top);
        } else if (get && p.equals("/ringtones/notifications")) {
            return page(r, select(o -> o.has("notification") && o.get("notification").getAsBoolean()));
        } else if (get && p.equals("/ringtones/search")) {
            String[] words = String.valueOf(r.params.get("query")).toLowerCase(Locale.ROOT).trim().split("\\s+");
            return page(r, select(o -> {
                String text = (o.get("title").getAsString() + " " + o.get("artist").getAsString()).toLowerCase(Locale.ROOT);
                for (String w : words) {
                    if (!text.contains(w)) return false;
                }
                return true;
            }));
        } else if (get && p.equals("/tracks/cc")) {
            List<JsonObject> cc = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("cc_tracks")) {
                cc.add(e.getAsJsonObject());
            }
            return page(r, cc);
        } else if (get && s.length == 3 && s[0].equals("ringtones") && s[2].equals("similars")) {
            JsonObject of = ringtones.get(Long.parseLong(s[1]));
            if (of == null) return error(5, "Unknown ringtone");
            return page(r, select(o -> o != of && (same(o, of, "genre_id") || same(o, of, "artist_id"))));
        } else if (get && s.length == 3 && s[0].equals("genres") && s[2].equals("ringtones")) {
            return page(r, select(o -> o.has("genre_id") && o.get("genre_id").getAsString().equals(s[1])));
        } else if (get && s.length == 3 && s[0].equals("songs") && s[2].equals("ringtones")) {
            return page(r, select(o -> !o.has("owner") && o.get("song_id").getAsString().equals(s[1])));
        } else if (get && s.length == 2 && s[0].equals("ringtones")) {
            JsonObject o = ringtones.get(Long.parseLong(s[1]));
            return o == null ? error(5, "Unknown ringtone") : ok(absolute(o.deepCopy(), r.base));
        } else if (r.method.equals("POST") && p.equals("/ringtones")) {
            return upload(r, user);
        } else if (get && p.equals("/genres")) {
            return list(r, data.getAsJsonArray("genres"));
        } else if (get && p.equals("/categories/complete")) {
            return list(r, data.getAsJsonArray("wallpaper_collections"));
        } else if (get && s.length == 3 && s[0].equals("categories") && s[2].equals("covers")) {
            List<JsonObject> covers = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("wallpapers")) {
                JsonObject w = e.getAsJsonObject();
                if (w.get("category_id").getAsString().equals(s[1]) && !user.dislikes.contains(w.get("id").getAsLong())) {
                    covers.add(w);
                }
            }
            return page(r, covers);
        } else if (get && p.equals("/events")) {
            List<JsonObject> events = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject().deepCopy();
                JsonArray items = new JsonArray();
                for (JsonElement id : event.getAsJsonArray("ringtones")) {
                    items.add(ringtones.get(id.getAsLong()));
                }
                event.add("ringtones", items);
                events.add(event);
            }
            return page(r, events);
        } else if (r.method.equals("POST") && s.length == 3 && s[0].equals("covers") && s[2].equals("dislike")) {
            if (wallpaper(Long.parseLong(s[1])) == null) return error(5, "Unknown wallpaper");
            user.dislikes.add(Long.parseLong(s[1]));
            return ok(null);
        } else if (r.method.equals("POST") && p.equals("/covers/user")) {
            long id = Long.parseLong(String.valueOf(r.params.get("cover_id")));
            if (wallpaper(id) == null) return error(5, "Unknown wallpaper");
            user.wallpapersSet.add(id);
            return ok(null);
        } else if (r.method.equals("POST") && p.equals("/tokens")) {
            if (empty(r.params.get("token"))) return error(5, "No token");
            user.pushTokens.add(r.params.get("token"));
            return ok(null);
        }
        return null;
    }

    /** A ringtone cut by the user: kept with its file, listed among the user's ringtones. */
    private JsonObject upload(Request r, User user) throws Exception {
        byte[] item = r.files.get("item");
        if (item == null) return error(5, "No file");
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(item)));
        if (!md5.equals(r.params.get("item_checksum"))) return error(5, "Checksum mismatch");
        long id = nextId++;
        JsonObject song = null;
        if (r.params.containsKey("song_id")) {
            for (JsonObject o : ringtones.values()) {
                if (o.get("song_id").getAsString().equals(r.params.get("song_id"))) song = o;
            }
        }
        String title = tag(item, "INAM");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("song_id", song == null ? id : song.get("song_id").getAsLong());
        o.addProperty("artist_id", song == null ? -1 : song.get("artist_id").getAsLong());
        o.addProperty("title", song == null ? (empty(title) ? "My ringtone " + id : title) : song.get("title").getAsString());
        o.addProperty("artist", song == null ? tag(item, "IART") : song.get("artist").getAsString());
        o.addProperty("duration", (long) (Double.parseDouble(String.valueOf(r.params.get("ringtone_length"))) * 1000));
        o.addProperty("fullsize", item.length);
        o.addProperty("url_mp3", "/files/uploads/" + id);
        o.addProperty("url_preview", "/files/uploads/" + id);
        o.addProperty("url_short", "/r/" + id);
        o.addProperty("owner", user.id);
        ringtones.put(id, o);
        uploads.put(id, item);
        user.ringtones.add(0, id);
        JsonObject d = new JsonObject();
        d.add("ringtone", absolute(o.deepCopy(), r.base));
        return ok(d);
    }

    /** An entry of a WAVE file's LIST/INFO chunk (INAM title, IART artist), "" when it has none. */
    private static String tag(byte[] wav, String id) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        for (int at = 12; at + 8 <= wav.length; ) {
            String name = new String(wav, at, 4, StandardCharsets.US_ASCII);
            int size = b.getInt(at + 4);
            if (size < 0 || size > wav.length - at - 8) break;
            if (name.equals(id)) return new String(wav, at + 8, size, StandardCharsets.UTF_8).replace("\0", "");
            at += name.equals("LIST") ? 12 : 8 + size + size % 2;
        }
        return "";
    }

    // ---- /api/v4

    private JsonObject v4(Request r, User user, String p) {
        if (r.method.equals("GET") && p.equals("/user/product")) {
            JsonObject d = new JsonObject();
            d.addProperty("user_id", user.id);
            d.addProperty("user_country", data.get("country").getAsString());
            d.addProperty("locked", true);
            d.addProperty("ads", true);
            d.add("products", data.getAsJsonArray("products"));
            d.add("offers", data.getAsJsonArray("offers"));
            d.add("purchases", user.purchases);
            return ok(d);
        } else if (r.method.equals("POST") && p.equals("/user/product")) {
            JsonObject purchase;
            try {
                purchase = new JsonParser().parse(String.valueOf(r.params.get("data"))).getAsJsonObject();
            } catch (RuntimeException e) {
                return error(5, "Unreadable purchase");
            }
            JsonObject product = new JsonObject();
            product.addProperty("sku", purchase.get("productId").getAsString());
            product.addProperty("type", "purchase");
            product.addProperty("priority", 0);
            product.addProperty("slots", 0);
            product.addProperty("experiment", "");
            user.purchases.add(product);
            return ok(null);
        } else if (r.method.equals("GET") && p.equals("/ringtones/user")) {
            List<JsonObject> mine = new ArrayList<>();
            for (long id : user.ringtones) {
                mine.add(ringtones.get(id));
            }
            return page(r, mine);
        } else if (r.method.equals("POST") && p.equals("/ringtones/user")) {
            long id = Long.parseLong(String.valueOf(r.params.get("ringtone_id")));
            if (!ringtones.containsKey(id)) return error(5, "Unknown ringtone");
            if (!user.ringtones.contains(id)) user.ringtones.add(0, id);
            return ok(null);
        } else if (r.method.equals("DELETE") && p.equals("/ringtones/user")) {
            Long id = Long.valueOf(String.valueOf(r.params.get("ringtone_id")));
            return user.ringtones.remove(id) ? ok(null) : error(1, "Nothing to delete");
        }
        return null;
    }

    // ---- /parse (what the Parse SDK calls)

    private Reply parse(Request r, String p) {
        String[] s = p.substring(1).split("/");
        JsonObject o = new JsonObject();
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).format(new java.util.Date());
        if (s[0].equals("events") && s.length == 2 && r.method.equals("POST")) {
            parseEvents.merge(s[1], 1, Integer::sum);
            return new Reply(200, o);
        } else if (s[0].equals("users") && s.length == 1 && r.method.equals("POST")) {
            String key = "_User:" + r.json.getAsJsonObject("authData");
            JsonObject user = parseObjects.get(key);
            boolean created = user == null;
            if (created) {
                user = r.json.deepCopy();
                user.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
                user.addProperty("username", UUID.randomUUID().toString().replace("-", ""));
                user.addProperty("sessionToken", "r:" + UUID.randomUUID().toString().replace("-", ""));
                user.addProperty("createdAt", now);
                parseObjects.put(key, user);
                parseObjects.put("_User:" + user.get("objectId").getAsString(), user);
            }
            return new Reply(created ? 201 : 200, user);
        } else if (s[0].equals("classes") && s.length == 2 && r.method.equals("POST")) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            // Each POST stores a fresh object under a new id, even when an equal _Installation
            // with the same installationId was saved before, unlike Parse Server, which matches an
            // installation by its installationId and updates it. The stored copy also holds no
            // objectId field, so a later GET of it returns no objectId, which Parse Server always
            // includes.
            JsonObject saved = r.json.deepCopy();
            saved.addProperty("createdAt", now);
            parseObjects.put(s[1] + ":" + id, saved);
            o.addProperty("objectId", id);
            o.addProperty("createdAt", now);
            return new Reply(201, o);
        } else if (s[0].equals("classes") && s.length == 3 && parseObjects.containsKey(s[1] + ":" + s[2])) {
            JsonObject saved = parseObjects.get(s[1] + ":" + s[2]);
            if (r.method.equals("GET")) return new Reply(200, saved);
            // Each field of the body is stored as sent, so a Parse operation such as
            // {"__op":"Increment"} or {"__op":"Delete"} is kept as that literal object rather than
            // applied as Parse Server would apply it. No updatedAt is stored on the object either,
            // only returned in the reply.
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                saved.add(e.getKey(), e.getValue());
            }
            o.addProperty("updatedAt", now);
            return new Reply(200, o);
        }
        return null;
    }

    // ---- files the data links to

    private Reply file(String p) throws IOException {
        if (p.startsWith("/files/uploads/")) {
            byte[] item = uploads.get(Long.parseLong(p.substring(15)));
            return item == null ? null : new Reply("application/octet-stream", item);
        } else if (p.startsWith("/files/audio/") && p.endsWith(".mp3")) {
            // One second of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono).
            byte[] mp3 = new byte[417 * 38];
            for (int i = 0; i < mp3.length; i += 417) {
                mp3[i] = (byte) 0xFF;
                mp3[i + 1] = (byte) 0xFB;
                mp3[i + 2] = (byte) 0x90;
                mp3[i + 3] = (byte) 0xC0;
            }
            return new Reply("audio/mpeg", mp3);
        } else if (p.startsWith("/files/img/") && p.endsWith(".png")) {
            boolean portrait = p.contains("wallpaper-") && !p.endsWith("-preview.png");
            int w = 96, h = portrait ? 160 : 96;
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((p.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Reply("image/png", out.toByteArray());
        }
        return null;
    }

    // ---- helpers

    private List<JsonObject> select(Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : ringtones.values()) {
            if (!o.has("owner") && test.test(o)) found.add(o);
        }
        return found;
    }

    private JsonObject wallpaper(long id) {
        for (JsonElement e : data.getAsJsonArray("wallpapers")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return a.has(key) && b.has(key) && a.get(key).equals(b.get(key));
    }

    /** One page (limit/offset, 20 by default) of the items, with the count of all of them. */
    private static JsonObject page(Request r, List<JsonObject> all) {
        int offset = Integer.parseInt(r.params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(r.params.getOrDefault("limit", "20"));
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            items.add(absolute(all.get(i).deepCopy(), r.base));
        }
        JsonObject d = new JsonObject();
        d.add("items", items);
        d.addProperty("items_count", all.size());
        return ok(d);
    }

    private static JsonObject list(Request r, JsonArray all) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : all) {
            items.add(e.getAsJsonObject());
        }
        return page(r, items);
    }

    private static JsonObject ok(JsonObject d) {
        JsonObject o = error(0, null);
        o.addProperty("success", true);
        if (d != null) o.add("data", d);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", code == 0);
        o.addProperty("time", 0.01);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    /** Paths in the data are served here, so they get this server's address. */
    private static JsonObject absolute(JsonObject json, String base) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                absolute(v.getAsJsonObject(), base);
            } else if (v.isJsonArray()) {
                for (JsonElement item : v.getAsJsonArray()) {
                    if (item.isJsonObject()) absolute(item.getAsJsonObject(), base);
                }
            } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) {
                e.setValue(new JsonPrimitive(base + v.getAsString()));
            }
        }
        return json;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void form(Map<String, String> into, String query) throws IOException {
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** multipart/form-data: text parts go to params, file parts to files. */
    private static void multipart(Request r, byte[] body, String boundary) {
        byte[] mark = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;
            int next = indexOf(body, mark, start);
            if (next < 0) break;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, split - start, StandardCharsets.UTF_8);
            String name = head.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            byte[] value = java.util.Arrays.copyOfRange(body, split + 4, next - 2);
            if (head.contains("filename=")) {
                r.files.put(name, value);
            } else {
                r.params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
