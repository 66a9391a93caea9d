/*
 * readFile copies the stream into memory in 8 KB chunks and decodes all the bytes at once as
 * UTF-8; getStringFromFile trims that result. try-with-resources closes the stream, also when a
 * read fails.
 */
package com.norlebex.drive.lib.helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads whole text files (UTF-8).
 */
public final class FileHelper {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private FileHelper() {
    }

    public static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            // Decoding once at the end keeps multi-byte characters that straddle two chunks
            // intact. Malformed bytes become replacement characters instead of raising an
            // exception.
            return new String(out.toByteArray(), UTF_8);
        }
    }

    /**
     * The file's text without leading or trailing white space (a provisioning file usually ends
     * with a line break).
     */
    public static String getStringFromFile(File file) throws IOException {
        return readFile(file).trim();
    }
}
