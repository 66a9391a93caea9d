/*
 * Simulates the far end of an RFCOMM link. The Device shadow hands each socket the app opens to
 * the most recently built unit, and attach starts two threads: a writer that drains a queue into
 * the socket's input feeder, and a reader that scans the app's output for subscribe and
 * unsubscribe elements. set, log and hangUp only add text to that queue, so the writer is the one
 * path into the app. Each attach clears the subscriptions, swaps in a new queue and counts a
 * session, so a reconnect starts empty and must subscribe again.
 */
package com.norlebex.drive.telematicservice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for an iBright unit at the far end of the RFCOMM link (a device is not rebuilt): it reads the
 * app's XML from the socket's output sink, keeps the subscriptions asked for and writes an element for each of
 * them, with the channel values set on it, into the socket's input feeder (Robolectric's BluetoothSocket pipes).
 */
public class IbrightUnit {
    /**
     * Group 1 marks an unsubscribe and group 2 holds the name. Groups 3 (trigger) and 4 (channels)
     * are present only when both attributes appear, in that order. For example, subscribe name="x"
     * trigger="oneShot(1)" channels="a,b" gives null, x, oneShot(1) and a,b.
     */
    private static final Pattern SUBSCRIBE = Pattern.compile("<(un)?subscribe name=\"([^\"]*)\"(?: trigger=\"([^\"]*)\" channels=\"([^\"]*)\")?\\s*/?>");
    public static final String CONNECTION = "{\"btMacAddress\":\"00:11:22:33:44:55\"}";
    /**
     * Volatile because the shadow reads it on the app's thread; while it is null, new sockets are
     * returned without a unit attached.
     */
    static volatile IbrightUnit current;

    /** Hands every RFCOMM socket the app opens to the current unit. */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            if (current != null) current.attach(socket);
            return socket;
        }
    }

    /**
     * Keeps every value set since the unit was built, across sessions, so a later subscription is
     * answered with them.
     */
    final Map<String, String> values = new ConcurrentHashMap<>();
    final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    /**
     * A synchronized buffer, because the reader thread appends while tests read it.
     */
    final StringBuffer received = new StringBuffer();
    volatile int sessions;
    private volatile BlockingQueue<String> out;

    public IbrightUnit() {
        current = this;
    }

    private void attach(BluetoothSocket socket) {
        // Clears the previous session's subscriptions, so the app must send them again after
        // reconnecting.
        subscriptions.clear();
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        out = queue;
        sessions++;
        // Every session's stream opens with the data element before anything that set or log
        // queue.
        queue.add("<data>\n");
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        Thread writer = new Thread(() -> {
            try {
                // take() blocks until text arrives. An empty string is the end marker from hangUp
                // or from the reader exiting, and it breaks the loop so the feeder is closed and
                // the app reads end of stream.
                for (String s = queue.take(); s != null; s = queue.take()) {
                    if (s.isEmpty()) break;
                    feeder.write(s.getBytes(StandardCharsets.UTF_8));
                    feeder.flush();
                }
            } catch (Exception ignored) {
            }
            try {
                feeder.close();
            } catch (IOException ignored) {
            }
        }, "ibright-unit-writer");
        Thread reader = new Thread(() -> {
            StringBuilder text = new StringBuilder();
            boolean opened = false;
            try {
                while (true) {
                    // Polls available() every 20 ms instead of blocking in read, so the loop can
                    // also notice the socket closing.
                    if (sink.available() > 0) {
                        byte[] b = new byte[sink.available()];
                        String chunk = new String(b, 0, sink.read(b), StandardCharsets.UTF_8);
                        text.append(chunk);
                        received.append(chunk);
                        // Matches on text gathered across chunks, so an element split between
                        // reads is found once complete. Deleting up to the last match keeps any
                        // unfinished tail for the next chunk.
                        Matcher m = SUBSCRIBE.matcher(text);
                        int end = 0;
                        while (m.find()) {
                            end = m.end();
                            if (m.group(1) != null) subscriptions.remove(m.group(2));
                            else {
                                subscriptions.put(m.group(2), m.group(4));
                                // A trigger containing oneShot is answered at once with the
                                // current values.
                                if (m.group(3).contains("oneShot")) send(m.group(2));
                            }
                        }
                        text.delete(0, end);
                        continue;
                    }
                    // opened latches true once the socket has connected. The loop ends only when a
                    // socket that was connected is no longer connected, so a socket that is not
                    // yet connected is waited for.
                    opened |= socket.isConnected();
                    if (opened && !socket.isConnected()) break;
                    Thread.sleep(20);
                }
            } catch (Exception ignored) {
            }
            // Queues the end marker, so the writer stops and closes the feeder.
            queue.add("");
        }, "ibright-unit-reader");
        writer.setDaemon(true);
        reader.setDaemon(true);
        writer.start();
        reader.start();
    }

    /** Sets channel values (name, value, ...) and sends every subscription that carries one of them. */
    public void set(String... nameValues) {
        // Arguments come in name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < nameValues.length; i += 2) values.put(nameValues[i], nameValues[i + 1]);
        // The break sends each subscription at most once per call, even when several of the given
        // names fall within its channels.
        for (String name : subscriptions.keySet()) {
            for (int i = 0; i < nameValues.length; i += 2) {
                if (covers(subscriptions.get(name), nameValues[i])) {
                    send(name);
                    break;
                }
            }
        }
    }

    /** Sends one ELD record of the unit's log. */
    public void log(String record, String... attributes) {
        // Adds to the current session's queue, so a record logged before any attach throws a
        // NullPointerException on out.
        out.add("<log>" + element(record, attributes) + "</log>\n");
    }

    /** Ends the document and the stream, as a unit that stops cleanly. */
    public void hangUp() {
        // Closes the root element, then queues the end marker that makes the writer close the
        // stream.
        out.add("</data>\n");
        out.add("");
    }

    private void send(String name) {
        StringBuilder attributes = new StringBuilder();
        // Channel specs are split on commas. A spec may rename its channel as channel[name=alias],
        // and a spec ending in .* matches every key with that prefix.
        for (String spec : subscriptions.get(name).split(",\\s*")) {
            Matcher rename = Pattern.compile("(.*)\\[name=(.*)]").matcher(spec);
            String channel = rename.matches() ? rename.group(1) : spec;
            String as = rename.matches() ? rename.group(2) : spec;
            for (Map.Entry<String, String> v : values.entrySet()) {
                // A wildcard match keeps the value's own key as the attribute name, and an exact
                // match uses the alias. For example, gps.* with gps.hdop = 2 writes gps.hdop="2",
                // and speed.kmph[name=v] with 72.5 writes v="72.5".
                if (channel.endsWith(".*") ? v.getKey().startsWith(channel.substring(0, channel.length() - 1)) : v.getKey().equals(channel)) {
                    attributes.append(' ').append(channel.endsWith(".*") ? v.getKey() : as).append("=\"").append(v.getValue()).append('"');
                }
            }
        }
        // A subscription with no matching values sends nothing, so subscriptions on channels that
        // were never set stay quiet.
        if (attributes.length() > 0) out.add("<" + name + attributes + "/>\n");
    }

    private static boolean covers(String channels, String name) {
        for (String spec : channels.split(",\\s*")) {
            // Strips the [name=...] rename before comparing, so a renamed channel is still matched
            // by its own name.
            String channel = spec.replaceAll("\\[.*]", "");
            if (channel.equals(name) || channel.endsWith(".*") && name.startsWith(channel.substring(0, channel.length() - 1))) return true;
        }
        return false;
    }

    private static String element(String name, String... attributes) {
        StringBuilder s = new StringBuilder("<").append(name);
        // Attributes come in name and value pairs and are written in that order.
        for (int i = 0; i < attributes.length; i += 2) s.append(' ').append(attributes[i]).append("=\"").append(attributes[i + 1]).append('"');
        return s.append("/>").toString();
    }
}
