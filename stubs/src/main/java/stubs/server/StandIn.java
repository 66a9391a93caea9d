/*
 * Loads the seed into an in-memory store, replacing ${base} before parsing, then serves every
 * request on one loopback HttpServer, dispatching by path prefix. Writes go through put and
 * remove, which draw anchors from one counter under the instance lock, so anchors only grow. keep
 * appends request bodies under their path for testers to read back. Registration adds an entry to
 * devices, and only those ids pass the token checks in Microservices. Any handler exception
 * becomes a 500 carrying the exception text, and the exchange is always closed.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the app's servers on loopback, from a seed file a tester writes: device
 * registration (/device/v1/register/CODE), the account REST API signed with X-Digest (/api/), the
 * microservices (/ms/: auth tokens, service directory, master-data, system-sync, device-manager,
 * dvir, driver-logs, diagnostics; see {@link Microservices}), PubNub's subscribe protocol (see
 * {@link PushChannel}) and the log sinks (Loggly's HTTP input at /logs/, Azure Blob storage at
 * /azure/). It keeps what the app sends ({@link #received}) and answers from what it holds.
 * Seed strings may use ${base} for this server's own URL. Tester entries: POST
 * /admin/items/SERVICE/COLLECTION (legacy/NAME for the account API's lists; an item or an array,
 * upserted), DELETE /admin/items/SERVICE/COLLECTION/ID, GET /admin/received, POST
 * /pubnub/publish/CHANNEL; the seed's "forms" are served at /forms/NAME.
 * Start: java stubs.server.StandIn SEED.json PORT
 */
public class StandIn {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final HttpServer http;
    final String base;
    final JsonObject seed;
    /** "service/collection" (or "legacy/name") to items by id, each with its own anchor. */
    final Map<String, Map<String, JsonObject>> store = new ConcurrentHashMap<>();
    /** What the app sent, by path. */
    final Map<String, List<JsonElement>> received = new ConcurrentHashMap<>();
    /** Registered devices by id: their registration answer (with the secret issued). */
    final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** Legacy pulls: per device and collection, the anchor of each item the device confirmed. */
    final Map<String, Map<String, String>> confirmed = new ConcurrentHashMap<>();
    final Microservices ms;
    final PushChannel push = new PushChannel();
    /** Anchors keep one width, so that the app's text and number columns order them alike. */
    private long anchorCounter = 1_000_000_000L;

    StandIn(File seedFile, int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8).replace("${base}", base);
        seed = JsonParser.parseString(text).getAsJsonObject();
        for (String group : new String[]{"services", "legacy"}) {
            JsonObject services = seed.has(group) ? seed.getAsJsonObject(group) : new JsonObject();
            for (Map.Entry<String, JsonElement> s : services.entrySet()) {
                if (group.equals("legacy")) {
                    if (s.getValue().isJsonArray()) items("legacy/" + s.getKey());
                    if (s.getValue().isJsonArray()) for (JsonElement item : s.getValue().getAsJsonArray()) put("legacy/" + s.getKey(), item.getAsJsonObject());
                    continue;
                }
                for (Map.Entry<String, JsonElement> c : s.getValue().getAsJsonObject().entrySet())
                    for (JsonElement item : c.getValue().getAsJsonArray()) put(s.getKey() + "/" + c.getKey(), item.getAsJsonObject());
            }
        }
        ms = new Microservices(this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandIn start(File seed, int port) throws Exception {
        return new StandIn(seed, port);
    }

    public static void main(String[] args) throws Exception {
        StandIn s = start(new File(args.length > 0 ? args[0] : "stubs/seed.json"), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("Stand-in servers at " + s.base);
        for (JsonElement inv : s.array(s.seed, "invitations")) System.out.println("  invitation: " + s.invitationUrl(inv.getAsJsonObject().get("code").getAsString()));
        System.out.println("  app settings: " + String.join(" ", s.appSettings()));
    }

    public String baseUrl() {
        return base;
    }

    public String invitationUrl(String code) {
        return base + "/device/v1/register/" + code;
    }

    /** The system properties that point the app's push client and log sinks at this server. */
    public List<String> appSettings() {
        List<String> l = new ArrayList<>();
        l.add("-Dpubnub.origin=127.0.0.1:" + http.getAddress().getPort());
        l.add("-Dloggly.url=" + base + "/logs/inputs/");
        l.add("-Dazure.storage.connection=" + azureConnection());
        return l;
    }

    public String azureConnection() {
        return "DefaultEndpointsProtocol=http;AccountName=standin;AccountKey=c3RhbmQtaW4ta2V5;BlobEndpoint=" + base + "/azure/standin";
    }

    public List<JsonElement> received(String path) {
        return received.getOrDefault(path, Collections.emptyList());
    }

    public Map<String, JsonObject> items(String key) {
        return store.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
    }

    public void publish(String channel, JsonElement message) {
        push.publish(channel, message);
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds or replaces an item under a fresh anchor, keeping the resolveId it already has. */
    public synchronized JsonObject put(String key, JsonObject item) {
        boolean legacy = key.startsWith("legacy/");
        if (!item.has(legacy ? "_id" : "id")) item.addProperty(legacy ? "_id" : "id", UUID.randomUUID().toString());
        String id = item.get(legacy ? "_id" : "id").getAsString();
        JsonObject old = items(key).get(id);
        if (!legacy && !item.has("resolveId")) {
            item.addProperty("resolveId", old != null && old.has("resolveId") ? old.get("resolveId").getAsDouble()
                    : (id.hashCode() & 0x7fffffff) / (double) (1L << 31));
        }
        item.addProperty("anchor", String.valueOf(++anchorCounter));
        items(key).put(id, item);
        return item;
    }

    public synchronized void remove(String key, String id) {
        if (key.startsWith("legacy/")) {
            JsonObject old = items(key).get(id);
            if (old != null) {
                old.addProperty("isDeleted", true);
                old.addProperty("anchor", String.valueOf(++anchorCounter));
            }
        } else {
            items(key).remove(id);
        }
    }

    void keep(String path, JsonElement body) {
        received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
    }

    JsonArray array(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    static String sha1(List<String> anchors) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        for (String a : anchors) md.update((a + "\n").getBytes(StandardCharsets.UTF_8));
        StringBuilder b = new StringBuilder();
        for (byte x : md.digest()) b.append(String.format("%02x", x));
        return b.toString();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class Exchange {
        final HttpExchange x;
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;

        Exchange(HttpExchange x) throws IOException {
            this.x = x;
            method = x.getRequestMethod();
            path = x.getRequestURI().getPath();
            String q = x.getRequestURI().getRawQuery();
            if (q != null) for (String p : q.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
            boolean gzip = "gzip".equalsIgnoreCase(x.getRequestHeaders().getFirst("Content-Encoding"));
            try (InputStream in = gzip ? new GZIPInputStream(x.getRequestBody()) : x.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                body = out.toByteArray();
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            String t = text().trim();
            return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t);
        }

        void send(int code, JsonElement json) throws IOException {
            send(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        void send(int code, String type, byte[] bytes) throws IOException {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(bytes);
            }
        }

        JsonObject error(String message) {
            JsonObject e = new JsonObject(), m = new JsonObject();
            m.addProperty("message", message);
            JsonArray a = new JsonArray();
            a.add(m);
            e.add("errors", a);
            return e;
        }
    }

    private void handle(HttpExchange x) throws IOException {
        Exchange e = new Exchange(x);
        try {
            String p = e.path;
            if (p.startsWith("/device/v1/register/")) register(e, p.substring("/device/v1/register/".length()));
            else if (p.startsWith("/api/")) Legacy.handle(this, e, p.substring(5));
            else if (p.startsWith("/ms/")) ms.handle(e, p.substring(4));
            else if (p.startsWith("/v2/") || p.startsWith("/time/") || p.startsWith("/pubnub/")) push.handle(e);
            else if (p.startsWith("/logs/")) {
                // Loggly's input answers {"response":"ok"} as this does, and it also takes
                // plain-text events. Here any method under /logs/ is accepted, but a body that is
                // not a single JSON value fails to parse and gets a 500.
                keep("logs", e.json());
                JsonObject ok = new JsonObject();
                ok.addProperty("response", "ok");
                e.send(200, ok);
            } else if (p.startsWith("/azure/")) Azure.handle(this, e, p.substring(7));
            else if (p.startsWith("/admin/")) admin(e, p.substring(7));
            else if (p.startsWith("/forms/") && seed.has("forms") && seed.getAsJsonObject("forms").has(p.substring(7)))
                e.send(200, "text/html; charset=utf-8", seed.getAsJsonObject("forms").get(p.substring(7)).getAsString().getBytes(StandardCharsets.UTF_8));
            else e.send(404, e.error("No such resource " + p));
        } catch (Exception ex) {
            ex.printStackTrace();
            e.send(500, e.error(String.valueOf(ex)));
        } finally {
            x.close();
        }
    }

    private void admin(Exchange e, String path) throws IOException {
        if (path.equals("received")) {
            e.send(200, GSON.toJsonTree(received));
            return;
        }
        if (!path.startsWith("items/")) {
            e.send(404, e.error("No such resource"));
            return;
        }
        String[] parts = path.substring(6).split("/");
        if (parts.length < 2) {
            e.send(404, e.error("items/KEY needs a service (or legacy) and a collection"));
            return;
        }
        String key = parts[0] + "/" + parts[1];
        if (e.method.equals("DELETE") && parts.length > 2) {
            remove(key, parts[2]);
            e.send(200, new JsonObject());
        } else if (e.method.equals("POST")) {
            JsonElement body = e.json();
            JsonArray out = new JsonArray();
            for (JsonElement item : body.isJsonArray() ? body.getAsJsonArray() : single(body)) out.add(put(key, item.getAsJsonObject()));
            e.send(200, out);
        } else {
            e.send(200, GSON.toJsonTree(items(key).values()));
        }
    }

    static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    // ---------------------------------------------------------------- device registration

    private JsonObject invitation(String code) {
        for (JsonElement i : array(seed, "invitations"))
            if (code.equals(str(i.getAsJsonObject(), "code"))) return i.getAsJsonObject();
        return null;
    }

    /** The account's iBright id: its origin of source "ibd", else its own id. */
    String ibdId(JsonObject item) {
        for (JsonElement o : array(item, "origin"))
            if ("ibd".equals(str(o.getAsJsonObject(), "source"))) return str(o.getAsJsonObject(), "id");
        return str(item, "id");
    }

    private JsonObject display(String id, String display) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        o.addProperty("display", display);
        return o;
    }

    private void register(Exchange e, String code) throws IOException {
        JsonObject inv = invitation(code);
        JsonObject account = inv == null ? null : items("master-data/accounts").get(str(inv, "account"));
        if (account == null) {
            e.send(404, e.error("Unknown invitation " + code));
            return;
        }
        String vehicleId = str(inv, "provisionedVehicleId");
        JsonObject vehicle = vehicleId == null ? null : items("master-data/vehicles").get(vehicleId);
        if (e.method.equals("GET")) {
            JsonObject o = new JsonObject();
            o.addProperty("provisionedName", str(inv, "provisionedName"));
            o.add("account", display(ibdId(account), str(account, "name")));
            if (vehicle != null) o.add("provisionedVehicle", display(ibdId(vehicle), str(vehicle, "name")));
            e.send(200, o);
            return;
        }
        JsonObject device = e.json().getAsJsonObject();
        keep("device/v1/register", device);
        JsonObject r = new JsonObject();
        r.addProperty("_id", UUID.randomUUID().toString());
        r.addProperty("secret", UUID.randomUUID().toString().replace("-", ""));
        r.addProperty("baseUrl", base + "/api/");
        if (vehicle != null) r.addProperty("provisionedVehicleId", ibdId(vehicle));
        r.add("account", display(ibdId(account), str(account, "name")));
        String divisionId = str(inv, "divisionId");
        for (JsonElement d : array(account, "divisions"))
            if (divisionId != null && divisionId.equals(str(d.getAsJsonObject(), "id"))) {
                JsonObject div = new JsonObject();
                div.addProperty("id", divisionId);
                div.addProperty("display", str(d.getAsJsonObject(), "name"));
                r.add("division", div);
            }
        r.addProperty("pubnubSubscribeKey", seed.has("pubnubSubscribeKey") ? seed.get("pubnubSubscribeKey").getAsString() : "stand-in");
        r.addProperty("enrolledDeviceName", str(device, "name"));
        r.addProperty("invitedDeviceName", str(inv, "provisionedName"));
        r.addProperty("microserviceAuthUrl", base + "/ms/auth");
        r.addProperty("accountId", str(account, "id"));
        devices.put(r.get("_id").getAsString(), r);
        e.send(200, r);
    }
}
