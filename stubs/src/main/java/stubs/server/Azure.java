package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for Azure Blob storage (the app's storage connection setting names BlobEndpoint
 * /azure/ACCOUNT here): containers are created and their metadata and access kept, block blobs
 * put in one call are stored (received "azure/CONTAINER/BLOB", the bytes in base64).
 */
final class Azure {
    private static final Set<String> containers = ConcurrentHashMap.newKeySet();

    private Azure() {
    }

    static void handle(StandIn s, StandIn.Exchange e, String path) throws Exception {
        String[] p = path.split("/", 3); // account, container, blob
        String container = p.length > 1 ? p[1] : "", blob = p.length > 2 ? p[2] : null;
        String key = s.base + "/" + container;
        e.x.getResponseHeaders().set("x-ms-request-id", UUID.randomUUID().toString());
        e.x.getResponseHeaders().set("x-ms-version", "2015-04-05");
        e.x.getResponseHeaders().set("ETag", "\"0x" + Long.toHexString(System.nanoTime()) + "\"");
        e.x.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        if (blob == null) {
            boolean exists = containers.contains(key);
            // Any PUT without comp creates the container, with or without restype; Blob storage
            // needs restype=container for container calls.
            if (e.method.equals("PUT") && e.query.get("comp") == null) {
                if (exists) error(e, 409, "ContainerAlreadyExists");
                else {
                    containers.add(key);
                    e.send(201, "application/xml", new byte[0]);
                }
            } else if (!exists) {
                error(e, 404, "ContainerNotFound");
            } else {
                e.send(200, "application/xml", new byte[0]);
            }
            return;
        }
        if (!containers.contains(key)) {
            error(e, 404, "ContainerNotFound");
        } else if (e.method.equals("PUT") && e.query.get("comp") == null) {
            JsonObject o = new JsonObject();
            o.addProperty("container", container);
            o.addProperty("blob", blob);
            o.addProperty("bytes", Base64.getEncoder().encodeToString(e.body));
            s.keep("azure/" + container + "/" + blob, o);
            e.send(201, "application/xml", new byte[0]);
        } else {
            error(e, 400, "UnsupportedHttpVerb");
        }
    }

    private static void error(StandIn.Exchange e, int code, String error) throws Exception {
        e.x.getResponseHeaders().set("x-ms-error-code", error);
        byte[] body = e.method.equals("HEAD") ? new byte[0]
                : ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + error + "</Code><Message>" + error
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        e.send(code, "application/xml", body);
    }
}
