/*
 * toHex masks to 0 to 255 first, so byte -1 formats as FF rather than as a negative value.
 */
package com.pelviza.addp.utils;

/**
 * Byte conversions of the ADDP messages.
 */
public class Convert {

    /** Two zero-padded upper-case hex digits. */
    public static String toHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }
}
