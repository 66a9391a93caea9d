/*
 * Keeps every published message in memory under a timetoken of at least the current milliseconds
 * times 10000, always above the last one, so tokens stay unique and ordered. A subscribe without
 * tt, or with tt 0, gets a fresh timetoken at once. Others wait, woken by publish, until a newer
 * message on their channels exists or WAIT_MS passes.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for PubNub over plain HTTP (the client's origin setting points here): the subscribe
 * long-poll GET /v2/subscribe/KEY/CHANNELS/0?tt=T answers {"t":{"t":T,"r":1},"m":[...]} with the
 * messages published on those channels after T, presence calls are acknowledged, and testers
 * publish with POST /pubnub/publish/CHANNEL (a JSON body). The account API's notification/changes
 * reads the same messages back.
 */
final class PushChannel {
    private static final long WAIT_MS = 20000;

    private static final class Message {
        final long timetoken;
        final String channel;
        final JsonElement payload;

        Message(long timetoken, String channel, JsonElement payload) {
            this.timetoken = timetoken;
            this.channel = channel;
            this.payload = payload;
        }
    }

    private final List<Message> messages = new ArrayList<>();
    private long lastToken;

    private synchronized long nextToken() {
        lastToken = Math.max(lastToken + 1, System.currentTimeMillis() * 10000);
        return lastToken;
    }

    long publish(String channel, JsonElement payload) {
        long tt = nextToken();
        synchronized (messages) {
            messages.add(new Message(tt, channel, payload));
            messages.notifyAll();
        }
        return tt;
    }

    /** notification/changes: [{channel, since}] to the payloads published there after since. */
    JsonArray since(JsonArray channels) {
        JsonArray out = new JsonArray();
        synchronized (messages) {
            for (Message m : messages)
                for (JsonElement c : channels) {
                    JsonObject q = c.getAsJsonObject();
                    long since;
                    try {
                        since = java.time.Instant.parse(StandIn.str(q, "since")).toEpochMilli();
                    } catch (Exception ex) {
                        since = 0;
                    }
                    if (m.channel.equals(StandIn.str(q, "channel")) && m.timetoken / 10000 > since) out.add(m.payload);
                }
        }
        return out;
    }

    void handle(StandIn.Exchange e) throws Exception {
        String[] p = e.path.split("/");
        if (p.length == 4 && p[1].equals("pubnub") && p[2].equals("publish")) {
            JsonObject r = new JsonObject();
            r.addProperty("timetoken", String.valueOf(publish(p[3], e.json())));
            e.send(200, r);
        } else if (p.length >= 2 && p[1].equals("time")) {
            JsonArray r = new JsonArray();
            r.add(nextToken());
            e.send(200, r);
        } else if (p.length >= 5 && p[1].equals("v2") && p[2].equals("subscribe")) {
            subscribe(e, p[3], Arrays.asList(p[4].split(",")));
        } else {
            // Every other path gets this fixed acknowledgement, including here_now, which PubNub
            // answers with occupancy data.
            JsonObject r = new JsonObject();
            r.addProperty("status", 200);
            r.addProperty("message", "OK");
            r.addProperty("service", "Presence");
            e.send(200, r);
        }
    }

    private void subscribe(StandIn.Exchange e, String key, List<String> channels) throws Exception {
        String tt = e.query.get("tt");
        long since = tt == null ? 0 : Long.parseLong(tt);
        JsonArray m = new JsonArray();
        long token = since;
        if (since == 0) {
            token = nextToken();
        } else {
            long end = System.currentTimeMillis() + WAIT_MS;
            synchronized (messages) {
                while (true) {
                    for (Message msg : messages)
                        if (msg.timetoken > since && channels.contains(msg.channel)) {
                            m.add(envelope(key, msg));
                            token = Math.max(token, msg.timetoken);
                        }
                    long left = end - System.currentTimeMillis();
                    if (m.size() > 0 || left <= 0) break;
                    messages.wait(left);
                }
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(token));
        t.addProperty("r", 1);
        JsonObject r = new JsonObject();
        r.add("t", t);
        r.add("m", m);
        e.send(200, r);
    }

    private static JsonObject envelope(String key, Message msg) {
        JsonObject p = new JsonObject();
        p.addProperty("t", String.valueOf(msg.timetoken));
        p.addProperty("r", 1);
        JsonObject o = new JsonObject();
        o.addProperty("a", "1");
        o.addProperty("f", 0);
        o.addProperty("i", "stand-in");
        o.add("p", p);
        o.addProperty("k", key);
        o.addProperty("c", msg.channel);
        o.add("d", msg.payload);
        o.addProperty("b", msg.channel);
        return o;
    }
}
