/*
 * Holds a six-byte hardware address, built from raw bytes or from colon-separated hex text, and
 * printed back in colon form through Convert.toHex.
 */
package com.pelviza.addp;

import com.pelviza.addp.utils.Convert;

public class MacAddress {
    private final byte[] _mac;

    public MacAddress(byte[] address) {
        _mac = address;
        // A wrong length only prints a message; the array is kept as given.
        if (_mac.length != 6) {
            System.out.print("bad mac!");
        }
    }

    public MacAddress(String mac) {
        String[] temp = mac.split(":");
        if( temp.length != 6 ) {
            System.out.print("bad mac!");
        }
        _mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            // Each part is parsed as hex and narrowed to a byte, so "FF" gives 255, which is
            // stored as byte -1.
            _mac[i] = (byte) Integer.parseInt(temp[i], 16);
        }
    }

    public byte[] getBytes() {
        return _mac;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            builder.append(Convert.toHex(_mac[i])).append(':');
        }
        builder.append(Convert.toHex(_mac[5]));
        return builder.toString();
    }
}
