/*
 * Static constants resolved when the class first loads. A host in addp.address that cannot be
 * resolved throws at that point, as an IllegalArgumentException wrapped in the
 * class-initialisation error.
 */
package com.pelviza.addp.utils;

import com.pelviza.addp.MagicCookie;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

/**
 * ADDP constants: the searches go to the ADDP multicast group and port with the "DIGI" cookie.
 * The system properties {@code addp.address} and {@code addp.port} point the discovery elsewhere (loopback in runs and tests).
 */
public class Globals {

    /** Seconds of silence that end a search. */
    public static final int QUERY_TIMEOUT = 3;

    /**
     * An immutable single-element list; adding to it throws.
     */
    public static final List<MagicCookie> COOKIES = Collections.singletonList(MagicCookie.parse("DIGI"));

    public static final InetAddress BROADCAST_IP = address(System.getProperty("addp.address", "224.0.5.128"));

    /**
     * Integer.getInteger falls back to the default when the property is missing or not a number.
     */
    public static final int BROADCAST_PORT = Integer.getInteger("addp.port", 2362);

    private static InetAddress address(String host) {
        try {
            return InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            // Unchecked, so the static field initialiser needs no try block.
            throw new IllegalArgumentException(host, e);
        }
    }
}
