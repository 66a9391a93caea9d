/*
 * Answers the microservice calls from the in-memory store. handle serves the certificate and token
 * routes first. Every other route needs a Bearer token that verifies against the key pair made at
 * construction, so tokens from an earlier run fail, and whose sub is in StandIn.devices. Those
 * calls are routed by path segments to the service directory, sync or collection. Collection
 * writes go through StandIn.put, which gives a fresh anchor, and each write body is recorded with
 * keep. Sync digests are SHA-1 over a segment's anchors in resolveId-then-id order, so they match
 * only when the client holds the same items with the same anchors.
 */
package stubs.server;

import com.auth0.jwt.Algorithm;
import com.auth0.jwt.JWTSigner;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.internal.org.bouncycastle.asn1.ASN1EncodableVector;
import com.auth0.jwt.internal.org.bouncycastle.asn1.ASN1Integer;
import com.auth0.jwt.internal.org.bouncycastle.asn1.DERBitString;
import com.auth0.jwt.internal.org.bouncycastle.asn1.DERNull;
import com.auth0.jwt.internal.org.bouncycastle.asn1.DERSequence;
import com.auth0.jwt.internal.org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import com.auth0.jwt.internal.org.bouncycastle.asn1.x500.X500Name;
import com.auth0.jwt.internal.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.auth0.jwt.internal.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import com.auth0.jwt.internal.org.bouncycastle.asn1.x509.TBSCertificate;
import com.auth0.jwt.internal.org.bouncycastle.asn1.x509.Time;
import com.auth0.jwt.internal.org.bouncycastle.asn1.x509.V1TBSCertificateGenerator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the microservices at the registration's microserviceAuthUrl (/ms/auth): a
 * certificate and RS256 device tokens it signs itself (/tokens/cert, POST /tokens), the service
 * directory (/services/ID/url answering /ms/ID), each service's collections (GET, PUT, bulk upsert,
 * recordStatus) and system-sync's segment digests (/sync/services/S/collections/C/check and get),
 * all over the seed's "services" items. Every call but the auth ones needs a valid Bearer token.
 */
final class Microservices {
    private final StandIn s;
    private final KeyPair keys;
    private final String certPem;

    Microservices(StandIn s) throws Exception {
        this.s = s;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        keys = g.generateKeyPair();
        certPem = selfSigned();
    }

    private String selfSigned() throws Exception {
        AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V1TBSCertificateGenerator g = new V1TBSCertificateGenerator();
        g.setSerialNumber(new ASN1Integer(System.currentTimeMillis()));
        g.setIssuer(new X500Name("CN=stand-in"));
        g.setSubject(new X500Name("CN=stand-in"));
        g.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        g.setEndDate(new Time(new Date(System.currentTimeMillis() + 3650L * 86400000L)));
        g.setSignature(alg);
        g.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        TBSCertificate tbs = g.generateTBSCertificate();
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(tbs.getEncoded());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(sig.sign()));
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(new DERSequence(v).getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    void handle(StandIn.Exchange e, String path) throws Exception {
        String[] p = path.split("/");
        if (path.equals("auth/tokens/cert")) {
            JsonObject r = new JsonObject();
            r.addProperty("pem", certPem);
            e.send(200, r);
            return;
        }
        if (path.equals("auth/tokens") && e.method.equals("POST")) {
            token(e);
            return;
        }
        String bearer = e.x.getRequestHeaders().getFirst("Authorization");
        Map<String, Object> claims = null;
        try {
            if (bearer != null && bearer.startsWith("Bearer ")) claims = new JWTVerifier(keys.getPublic()).verify(bearer.substring(7));
        } catch (Exception ignored) {
            // an invalid or expired token is refused below
        }
        if (claims == null || !s.devices.containsKey(String.valueOf(claims.get("sub")))) {
            e.send(401, e.error("A valid device token is required"));
            return;
        }
        if (p.length == 4 && p[0].equals("auth") && p[1].equals("services") && p[3].equals("url")) {
            JsonObject r = new JsonObject();
            r.addProperty("url", s.base + "/ms/" + p[2]);
            e.send(200, r);
        } else if (p.length == 7 && p[0].equals("system-sync") && p[1].equals("sync")) {
            sync(e, p[3] + "/" + p[5], p[6]);
        } else if (p.length >= 5 && p[0].equals("dvir") && p[1].equals("accounts") && p[3].equals("assignments")) {
            collection(e, String.valueOf(claims.get("sub")), "dvir/assignments", slice(p, 4));
        } else if (p.length >= 2) {
            collection(e, String.valueOf(claims.get("sub")), p[0] + "/" + p[1], slice(p, 2));
        } else {
            e.send(404, e.error("No such service " + path));
        }
    }

    private static String[] slice(String[] p, int from) {
        String[] r = new String[Math.max(0, p.length - from)];
        System.arraycopy(p, from, r, 0, r.length);
        return r;
    }

    private void token(StandIn.Exchange e) throws Exception {
        JsonObject body = e.json().getAsJsonObject();
        JsonObject device = s.devices.get(String.valueOf(StandIn.str(body, "deviceId")));
        String accountId = StandIn.str(body, "accountId");
        if (device == null || !StandIn.str(device, "secret").equals(StandIn.str(body, "secret"))
                || (accountId != null && !accountId.equals(StandIn.str(device, "accountId")))) {
            e.send(401, e.error("Unknown device or secret"));
            return;
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        Map<String, Object> claims = new HashMap<>();
        claims.put("typ", "device");
        claims.put("sub", StandIn.str(device, "_id"));
        claims.put("jti", UUID.randomUUID().toString());
        claims.put("iat", now);
        claims.put("exp", now + 3600);
        Map<String, String> glo = new HashMap<>();
        glo.put("device", StandIn.str(device, "accountId"));
        claims.put("glo", glo);
        List<Object> acc = new ArrayList<>();
        acc.add(StandIn.str(device, "accountId"));
        claims.put("acc", acc);
        JsonObject r = new JsonObject();
        r.addProperty("token", new JWTSigner(keys.getPrivate()).sign(claims, new JWTSigner.Options().setAlgorithm(Algorithm.RS256).setIssuedAt(false)));
        r.addProperty("refreshToken", UUID.randomUUID().toString());
        e.send(200, r);
    }

    /** GET [id] (an id may be looked up by origin), PUT [id], POST bulk/upsert, PUT id/recordStatus/S. */
    private void collection(StandIn.Exchange e, String deviceId, String key, String[] rest) throws Exception {
        Map<String, JsonObject> items = s.items(key);
        if (e.method.equals("GET")) {
            if (rest.length == 0) {
                JsonObject r = new JsonObject();
                r.add("items", StandIn.GSON.toJsonTree(items.values()));
                e.send(200, r);
                return;
            }
            JsonObject found = items.get(rest[0]);
            String origin = e.query.get("origin");
            if (origin != null) for (JsonObject item : items.values())
                for (JsonElement o : s.array(item, "origin"))
                    if (origin.equals(StandIn.str(o.getAsJsonObject(), "source")) && rest[0].equals(StandIn.str(o.getAsJsonObject(), "id"))) found = item;
            if (found == null) e.send(404, e.error("Not found " + rest[0]));
            else e.send(200, found);
        } else if (rest.length == 3 && rest[1].equals("recordStatus")) {
            JsonObject item = items.get(rest[0]);
            if (item == null) {
                e.send(404, e.error("Not found " + rest[0]));
                return;
            }
            s.keep(key + "/recordStatus", StandIn.single(item));
            JsonObject copy = item.deepCopy();
            copy.addProperty("recordStatus", rest[2]);
            s.put(key, copy);
            e.send(200, new JsonObject());
        } else if (rest.length == 2 && rest[0].equals("bulk") && rest[1].equals("upsert")) {
            JsonArray body = e.json().getAsJsonArray();
            s.keep(key, body);
            JsonObject r = new JsonObject();
            JsonArray created = new JsonArray(), updated = new JsonArray();
            for (JsonElement item : body) {
                String id = StandIn.str(item.getAsJsonObject(), "id");
                (id != null && items.containsKey(id) ? updated : created).add(s.put(key, upsertable(item.getAsJsonObject())).get("id"));
            }
            r.addProperty("total", body.size());
            r.add("created", created);
            r.add("updated", updated);
            r.add("errors", new JsonArray());
            e.send(200, r);
        } else if (e.method.equals("PUT") || e.method.equals("POST")) {
            JsonObject item = upsertable(e.json().getAsJsonObject());
            if (rest.length > 0) item.addProperty("id", rest[0]);
            s.keep(key, item);
            JsonObject r = new JsonObject();
            r.add("id", s.put(key, item).get("id"));
            e.send(200, r);
        } else {
            e.send(405, e.error(e.method + " not served"));
        }
    }

    /** What the app sends carries its own anchor: the server gives the item a new one. */
    private static JsonObject upsertable(JsonObject item) {
        item.remove("anchor");
        item.remove("dataSyncState");
        return item;
    }

    // ---------------------------------------------------------------- system-sync

    private void sync(StandIn.Exchange e, String key, String action) throws Exception {
        JsonElement body = e.json();
        if (action.equals("get")) {
            JsonObject q = body.getAsJsonObject();
            JsonObject part = q.getAsJsonObject("partition");
            float lower = part.get("lower").getAsFloat(), upper = part.get("upper").getAsFloat();
            List<JsonObject> found = segment(key, q.getAsJsonObject("segment"), q.get("filter"), lower, upper);
            JsonObject r = new JsonObject();
            r.add("items", StandIn.GSON.toJsonTree(found));
            r.addProperty("lower", lower);
            r.addProperty("upper", upper);
            r.addProperty("digest", StandIn.sha1(anchors(found)));
            r.addProperty("page", 0);
            r.addProperty("pagesize", found.size());
            r.addProperty("pagecount", 1);
            r.addProperty("skip", 0);
            r.addProperty("limit", found.size());
            e.send(200, r);
        } else if (action.equals("check")) {
            if (body.isJsonArray()) {
                JsonArray r = new JsonArray();
                for (JsonElement q : body.getAsJsonArray()) r.add(check(key, q.getAsJsonObject()));
                e.send(200, r);
            } else {
                e.send(200, check(key, body.getAsJsonObject()));
            }
        } else {
            e.send(404, e.error("No such sync action " + action));
        }
    }

    private JsonObject check(String key, JsonObject q) throws Exception {
        JsonArray parts = new JsonArray();
        for (JsonElement pe : s.array(q, "partitions")) {
            JsonObject p = pe.getAsJsonObject();
            float lower = p.get("lower").getAsFloat(), upper = p.get("upper").getAsFloat();
            List<JsonObject> found = segment(key, q.getAsJsonObject("segment"), q.get("filter"), lower, upper);
            String server = StandIn.sha1(anchors(found)), client = StandIn.str(p, "digest");
            JsonObject r = new JsonObject();
            r.addProperty("lower", lower);
            r.addProperty("upper", upper);
            r.addProperty("match", server.equals(client));
            r.addProperty("serverDigest", server);
            r.addProperty("clientDigest", client);
            r.addProperty("count", found.size());
            parts.add(r);
        }
        JsonObject r = new JsonObject();
        r.add("segment", q.get("segment"));
        r.add("partitions", parts);
        return r;
    }

    private static List<String> anchors(List<JsonObject> items) {
        List<String> l = new ArrayList<>();
        for (JsonObject i : items) l.add(StandIn.str(i, "anchor"));
        return l;
    }

    /**
     * The items of a segment: a user's (personId), a vehicle's (vehicleId, or primaryVehicleId of
     * items with no person), else an account and division's (for accounts, the account itself);
     * then those the filter's plain values select, with resolveId in [lower, upper), ordered by
     * resolveId and id as the app orders its own rows for the digest.
     */
    private List<JsonObject> segment(String key, JsonObject seg, JsonElement filter, float lower, float upper) {
        List<JsonObject> out = new ArrayList<>();
        String userId = StandIn.str(seg, "userId"), vehicleId = StandIn.str(seg, "vehicleId");
        String accountId = StandIn.str(seg, "accountId"), divisionId = StandIn.str(seg, "divisionId");
        boolean full = lower == 0f && upper == 1f;
        for (JsonObject item : s.items(key).values()) {
            boolean in;
            if (userId != null) in = userId.equals(StandIn.str(item, "personId"));
            else if (vehicleId != null) in = vehicleId.equals(StandIn.str(item, "vehicleId"))
                    || (StandIn.str(item, "personId") == null && vehicleId.equals(StandIn.str(item, "primaryVehicleId")));
            else if (key.equals("master-data/accounts")) in = accountId != null && accountId.equals(StandIn.str(item, "id"));
            else in = same(accountId, StandIn.str(item, "accountId")) && same(divisionId, StandIn.str(item, "divisionId"));
            if (in && filter != null && filter.isJsonObject())
                for (Map.Entry<String, JsonElement> f : filter.getAsJsonObject().entrySet()) {
                    JsonElement v = item.get(f.getKey());
                    if (!f.getValue().isJsonPrimitive() || v == null || v.isJsonNull()) continue;
                    in &= v.isJsonArray() ? v.getAsJsonArray().contains(f.getValue()) : v.equals(f.getValue());
                }
            double r = item.get("resolveId").getAsDouble();
            if (in && (full || (r >= lower && r < upper))) out.add(item);
        }
        out.sort((a, b) -> {
            int c = Double.compare(a.get("resolveId").getAsDouble(), b.get("resolveId").getAsDouble());
            return c != 0 ? c : String.valueOf(StandIn.str(a, "id")).compareTo(String.valueOf(StandIn.str(b, "id")));
        });
        return out;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
