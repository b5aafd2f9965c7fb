/*
 * Replacement of the discovery catalogue API that com.ironsource.hoolappapis (DataManager) calls,
 * which can't be had: a small loopback server answering its request types (ref, cats, charts,
 * search, apps) from stubs/server/data/catalogue.json, with filtering by category and price,
 * chart membership, title search and paging by page/count. Queries and replies are AES/hex
 * encoded like the client's (util/AesCipher). Icons and banners are plain coloured squares.
 * Run (port 8092): mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=catalogue.CatalogueServer
 */
package catalogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ironsource.hoolappapis.util.AesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class CatalogueServer {

    private final JsonObject data;
    private HttpServer server;

    public CatalogueServer() throws IOException {
        InputStream in = new FileInputStream(new File("stubs/server/data/catalogue.json"));
        data = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        in.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        new CatalogueServer().start(port);
        System.out.println("catalogue API on http://127.0.0.1:" + port + "/{0}/{1}");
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

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        String type = "text/plain";
        try {
            if (path.startsWith("/icons/") || path.startsWith("/banners/")) {
                body = square(path);
                type = "image/png";
            } else {
                String raw = "POST".equals(ex.getRequestMethod())
                        ? read(ex.getRequestBody()) : ex.getRequestURI().getRawQuery();
                String base = "http://" + ex.getRequestHeaders().getFirst("Host");
                String json = answer(decode(params(raw).get("sf")), base);
                body = json == null ? null : encode(json).getBytes("UTF-8");
            }
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            status = 400;
            body = "bad request".getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The query the client encrypted: k=v&..., values URL-encoded, arrays comma-joined. */
    public static Map<String, String> decode(String hex) throws Exception {
        return params(new String(new AesCipher().decrypt(hex), "UTF-8").trim());
    }

    /** The reply's UTF-8 bytes, padded with spaces to the block, in the key and IV the client shares. */
    public static String encode(String json) throws Exception {
        byte[] bytes = json.getBytes("UTF-8");
        byte[] padded = Arrays.copyOf(bytes, bytes.length + 16 - bytes.length % 16);
        Arrays.fill(padded, bytes.length, padded.length, (byte) ' ');
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("KEY_PLACEHOLDER_".getBytes("UTF-8"), "AES"),
                new IvParameterSpec("IV_PLACEHOLDER__".getBytes("UTF-8")));
        return AesCipher.toHex(cipher.doFinal(padded));
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /** A URL-encoded value; a list value is split first, at its plain commas. */
    private static List<String> list(Map<String, String> p, String key) throws IOException {
        List<String> values = new ArrayList<>();
        if (p.containsKey(key)) {
            for (String v : p.get(key).split(",")) {
                values.add(URLDecoder.decode(v, "UTF-8"));
            }
        }
        return values;
    }

    private static int number(Map<String, String> p, String key, int fallback) {
        return p.containsKey(key) ? Integer.parseInt(p.get(key)) : fallback;
    }

    private String answer(Map<String, String> p, String base) throws IOException {
        String type = p.get("type");
        List<String> fields = list(p, "output_fields");
        JsonObject reply = new JsonObject();
        if ("ref".equals(type)) {
            return absolute(data.getAsJsonObject("ref").deepCopy(), base).toString();
        } else if ("cats".equals(type) || "charts".equals(type)) {
            boolean cats = "cats".equals(type);
            for (String id : list(p, type)) {
                List<JsonObject> apps = new ArrayList<>();
                if (cats) {
                    for (JsonElement e : data.getAsJsonArray("apps")) {
                        JsonObject app = e.getAsJsonObject();
                        if (inCategory(app, Integer.parseInt(id)) && priceMatches(app, p.get("paid"))) {
                            apps.add(app);
                        }
                    }
                } else if (data.getAsJsonObject("chartApps").has(id)) {
                    for (JsonElement appId : data.getAsJsonObject("chartApps").getAsJsonArray(id)) {
                        apps.add(byId(appId.getAsInt()));
                    }
                }
                JsonObject indexed = new JsonObject();
                int index = number(p, "page", 0) * number(p, "count", 20);
                for (JsonObject app : page(apps, p)) {
                    indexed.add(String.valueOf(index++), output(app, fields, base));
                }
                // A page past the end has no group at all.
                if (indexed.size() > 0) {
                    JsonObject group = new JsonObject();
                    group.add("apps", indexed);
                    reply.add(id, group);
                }
            }
        } else if ("search".equals(type)) {
            String title = list(p, "title").isEmpty() ? "" : list(p, "title").get(0).toLowerCase();
            List<Integer> ids = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("apps")) {
                JsonObject app = e.getAsJsonObject();
                if (app.get("title").getAsString().toLowerCase().contains(title)
                        && (!p.containsKey("cat_type") || typeOf(app) == number(p, "cat_type", 0))) {
                    ids.add(app.get("id").getAsInt());
                }
            }
            JsonArray page = new JsonArray();
            for (Integer id : page(ids, p)) {
                page.add(id);
            }
            return page.toString();
        } else if ("apps".equals(type)) {
            boolean external = number(p, "items_key", 1) == 2;
            for (String item : list(p, "items")) {
                for (JsonElement e : data.getAsJsonArray("apps")) {
                    JsonObject app = e.getAsJsonObject();
                    if (item.equals(app.get(external ? "app_id" : "id").getAsString())) {
                        reply.add(app.get("id").getAsString(), output(app, fields, base));
                    }
                }
            }
        } else {
            return null;
        }
        return reply.toString();
    }

    /** Page "page" (from 0) of "count" items. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int count = number(p, "count", 20);
        int from = Math.min(all.size(), number(p, "page", 0) * count);
        return all.subList(from, Math.min(all.size(), from + count));
    }

    private JsonObject byId(int id) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no app " + id);
    }

    private static boolean inCategory(JsonObject app, int category) {
        for (JsonElement c : app.getAsJsonArray("category")) {
            if (c.getAsInt() == category) {
                return true;
            }
        }
        return false;
    }

    /** paid: 1 free, 2 paid, absent both. */
    private static boolean priceMatches(JsonObject app, String paid) {
        String price = app.get("price").getAsString();
        boolean free = price.isEmpty() || price.equals("0");
        return paid == null || paid.equals(free ? "1" : "2");
    }

    private int typeOf(JsonObject app) {
        String category = app.getAsJsonArray("category").get(0).getAsString();
        return data.getAsJsonObject("ref").getAsJsonObject("Cats").getAsJsonObject(category).get("type_id").getAsInt();
    }

    private static JsonObject output(JsonObject app, List<String> fields, String base) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : app.entrySet()) {
            if (fields.isEmpty() || fields.contains(e.getKey())) {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return absolute(out, base);
    }

    /** Image paths in the data are served here, so they get this server's address. */
    private static JsonObject absolute(JsonObject json, String base) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                absolute(v.getAsJsonObject(), base);
            } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) {
                e.setValue(new JsonPrimitive(base + v.getAsString()));
            }
        }
        return json;
    }

    private static byte[] square(String path) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
