/*
 * StubBackend: a stand-in for the app's REST backend (the Retrofit base in ServiceBuilder), for
 * tests and local runs. It uses only the JDK's HTTP server and Gson. Users, sessions and the
 * analytics log are kept in memory; the catalogue data is read at start from stubs/data/*.json
 * (the directory named by -Dstubs.data if set, else stubs/data under the working directory).
 * Every reply is computed from the request. Known calls answer HTTP 200 with a JSON body whose
 * "status" is 200 on success or another code with "message"; the legacy *.php calls answer with
 * "status" "0" on success and "1" + "msg" otherwise. Unknown paths answer HTTP 404.
 */
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public final class StubBackend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern SESSION = Pattern.compile("(?:^|[;,\\s])session=([0-9a-fA-F]+)");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<String> REGISTER_FIELDS =
            Arrays.asList("fname", "lname", "cname", "sfdc", "email", "country", "utype", "upass");
    /** Form field -> user record field, shared by registeruser and updateUser.php. */
    private static final String[][] PROFILE_FIELDS = {{"fname", "fname"}, {"lname", "lname"}, {"cname", "company"},
            {"sfdc", "sfdc"}, {"country", "country"}, {"utype", "type"}};

    /** Every analytics call, as the string fields of its JSON body, in arrival order. */
    public final List<Map<String, String>> analytics = new CopyOnWriteArrayList<>();

    // Guarded by this: users by lower-case e-mail, and sessions by token.
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    private final Set<String> crossDomains = new HashSet<>();
    private final List<String> countries = new ArrayList<>(), vendors = new ArrayList<>();
    private final JsonObject crossref, whatman, genomics;
    private final JsonArray reps;
    private HttpServer server;
    private ExecutorService executor;

    private StubBackend(Path dir) {
        JsonObject u = load(dir, "users.json").getAsJsonObject();
        for (JsonElement d : u.getAsJsonArray("crossDomains")) crossDomains.add(d.getAsString().toLowerCase());
        for (JsonElement e : u.getAsJsonArray("users")) users.put(key(str(e.getAsJsonObject(), "email")), fields(e));
        for (JsonElement e : load(dir, "countries.json").getAsJsonArray()) countries.add(e.getAsString());
        for (JsonElement e : load(dir, "vendors.json").getAsJsonArray()) vendors.add(e.getAsString());
        crossref = load(dir, "crossref.json").getAsJsonObject();
        whatman = load(dir, "whatman.json").getAsJsonObject();
        genomics = load(dir, "genomics.json").getAsJsonObject();
        reps = load(dir, "reps.json").getAsJsonArray();
    }

    // ---------------------------------------------------------------- public API

    /** Starts a backend on 127.0.0.1:port (0 picks a free port). */
    public static StubBackend start(int port) {
        StubBackend b = new StubBackend(dataDir());
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    /** The app's Retrofit base: every path is relative to it. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A copy of the user's current record (password, company, type, ... plus "cross"), or null. */
    public synchronized Map<String, String> user(String email) {
        Map<String, String> u = email == null ? null : users.get(key(email));
        if (u == null) return null;
        Map<String, String> copy = new LinkedHashMap<>(u);
        copy.put("cross", String.valueOf(isCross(u)));
        return copy;
    }

    public static void main(String[] args) {
        StubBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend listening at " + b.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private record Reply(int http, JsonObject body, String cookie) {}
    private record Session(String email) {}
    private record Part(String name, String filename, String content) {} // content: one ISO-8859-1 char per byte

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, String> body;
            try {
                body = bodyFields(ex.getRequestHeaders(), raw);
            } catch (RuntimeException e) {
                body = null;
            }
            Map<String, String> p = new LinkedHashMap<>(parseForm(ex.getRequestURI().getRawQuery()));
            if (body != null) p.putAll(body);
            synchronized (this) {
                r = body == null ? new Reply(200, fail(400, "Invalid request body"), null)
                        : route(ex.getRequestMethod().toUpperCase(), path, p, body, ex.getRequestHeaders(), raw);
            }
        } catch (RuntimeException e) {
            r = new Reply(500, fail(500, "Stub error: " + e), null);
        }
        byte[] out = GSON.toJson(r.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (r.cookie() != null) ex.getResponseHeaders().add("Set-Cookie", r.cookie());
        ex.sendResponseHeaders(r.http(), out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Reply route(String method, String path, Map<String, String> p, Map<String, String> body,
                        Headers h, byte[] raw) {
        switch (method + " " + path) {
            case "POST loginverify": return login(p);
            case "GET session": {
                String email = sessionUser(h);
                return ok(email == null ? fail(401, "No valid session, please log in")
                        : success(obj("cross", isCross(users.get(email)))));
            }
            case "POST registeruser": return ok(register(p));
            case "POST reset/email": return ok(resetEmail(p));
            case "POST reset": return ok(resetPassword(p, sessionUser(h)));
            case "POST analytics":
                analytics.add(Collections.unmodifiableMap(new LinkedHashMap<>(body)));
                return ok(obj("status", 200, "message", "Logged"));
            case "GET countries": return ok(success(list(countries, "Country")));
            case "GET vendors": return ok(success(list(vendors, "vendor")));
            case "GET crossref": return ok(crossref(p.get("vendor"), p.get("partnumber")));
            case "GET whatman": return ok(whatmanSearch(p.get("partnumber")));
            case "GET whatman/detail": return ok(whatmanDetail(p.get("partnumber")));
            case "GET genomics/lists": return ok(success(obj("rows", genomics.getAsJsonArray("lists"))));
            case "GET genomics/search": return ok(genomicsSearch(p.get("columns")));
            case "GET reps": return ok(reps(p.get("country"), p.get("zip")));
            case "POST updateUser.php": return ok(updateUser(p));
            case "POST updateUserImage.php": return ok(updateImage(p.get("uid"), h, raw));
            case "POST searchgenolist.php": return ok(searchGenoList(p.get("search")));
            default: return new Reply(404, fail(404, "Unknown call: " + method + " /" + path), null);
        }
    }

    private static Reply ok(JsonObject body) { return new Reply(200, body, null); }

    // ---------------------------------------------------------------- account calls

    private Reply login(Map<String, String> p) {
        String email = p.get("email"), password = p.get("password");
        if (blank(email) || blank(password)) return ok(fail(400, "Email and password are required"));
        Map<String, String> u = users.get(key(email));
        if (u == null || !u.get("password").equals(password)) return ok(fail(401, "Invalid email or password"));
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        sessions.put(token.toString(), new Session(key(email)));
        JsonObject user = obj("id", u.get("id"), "email", u.get("email"), "fname", u.get("fname"),
                "lname", u.get("lname"), "company", u.get("company"), "country", u.get("country"), "type", u.get("type"));
        return new Reply(200, success(obj("user", user)), "session=" + token + "; Path=/");
    }

    /** The user of the first session=... token among the Cookie headers, as a server reading one value per name, or null. */
    private String sessionUser(Headers h) {
        List<String> cookies = h.get("Cookie");
        if (cookies == null) return null;
        Matcher m = SESSION.matcher(String.join("; ", cookies));
        Session s = m.find() ? sessions.get(m.group(1).toLowerCase()) : null;
        return s == null ? null : s.email();
    }

    private boolean isCross(Map<String, String> u) {
        String email = u.get("email");
        return crossDomains.contains(email.substring(email.lastIndexOf('@') + 1).toLowerCase());
    }

    private JsonObject register(Map<String, String> p) {
        for (String f : REGISTER_FIELDS) if (blank(p.get(f))) return fail(400, "Missing field: " + f);
        String email = p.get("email").trim();
        if (!email.contains("@")) return fail(400, "Invalid email: " + email);
        if (users.containsKey(key(email))) return fail(409, "An account already exists for " + email);
        int id = 0;
        for (Map<String, String> u : users.values()) id = Math.max(id, Integer.parseInt(u.get("id")));
        Map<String, String> u = new LinkedHashMap<>();
        u.put("id", String.valueOf(id + 1));
        u.put("email", email);
        u.put("password", p.get("upass"));
        for (String[] f : PROFILE_FIELDS) u.put(f[1], p.get(f[0]));
        users.put(key(email), u);
        return obj("status", 200, "message", "Registration successful. You can now log in as " + email);
    }

    private JsonObject resetEmail(Map<String, String> p) {
        String email = p.get("email");
        if (blank(email)) return fail(400, "Email is required");
        if (!users.containsKey(key(email))) return fail(404, "No account found for " + email.trim());
        return obj("status", 200, "message", "A password reset e-mail was sent to " + email.trim());
    }

    private JsonObject resetPassword(Map<String, String> p, String email) {
        if (email == null) return fail(401, "No valid session, please log in");
        if (blank(p.get("opass")) || blank(p.get("cpass"))) return fail(400, "Old and new password are required");
        Map<String, String> u = users.get(email);
        if (!u.get("password").equals(p.get("opass"))) return fail(400, "The old password is not correct");
        u.put("password", p.get("cpass"));
        return obj("status", 200, "message", "Password changed");
    }

    // ---------------------------------------------------------------- catalogue calls

    private JsonObject crossref(String vendor, String part) {
        if (blank(vendor) || blank(part)) return fail(400, "Vendor and part number are required");
        for (JsonElement e : crossref.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            if (!str(entry, "vendor").equalsIgnoreCase(vendor.trim())
                    || !str(entry, "partnumber").equalsIgnoreCase(part.trim())) continue;
            JsonArray columns = new JsonArray();
            JsonObject data = new JsonObject();
            data.add("column", columns);
            data.add("0", row(columns, "0", crossref.getAsJsonArray("competitorColumns"), entry.getAsJsonObject("competitor")));
            JsonArray alts = entry.getAsJsonArray("alternatives");
            for (int i = 0; i < alts.size(); i++) {
                String type = String.valueOf(i + 1);
                data.add(type, row(columns, type, crossref.getAsJsonArray("alternativeColumns"), alts.get(i).getAsJsonObject()));
            }
            return success(data);
        }
        return fail(404, "No cross reference found for " + vendor.trim() + " " + part.trim());
    }

    /** Adds {name, type} for each column and returns [the source row with every column present]. */
    private static JsonArray row(JsonArray columns, String type, JsonArray names, JsonObject src) {
        JsonObject r = new JsonObject();
        for (JsonElement n : names) {
            columns.add(obj("name", n.getAsString(), "type", type));
            r.addProperty(n.getAsString(), str(src, n.getAsString()));
        }
        for (Map.Entry<String, JsonElement> f : src.entrySet()) if (!r.has(f.getKey())) r.add(f.getKey(), f.getValue());
        JsonArray a = new JsonArray();
        a.add(r);
        return a;
    }

    private JsonObject whatmanSearch(String text) {
        if (blank(text)) return fail(400, "Enter a part number or product name");
        String t = text.trim().toLowerCase();
        JsonArray rows = new JsonArray();
        for (JsonElement e : whatman.getAsJsonArray("products")) {
            JsonObject pr = e.getAsJsonObject();
            if (str(pr, "productcode").toLowerCase().contains(t) || str(pr, "productname").toLowerCase().contains(t))
                rows.add(obj("productcode", str(pr, "productcode"), "productname", str(pr, "productname")));
        }
        return success(obj("rows", rows));
    }

    private JsonObject whatmanDetail(String code) {
        if (blank(code)) return fail(400, "Part number is required");
        JsonArray columns = whatman.getAsJsonArray("columns");
        for (JsonElement e : whatman.getAsJsonArray("products")) {
            JsonObject pr = e.getAsJsonObject();
            if (str(pr, "productcode").equalsIgnoreCase(code.trim())) {
                JsonArray rows = new JsonArray();
                rows.add(complete(pr, columns));
                return success(obj("rows", rows, "columns", columns));
            }
        }
        return fail(404, "No Whatman product found for " + code.trim());
    }

    private JsonObject genomicsSearch(String codes) {
        List<String> wanted = new ArrayList<>();
        for (String c : (codes == null ? "" : codes).split(",")) if (!c.trim().isEmpty()) wanted.add(c.trim());
        if (wanted.isEmpty()) return fail(400, "Select at least one topic");
        JsonArray rows = new JsonArray();
        for (JsonElement e : genomics.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            for (String c : wanted) {
                if (str(a, c).equalsIgnoreCase("X")) { rows.add(complete(a, genomics.getAsJsonArray("columns"))); break; }
            }
        }
        return success(obj("rows", rows, "columns", genomics.getAsJsonArray("columns")));
    }

    private JsonObject searchGenoList(String text) {
        if (blank(text)) return obj("status", "1", "msg", "Enter a search text");
        JsonArray rows = new JsonArray();
        for (JsonElement e : genomics.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "title").toLowerCase().contains(text.trim().toLowerCase()))
                rows.add(complete(a, genomics.getAsJsonArray("columns")));
        }
        return obj("status", "0", "rows", rows, "columns", genomics.getAsJsonArray("columns"));
    }

    private JsonObject reps(String country, String zip) {
        if (blank(country) || blank(zip)) return fail(400, "Country and city/zip are required");
        String z = zip.trim().toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement e : reps) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "country").equalsIgnoreCase(country.trim())
                    && (str(r, "city").toLowerCase().contains(z) || str(r, "zip").toLowerCase().contains(z)))
                found.add(obj("Sales_Representative", str(r, "Sales_Representative"), "Sales_Role", str(r, "Sales_Role"),
                        "Email", str(r, "Email"), "Phone", str(r, "Phone")));
        }
        return found.size() == 0 ? fail(404, "No sales representative found for " + zip.trim() + ", " + country.trim())
                : success(found);
    }

    // ---------------------------------------------------------------- legacy profile calls

    private Map<String, String> byId(String id) {
        for (Map<String, String> u : users.values()) if (u.get("id").equals(id == null ? null : id.trim())) return u;
        return null;
    }

    private JsonObject updateUser(Map<String, String> p) {
        Map<String, String> u = byId(p.get("uid"));
        if (u == null) return obj("status", "1", "msg", "Unknown user: " + p.get("uid"));
        for (String[] f : PROFILE_FIELDS) if (p.get(f[0]) != null) u.put(f[1], p.get(f[0]));
        return obj("status", "0", "data", "Profile updated");
    }

    private JsonObject updateImage(String uid, Headers h, byte[] raw) {
        String ct = h.getFirst("Content-Type");
        int size = -1;
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            for (Part part : multipart(ct, raw)) if (part.name().equals("image") && !part.content().isEmpty()) size = part.content().length();
        }
        Map<String, String> u = byId(uid);
        if (u == null) return obj("status", "1", "msg", "Unknown user: " + uid);
        if (size < 0) return obj("status", "1", "msg", "No image received");
        u.put("imageSize", String.valueOf(size));
        return obj("status", "0", "msg", "Image uploaded");
    }

    // ---------------------------------------------------------------- parsing helpers

    /** The string fields of a JSON, form-encoded or multipart body (text parts only). */
    private static Map<String, String> bodyFields(Headers h, byte[] raw) {
        String ct = h.getFirst("Content-Type") == null ? "" : h.getFirst("Content-Type").toLowerCase();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        Map<String, String> m = new LinkedHashMap<>();
        if (ct.startsWith("multipart/")) {
            for (Part part : multipart(h.getFirst("Content-Type"), raw))
                if (part.filename() == null) m.put(part.name(), utf8(part.content()));
        } else if (!text.isEmpty() && (ct.contains("json") || text.startsWith("{"))) {
            m.putAll(fields(new JsonParser().parse(text)));
        } else if (!text.isEmpty()) {
            m.putAll(parseForm(text));
        }
        return m;
    }

    /** Just enough multipart/form-data parsing: each part's name, filename (or null) and content. */
    private static List<Part> multipart(String contentType, byte[] raw) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        List<Part> parts = new ArrayList<>();
        if (!bm.find()) return parts;
        for (String seg : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
            int split = seg.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = seg.substring(0, split), content = seg.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) parts.add(new Part(name.group(1), file.find() ? file.group(1) : null, content));
        }
        return parts;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            try {
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return m;
    }

    private static Map<String, String> fields(JsonElement e) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
            if (f.getValue().isJsonPrimitive()) m.put(f.getKey(), f.getValue().getAsString());
        return m;
    }

    private static JsonObject complete(JsonObject src, JsonArray columns) {
        JsonObject r = new JsonObject();
        for (JsonElement c : columns) r.addProperty(str(c.getAsJsonObject(), "code"), str(src, str(c.getAsJsonObject(), "code")));
        for (Map.Entry<String, JsonElement> f : src.entrySet()) if (!r.has(f.getKey())) r.add(f.getKey(), f.getValue());
        return r;
    }

    private static JsonArray list(List<String> values, String field) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(obj(field, v));
        return a;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject success(JsonElement data) { return obj("status", 200, "data", data); }
    private static JsonObject fail(int status, String message) { return obj("status", status, "message", message); }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
    private static String key(String email) { return email.trim().toLowerCase(); }
    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static Path dataDir() {
        String prop = System.getProperty("stubs.data");
        if (prop != null && Files.isDirectory(Paths.get(prop))) return Paths.get(prop);
        Path p = Paths.get("stubs", "data");
        if (Files.isDirectory(p)) return p;
        throw new IllegalStateException("stubs/data not found under " + Paths.get("").toAbsolutePath()
                + "; run from the project root or set -Dstubs.data=DIR");
    }

    private static JsonElement load(Path dir, String name) {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
