package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the account REST API at the registration's baseUrl (/api/). Every call is signed:
 * ?device=ID and X-Digest = SHA-1 of "METHOD URL\n", the body's lines (for POST and PUT) and "\n",
 * then the secret issued to that device. Pull collections (the seed's "legacy" lists: policy, site,
 * job, jobState, ...) answer GET NAME with {more, changes, anchor, digest} and keep per device what
 * NAME/confirm acknowledged (NAME/reset forgets it); other paths keep what the app posts.
 */
final class Legacy {
    private static final int PAGE = 100;

    private Legacy() {
    }

    static void handle(StandIn s, StandIn.Exchange e, String path) throws Exception {
        String deviceId = e.query.get("device");
        JsonObject device = deviceId == null ? null : s.devices.get(deviceId);
        if (device == null || !digest(e, device).equals(e.x.getRequestHeaders().getFirst("X-Digest"))) {
            e.send(401, e.error("Bad device or digest"));
            return;
        }
        String coll = path.endsWith("/confirm") || path.endsWith("/reset") ? path.substring(0, path.lastIndexOf('/')) : path;
        boolean pull = s.store.containsKey("legacy/" + coll);
        if (path.equals("refresh")) {
            e.send(200, device);
        } else if (path.equals("unregister")) {
            s.devices.remove(deviceId);
            e.send(200, new JsonObject());
        } else if (path.equals("notification/changes")) {
            s.keep(path, e.json());
            JsonObject r = new JsonObject();
            r.add("changes", s.push.since(e.json().getAsJsonArray()));
            r.addProperty("more", false);
            e.send(200, r);
        } else if (pull && path.endsWith("/reset")) {
            confirmed(s, deviceId, coll).clear();
            e.send(200, new JsonObject());
        } else if (pull && path.endsWith("/confirm")) {
            confirm(s, confirmed(s, deviceId, coll), "legacy/" + coll, e.json());
            e.send(200, new JsonObject());
        } else if (pull && e.method.equals("GET")) {
            e.send(200, changes(s, confirmed(s, deviceId, coll), "legacy/" + coll));
        } else if (e.method.equals("GET")) {
            // other reads (vehicle/ID/stateFields, ...): the seed's "legacy" entry of that path
            JsonObject legacy = s.seed.has("legacy") ? s.seed.getAsJsonObject("legacy") : new JsonObject();
            if (legacy.has(path)) e.send(200, legacy.get(path));
            else e.send(404, e.error("Nothing stored at " + path));
        } else {
            JsonElement body = e.json();
            s.keep(path, body);
            JsonObject r = new JsonObject();
            r.addProperty("created", true);
            e.send(200, r);
        }
    }

    static String digest(StandIn.Exchange e, JsonObject device) throws Exception {
        String url = "http://" + e.x.getRequestHeaders().getFirst("Host") + e.x.getRequestURI().getRawPath()
                + (e.x.getRequestURI().getRawQuery() == null ? "" : "?" + e.x.getRequestURI().getRawQuery());
        StringBuilder text = new StringBuilder(e.method).append(' ').append(url).append('\n');
        if (e.method.equals("POST") || e.method.equals("PUT")) {
            BufferedReader r = new BufferedReader(new StringReader(e.text()));
            for (String line; (line = r.readLine()) != null; ) text.append(line);
            text.append('\n');
        }
        text.append(StandIn.str(device, "secret"));
        java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
        StringBuilder b = new StringBuilder();
        for (byte x : md.digest(text.toString().getBytes("UTF-8"))) b.append(String.format("%02x", x));
        return b.toString();
    }

    private static Map<String, String> confirmed(StandIn s, String deviceId, String coll) {
        return s.confirmed.computeIfAbsent(deviceId + "|" + coll, k -> new ConcurrentHashMap<>());
    }

    /** Items the device has not confirmed at their current anchor, oldest first, one page. */
    static JsonObject changes(StandIn s, Map<String, String> confirmed, String key) throws Exception {
        List<JsonObject> all;
        synchronized (s) {
            all = new ArrayList<>(s.items(key).values());
        }
        all.sort((a, b) -> Long.compare(a.get("anchor").getAsLong(), b.get("anchor").getAsLong()));
        JsonArray changes = new JsonArray();
        List<String> live = new ArrayList<>();
        String last = null;
        boolean more = false;
        for (JsonObject item : all) {
            String id = StandIn.str(item, "_id"), anchor = StandIn.str(item, "anchor");
            boolean deleted = item.has("isDeleted") && item.get("isDeleted").getAsBoolean();
            if (!deleted) live.add(anchor);
            if (anchor.equals(confirmed.get(id)) || (deleted && !confirmed.containsKey(id))) continue;
            if (changes.size() == PAGE) {
                more = true;
                continue;
            }
            JsonObject c = item.deepCopy();
            JsonObject sync = new JsonObject();
            sync.addProperty("anchor", anchor);
            c.add("sync", sync);
            changes.add(c);
            last = anchor;
        }
        JsonObject r = new JsonObject();
        r.addProperty("more", more);
        r.add("changes", changes);
        r.addProperty("anchor", last);
        r.addProperty("digest", StandIn.sha1(live));
        return r;
    }

    /** {anchor}: every change up to it; [{created:{_id,anchor}} | {deleted:{_id}}]: those items. */
    static void confirm(StandIn s, Map<String, String> confirmed, String key, JsonElement body) {
        if (body.isJsonObject()) {
            String upTo = StandIn.str(body.getAsJsonObject(), "anchor");
            for (JsonObject item : s.items(key).values()) {
                String anchor = StandIn.str(item, "anchor");
                if (upTo == null || Long.parseLong(anchor) > Long.parseLong(upTo)) continue;
                if (item.has("isDeleted") && item.get("isDeleted").getAsBoolean()) confirmed.remove(StandIn.str(item, "_id"));
                else confirmed.put(StandIn.str(item, "_id"), anchor);
            }
            return;
        }
        for (JsonElement a : body.getAsJsonArray()) {
            JsonObject action = a.getAsJsonObject();
            if (action.has("deleted")) {
                confirmed.remove(StandIn.str(action.getAsJsonObject("deleted"), "_id"));
            } else if (action.has("created")) {
                JsonObject c = action.getAsJsonObject("created");
                JsonObject item = s.items(key).get(StandIn.str(c, "_id"));
                String anchor = StandIn.str(c, "anchor") != null ? StandIn.str(c, "anchor") : StandIn.str(item, "anchor");
                if (anchor != null) confirmed.put(StandIn.str(c, "_id"), anchor);
            }
        }
    }
}
