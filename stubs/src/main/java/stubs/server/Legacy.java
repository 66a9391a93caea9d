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
 * NAME/confirm acknowledged (NAME/reset forgets it); other paths keep what the app posts. A
 * posted capture sets its job's step state (jobState) and state fields (jobStateFields,
 * vehicleStateFields, userStateFields), a posted message joins the message list, a message status
 * marks its message: the app pulls those back.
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
            confirm(s, confirmed(s, deviceId, coll), "legacy/" + coll, anchorName(coll), e.json());
            e.send(200, new JsonObject());
        } else if (pull && e.method.equals("GET")) {
            e.send(200, changes(s, confirmed(s, deviceId, coll), "legacy/" + coll, anchorName(coll)));
        } else if (e.method.equals("GET")) {
            // other reads (vehicle/ID/stateFields, ...): the seed's "legacy" entry of that path
            JsonObject legacy = s.seed.has("legacy") ? s.seed.getAsJsonObject("legacy") : new JsonObject();
            if (legacy.has(path)) e.send(200, legacy.get(path));
            else e.send(404, e.error("Nothing stored at " + path));
        } else {
            JsonElement body = e.json();
            s.keep(path, body);
            if (body.isJsonArray()) for (JsonElement item : body.getAsJsonArray()) if (item.isJsonObject()) apply(s, path, item.getAsJsonObject());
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

    /** The name the app reads a pull's anchors under: job states and state fields name their own. */
    static String anchorName(String coll) {
        return coll.endsWith("StateFields") ? "state-fields-anchor" : coll.equals("jobState") ? "state-anchor" : "anchor";
    }

    /** Items the device has not confirmed at their current anchor, oldest first, one page. */
    static JsonObject changes(StandIn s, Map<String, String> confirmed, String key, String anchorName) throws Exception {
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
            sync.addProperty(anchorName, anchor);
            c.add("sync", sync);
            changes.add(c);
            last = anchor;
        }
        JsonObject r = new JsonObject();
        r.addProperty("more", more);
        r.add("changes", changes);
        r.addProperty(anchorName, last);
        r.addProperty("digest", StandIn.sha1(live));
        return r;
    }

    /** {anchor}: every change up to it; [{created:{_id,anchor}} | {deleted:{_id}}]: those items. */
    static void confirm(StandIn s, Map<String, String> confirmed, String key, String anchorName, JsonElement body) {
        if (body.isJsonObject()) {
            String upTo = StandIn.str(body.getAsJsonObject(), anchorName);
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
                String anchor = StandIn.str(c, anchorName) != null ? StandIn.str(c, anchorName) : StandIn.str(item, "anchor");
                if (anchor != null) confirmed.put(StandIn.str(c, "_id"), anchor);
            }
        }
    }

    /** What a pushed item changes in the lists the app pulls. */
    private static void apply(StandIn s, String path, JsonObject item) {
        if (path.equals("capture")) {
            capture(s, item);
        } else if (path.equals("message")) {
            JsonObject m = item.deepCopy(), source = new JsonObject();
            m.remove("anchor");
            source.addProperty("type", "device");
            m.add("source", source);
            s.put("legacy/message", m);
        } else if (path.equals("message/status")) {
            JsonObject m = s.items("legacy/message").get(StandIn.str(item, "messageId"));
            if (m == null) return;
            m = m.deepCopy();
            m.addProperty("status", StandIn.str(item, "status"));
            if ("viewed".equals(StandIn.str(item, "status"))) {
                m.addProperty("isViewed", true);
                m.addProperty("whenViewed", StandIn.str(item, "whenUpdated"));
            }
            s.put("legacy/message", m);
        }
    }

    /** A capture's setStepState on a step of its job, and its setStateFields (job ones merged, vehicle and user ones whole). */
    private static void capture(StandIn s, JsonObject c) {
        String jobId = StandIn.str(c, "jobId"), stepId = StandIn.str(c, "stepId"), state = StandIn.str(c, "setStepState");
        JsonObject job = jobId == null ? null : s.items("legacy/job").get(jobId);
        if (job != null && stepId != null && state != null) {
            JsonObject old = s.items("legacy/jobState").get(jobId), result = new JsonObject();
            Map<String, String> states = new java.util.HashMap<>();
            for (JsonElement st : s.array(old, "steps")) states.put(StandIn.str(st.getAsJsonObject(), "_id"), StandIn.str(st.getAsJsonObject(), "state"));
            states.put(stepId, state);
            JsonArray steps = new JsonArray();
            boolean complete = true;
            for (JsonElement st : s.array(job, "steps")) {
                String id = StandIn.str(st.getAsJsonObject(), "_id");
                JsonObject step = new JsonObject();
                step.addProperty("_id", id);
                if (states.get(id) != null) step.addProperty("state", states.get(id));
                step.addProperty("isComplete", "complete".equals(states.get(id)));
                complete &= "complete".equals(states.get(id));
                steps.add(step);
            }
            result.addProperty("_id", jobId);
            result.addProperty("isComplete", complete);
            result.add("steps", steps);
            s.put("legacy/jobState", result);
        }
        JsonObject fields = c.has("setStateFields") && c.get("setStateFields").isJsonObject() ? c.getAsJsonObject("setStateFields") : new JsonObject();
        for (Map.Entry<String, JsonElement> group : fields.entrySet()) {
            if (!group.getValue().isJsonObject()) continue;
            if (group.getKey().equals("job") && job != null) {
                JsonObject old = s.items("legacy/jobStateFields").get(jobId);
                JsonObject merged = old != null && old.has("stateFields") ? old.getAsJsonObject("stateFields").deepCopy() : new JsonObject();
                for (Map.Entry<String, JsonElement> f : group.getValue().getAsJsonObject().entrySet()) merged.add(f.getKey(), f.getValue());
                s.put("legacy/jobStateFields", stateFields(jobId, merged));
            } else if (group.getKey().equals("vehicle") || group.getKey().equals("user")) {
                for (Map.Entry<String, JsonElement> f : group.getValue().getAsJsonObject().entrySet())
                    if (f.getValue().isJsonObject()) s.put("legacy/" + group.getKey() + "StateFields", stateFields(f.getKey(), f.getValue().getAsJsonObject()));
            }
        }
    }

    private static JsonObject stateFields(String id, JsonObject fields) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        o.add("stateFields", fields);
        return o;
    }
}
