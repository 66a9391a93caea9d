package com.norlebex.drive.telematicservice;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test stand-in for a Digi WVA vehicle gateway on loopback (a device is not rebuilt): its Wi-Fi Direct peer (over
 * Robolectric's WifiP2pManager), an ADDP responder on UDP that answers a discovery with 127.0.0.1, the web services
 * under /ws/ (basic auth admin/admin) and the TCP event channel that sends alarms as JSON lines. One per test JVM:
 * the system properties addp.*, wva.* point the app's discovery and the WVA library at it.
 */
public class WvaGateway {
    /**
     * Reported as the Wi-Fi Direct peer's address, and parsed into the six MAC bytes of every
     * discovery reply.
     */
    static final String MAC = "00:40:9d:00:01:01";
    private static WvaGateway instance;

    /**
     * Endpoint name to current value, written by tests through change() and read by the HTTP
     * handler's thread, hence a concurrent map.
     */
    final Map<String, Double> values = new ConcurrentHashMap<>();
    /**
     * Endpoints with an alarm configured over HTTP; change() sends alarms only for these.
     */
    final Set<String> alarms = ConcurrentHashMap.newKeySet();
    private final DatagramSocket addp;
    private final ServerSocket events;
    /**
     * Writer of the most recently accepted event connection; the accept thread replaces it and
     * test threads read it, hence volatile.
     */
    private volatile PrintWriter channel;

    /** The gateway as a Wi-Fi Direct peer: discovery finds it, connecting to it succeeds. */
    @Implements(WifiP2pManager.class)
    public static class P2p extends ShadowWifiP2pManager {
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
            // Reports discovery as started at once, with no broadcast; the peer list comes only
            // from requestPeers.
            listener.onSuccess();
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener listener) {
            WifiP2pDevice device = new WifiP2pDevice();
            device.deviceAddress = MAC;
            device.status = WifiP2pDevice.AVAILABLE;
            // Builds the device list through its ArrayList constructor by reflection, holding the
            // one available device with MAC.
            listener.onPeersAvailable(ReflectionHelpers.callConstructor(WifiP2pDeviceList.class,
                    ReflectionHelpers.ClassParameter.from(ArrayList.class, new ArrayList<>(Arrays.asList(device)))));
        }
    }

    /**
     * Sockets and system properties survive between tests, but values and alarms are cleared on
     * every call so each test starts with no data and no subscriptions; the event channel is not
     * reset.
     */
    static synchronized WvaGateway get() throws IOException {
        if (instance == null) instance = new WvaGateway();
        instance.values.clear();
        instance.alarms.clear();
        return instance;
    }

    private WvaGateway() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, so parallel JVMs or leftover sockets don't
        // clash; the chosen ports are read back below.
        addp = new DatagramSocket(new InetSocketAddress(loopback, 0));
        events = new ServerSocket(0, 5, loopback);
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/ws/", this::serve);
        http.start();
        // The properties are set only after every socket is bound, because the ports are known
        // only then.
        System.setProperty("addp.address", loopback.getHostAddress());
        System.setProperty("wva.address", loopback.getHostAddress());
        System.setProperty("addp.port", String.valueOf(addp.getLocalPort()));
        System.setProperty("wva.http.port", String.valueOf(http.getAddress().getPort()));
        System.setProperty("wva.plainHttp", "true");
        System.setProperty("wva.event.port", String.valueOf(events.getLocalPort()));
        // Daemon threads, so their endless loops never keep the test JVM alive.
        daemon(this::answerDiscoveries);
        daemon(this::acceptEventChannels);
    }

    /** Raises the CHANGE alarm of an endpoint on the event channel. */
    void change(String endpoint, double value) throws Exception {
        // The value is stored even without a subscription, so a later vehicle/data read returns
        // it.
        values.put(endpoint, value);
        if (alarms.contains(endpoint) && channel != null) {
            // The writer flushes on println, so a line such as
            // {"type":"alarm","endpoint":"X","value":5.0,...} reaches the app at once.
            channel.println(new JSONObject().put("type", "alarm").put("endpoint", endpoint).put("value", value)
                    .put("timestamp", new org.joda.time.DateTime().toString()));
        }
    }

    /** Closes the event channel, as a gateway that restarts. */
    void closeChannel() {
        // The field keeps the closed writer until the app reconnects and the accept thread
        // replaces it.
        if (channel != null) channel.close();
    }

    private void serve(HttpExchange exchange) throws IOException {
        // For "/ws/vehicle/data/X" this gives "vehicle/data/X", and the branches below take the
        // endpoint "X" from it.
        String path = exchange.getRequestURI().getPath().substring("/ws/".length());
        // The body is read before any check; only hw/time parses it.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer = "{}";
        try {
            // Requests without the exact Basic header get 401; every status still sends the "{}"
            // body.
            if (!("Basic " + java.util.Base64.getEncoder().encodeToString("admin:admin".getBytes())).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else if (path.equals("hw/time")) {
                // Echoes the posted time; a body that isn't JSON or lacks "time" throws and ends
                // in 400.
                answer = new JSONObject().put("time", new JSONObject(body).getString("time")).toString();
            } else if (path.startsWith("vehicle/data/")) {
                Double value = values.get(path.substring("vehicle/data/".length()));
                // An endpoint no test has set answers 503 rather than a value.
                if (value == null) status = 503;
                else answer = new JSONObject().put("value", value).put("timestamp", new org.joda.time.DateTime().toString()).toString();
            } else if (path.startsWith("config/alarms/")) {
                String endpoint = path.substring("config/alarms/".length());
                // DELETE unsubscribes; any other method subscribes, and a repeated subscribe
                // leaves the set unchanged.
                if (exchange.getRequestMethod().equals("DELETE")) alarms.remove(endpoint);
                else alarms.add(endpoint);
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        // The length is given in bytes, not characters, so it matches what is written.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers an ADDP configuration request (cookie DIGI) with its MAC, an unknown field, its IP and name. */
    private void answerDiscoveries() {
        // One buffer is reused for every datagram; each reply is built before the next receive
        // overwrites it.
        byte[] buffer = new byte[1024];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                addp.receive(request);
                // Datagrams shorter than six bytes, without the four ASCII letters DIGI, or whose
                // sixth byte isn't 1 are ignored silently.
                if (request.getLength() < 6 || !new String(buffer, 0, 4, StandardCharsets.US_ASCII).equals("DIGI") || buffer[5] != 1) continue;
                byte[] mac = new byte[6];
                String[] parts = MAC.split(":");
                // Each hex pair is parsed, then narrowed to a byte; pairs above 7f become negative
                // bytes with the same bits.
                for (int i = 0; i < 6; i++) mac[i] = (byte) Integer.parseInt(parts[i], 16);
                // Each field is opcode, length, data; the fields are 8, 5, 6 and 5 bytes long, so
                // the payload is 24 bytes.
                byte[] payload = concat(field(1, mac), field(25, new byte[]{1, 2, 3}), field(2, new byte[]{127, 0, 0, 1}),
                        field(4, "WVA".getBytes(StandardCharsets.US_ASCII)));
                // The header's last byte holds the payload length, so the reply here is 4 + 4 + 24
                // = 32 bytes.
                byte[] reply = concat("DIGI".getBytes(StandardCharsets.US_ASCII), new byte[]{0, 2, 0, (byte) payload.length}, payload);
                // Replies go to the sender's own address and port, so no broadcast is needed on
                // loopback.
                addp.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                // A socket error, such as a closed socket, ends the responder thread for good.
                return;
            }
        }
    }

    private void acceptEventChannels() {
        while (true) {
            try {
                // Each new connection replaces the previous writer without closing it, so alarms
                // go only to the newest client.
                channel = new PrintWriter(events.accept().getOutputStream(), true);
            } catch (IOException e) {
                return;
            }
        }
    }

    private static byte[] field(int opcode, byte[] data) {
        // For example, field(2, {127,0,0,1}) gives {2, 4, 127, 0, 0, 1}.
        return concat(new byte[]{(byte) opcode, (byte) data.length}, data);
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "wva-gateway");
        t.setDaemon(true);
        t.start();
    }
}
