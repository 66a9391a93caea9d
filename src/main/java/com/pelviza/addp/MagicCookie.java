/*
 * Four-byte tag that ADDP messages carry. It is read from a string's UTF-8 bytes or from a buffer
 * at an offset, and shown again as UTF-8 text.
 */
package com.pelviza.addp;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class MagicCookie {
    private byte[] _cookie;

    private MagicCookie() {
        _cookie = new byte[4];
    }

    public byte[] getBytes() {
        return _cookie;
    }

    public void setBytes(byte[] buffer) { _cookie = buffer; }

    public static MagicCookie parse(String cookie) {
        try {
            // Only the first four UTF-8 bytes are used; a string that encodes to fewer than four
            // bytes throws IndexOutOfBoundsException.
            return parse(cookie.getBytes("UTF-8"),0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static MagicCookie parse(byte[] data, int offset) {
        // Needs four bytes left after the offset; for example, a 10-byte buffer passes at offset 6
        // and throws at offset 7.
        if((data.length - offset) < 4) {
            throw new IndexOutOfBoundsException(
                "Less than four bytes of data to extract as magic cookie");
        }

        MagicCookie cookie = new MagicCookie();
        cookie._cookie[0] = data[offset];
        cookie._cookie[1] = data[offset + 1];
        cookie._cookie[2] = data[offset + 2];
        cookie._cookie[3] = data[offset + 3];
        return cookie;
    }

    @Override
    public String toString() {
        String magicCookieString;
        try {
            magicCookieString = new String(this.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            magicCookieString = Arrays.toString(this.getBytes());
        }
        return magicCookieString;
    }
}
