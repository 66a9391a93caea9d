/*
 * Both read methods drop illegal bytes before returning. The array variant moves the kept bytes to
 * the front of the requested range and reads again when a whole chunk was dropped, so it does not
 * return 0 for a nonzero request.
 */
package com.norlebex.drive.telematicservice.ibright;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The unit's XML stream as the SAX parser reads it: the bytes pass through, except control bytes that XML does not
 * allow (all below 0x20 but tab, line feed and carriage return), which would end the parse.
 */
public class InputStreamWrapper extends FilterInputStream {

    public InputStreamWrapper(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b;
        do {
            b = super.read();
        } while (b >= 0 && isIllegal(b));
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count;
        do {
            count = super.read(buffer, offset, length);
            // End of stream (-1) or a zero-length request passes straight through.
            if (count <= 0) return count;
            int kept = offset;
            for (int i = offset; i < offset + count; i++) {
                // & 0xFF turns the signed byte into 0 to 255, so bytes 0x80 and above, such as
                // parts of UTF-8 characters, are never below 0x20 and are kept.
                if (!isIllegal(buffer[i] & 0xFF)) buffer[kept++] = buffer[i];
            }
            // Example: five bytes 'a', 0x01, 'b', 0x00, 'c' become 'a', 'b', 'c' at the start of
            // the range, and the count is 3.
            count = kept - offset;
        } while (count == 0);
        return count;
    }

    private static boolean isIllegal(int b) {
        return b < 0x20 && b != '\t' && b != '\n' && b != '\r';
    }
}
