/*
 * Static string utilities: joining arrays or collections with a separator, hex encoding of bytes
 * and SHA-1 digests, null-tolerant comparison and emptiness checks, case-insensitive substring
 * searches, numeric-entity XML escaping, reading an OkHttp request body as text, and turning PEM
 * text into a PublicKey. The join overloads can also filter and map items. Every method is
 * stateless. Failures in hashing, key parsing and body reading are logged and return null rather
 * than thrown.
 */
package com.norlebex.drive.lib.helpers;

import android.util.Log;

import com.auth0.jwt.internal.org.bouncycastle.util.io.pem.PemReader;
import com.auth0.jwt.pem.X509CertUtils;
import com.norlebex.drive.lib.lambda.Func1;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.StringCharacterIterator;
import java.util.Collection;

import okhttp3.Request;

import okio.Buffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StringHelper {

    private StringHelper () {}

    private static final Logger log = LoggerFactory.getLogger(StringHelper.class);

    /**
     * A null array gives ""; null elements are appended as the text "null" by StringBuilder.
     * Example: join(",", "a", "b", "c") gives "a,b,c".
     */
    public static String join(String separator, String... tags) {
        if (tags == null) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tags.length; i++) {
            builder.append(tags[i]);
            if (i < tags.length - 1)
                builder.append(separator);
        }
        return builder.toString();
    }

    /**
     * The separator goes before every kept tag except the first, so rejected tags leave no empty
     * slots: join(",", t -> !t.isEmpty(), "a", "", "b") gives "a,b". filter must not be null.
     */
    public static String join(String separator, Func1<String, Boolean> filter, String... tags) {
        if (tags == null) return "";
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < tags.length; i++) {
            String tag = tags[i];
            if (filter.apply(tag)) {
                if (!first)
                    builder.append(separator);
                builder.append(tag);
                first = false;
            }
        }
        return builder.toString();
    }

    /**
     * Unlike the array form, null elements become empty strings, so ["a", null, "b"] gives "a,,b".
     */
    public static String join(String separator, Collection<String> tags) {
        if (tags == null) return "";
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (String tag : tags) {
            if (i > 0)
                builder.append(separator);
            if (tag == null)
                tag = "";
            builder.append(tag);
            i++;
        }
        return builder.toString();
    }

    public static <T> String join(String separator, Collection<T> things, Func1<T,String> map) {
        return join(separator, things, map, null);
    }

    /**
     * i counts kept items only, so separators fall between kept ones, and a null filter keeps
     * everything. A null mapped value is dropped but still takes its slot: things [1, 2] with 1
     * mapped to null give ",2".
     */
    public static <T> String join(String separator, Collection<T> things, Func1<T,String> map, Func1<T,Boolean> filter) {
        if (things == null) return "";
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (T thing :  things) {
            if (filter == null || filter.apply(thing)) {
                if (i > 0)
                    builder.append(separator);
                String mapped = map.apply(thing);
                if (mapped != null)
                    builder.append(mapped);
                i++;
            }
        }
        return builder.toString();
    }


    /**
     * Hashes the UTF-8 bytes of text and returns the 20-byte digest as 40 lowercase hex
     * characters; either checked exception gives null.
     */
    public static String SHA1(String text) {
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-1");
            byte[] sha1hash;
            md.reset();
            sha1hash = md.digest(text.getBytes("UTF-8"));

            StringBuilder b = new StringBuilder();
            for (byte item: sha1hash) {
                // %02x keeps leading zeros, so byte 10 becomes "0a", and a negative byte gives its
                // two's-complement form, so -1 becomes "ff".
                b.append(String.format("%02x", item));
            }

            Log.v("http", "Digest: " + b.toString().toLowerCase());
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e("http", "SHA1: NoSuchAlgorithmException", e);
            return null;
        } catch (UnsupportedEncodingException e) {
            Log.e("http", "SHA1: UnsupportedEncodingException", e);
            return null;
        }
    }

    /**
     * Uses the same hex encoding as SHA1 for any byte array; an empty array gives "", and bytes
     * must not be null.
     */
    public static String toHexString(byte [] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte item: bytes) {
            b.append(String.format("%02x", item));
        }

        Log.v("http", "Digest: " + b.toString().toLowerCase());
        return b.toString();
    }

    /**
     * Two nulls count as equal; a null and a non-null never do.
     */
    public static boolean equals(String s1, String s2) {
        return (s1 == null && s2 == null) || (s1 != null && s2 != null && s1.equals(s2));
    }

    /**
     * Surrounding whitespace is ignored, and the literal text "null" also counts as empty: "  null
     * " gives true.
     */
    public static boolean isNullOrEmpty(String input) {
        if (input == null) return true;
        input = input.trim();
        return input.length() == 0 || "null".equals(input);
    }

    /**
     * First tries the text as an X.509 certificate and returns its key. If that parse yields null,
     * it reads the first PEM object as an X.509 public key encoding and builds an RSA key with the
     * "BC" provider. Any failure there, including a non-RSA key or text with no PEM block, is
     * logged and gives null.
     */
    public static PublicKey pemToDerPublicKey(String pem) {
        X509Certificate cer = X509CertUtils.parse(pem);
        if (cer != null)
            return cer.getPublicKey();

        try {
            PemReader reader = new PemReader(new StringReader(pem));
            byte[] content = reader.readPemObject().getContent();

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(content);
            KeyFactory kf = KeyFactory.getInstance("RSA", "BC");
            return kf.generatePublic(keySpec);
        } catch (Exception e) {
            Log.e("cert", "failed to create public key", e);
            return null;
        }
    }

    /**
     * Either argument being null gives false; both sides are lowercased with the default locale
     * before the check.
     */
    public static boolean containsCaseInsensitive(String text, String containsText) {
        if (text == null || containsText == null) return false;
        return text.toLowerCase().contains(containsText.toLowerCase());
    }

    /**
     * Returns true as soon as one entry is found in text. Null entries are skipped through the
     * two-string form, and containsStrings must not be null.
     */
    public static boolean containsCaseInsensitive(String text, Collection<String> containsStrings) {
        for (String containsString : containsStrings) {
            if (containsCaseInsensitive(text, containsString))
                return true;
        }
        return false;
    }

    /**
     * Returns the first matching entry in iteration order, in its own casing; gives null when none
     * matches.
     */
    public static String getMatchedContainsCaseInsensitive(String text, Collection<String> containsStrings) {
        for (String containsString : containsStrings) {
            if (containsCaseInsensitive(text, containsString))
                return containsString;
        }
        return null;
    }

    /**
     * Counts matching character pairs rather than distinct characters, so repeats multiply: text
     * "aa" with search "ab" gives 2, and "aa" with "aa" gives 4.
     */
    public static int intersectionCount(char[] text, char[] search) {
        int count = 0;
        for (char t : text) {
            for (char s : search) {
                if (t == s)
                    count++;
            }
        }
        return count;
    }

    /**
     * The body is written into a buffer and read back as UTF-8. A request without a body or an
     * IOException gives null.
     */
    public static String bodyToString(final Request request){
        try {
            final Request copy = request.newBuilder().build();
            if (copy.body() == null) return null;
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            log.error("Failed to parse the body into String", e);
            return null;
        }
    }

    /**
     * Besides &lt; &gt; &amp; &quot;, a tab and most ASCII punctuation become numeric entities.
     * Letters, digits, spaces and all other characters pass through unchanged. Example: "a-b"
     * becomes "a&#045;b".
     */
    public static String escapeXml(String string) {
        if (string == null) return null;
        StringBuilder escapedString = new StringBuilder();

        StringCharacterIterator stringIterator = new StringCharacterIterator(string);
        // The iterator starts at index 0 and yields DONE at the end, so an empty string returns ""
        // at once.
        char character = stringIterator.current();
        while (character != StringCharacterIterator.DONE) {
            // The tests run per char, so non-ASCII characters, including surrogate halves, reach
            // the final else and are copied unchanged.
            if (character == '<') {
                escapedString.append("&lt;");
            } else if (character == '>') {
                escapedString.append("&gt;");
            } else if (character == '&') {
                escapedString.append("&amp;");
            } else if (character == '\"') {
                escapedString.append("&quot;");
            } else if (character == '\t') {
                addCharEntity(9, escapedString);
            } else if (character == '!') {
                addCharEntity(33, escapedString);
            } else if (character == '#') {
                addCharEntity(35, escapedString);
            } else if (character == '$') {
                addCharEntity(36, escapedString);
            } else if (character == '%') {
                addCharEntity(37, escapedString);
            } else if (character == '\'') {
                addCharEntity(39, escapedString);
            } else if (character == '(') {
                addCharEntity(40, escapedString);
            } else if (character == ')') {
                addCharEntity(41, escapedString);
            } else if (character == '*') {
                addCharEntity(42, escapedString);
            } else if (character == '+') {
                addCharEntity(43, escapedString);
            } else if (character == ',') {
                addCharEntity(44, escapedString);
            } else if (character == '-') {
                addCharEntity(45, escapedString);
            } else if (character == '.') {
                addCharEntity(46, escapedString);
            } else if (character == '/') {
                addCharEntity(47, escapedString);
            } else if (character == ':') {
                addCharEntity(58, escapedString);
            } else if (character == ';') {
                addCharEntity(59, escapedString);
            } else if (character == '=') {
                addCharEntity(61, escapedString);
            } else if (character == '?') {
                addCharEntity(63, escapedString);
            } else if (character == '@') {
                addCharEntity(64, escapedString);
            } else if (character == '[') {
                addCharEntity(91, escapedString);
            } else if (character == '\\') {
                addCharEntity(92, escapedString);
            } else if (character == ']') {
                addCharEntity(93, escapedString);
            } else if (character == '^') {
                addCharEntity(94, escapedString);
            } else if (character == '_') {
                addCharEntity(95, escapedString);
            } else if (character == '`') {
                addCharEntity(96, escapedString);
            } else if (character == '{') {
                addCharEntity(123, escapedString);
            } else if (character == '|') {
                addCharEntity(124, escapedString);
            } else if (character == '}') {
                addCharEntity(125, escapedString);
            } else if (character == '~') {
                addCharEntity(126, escapedString);
            } else {
                escapedString.append(character);
            }

            character = stringIterator.next();
        }

        return escapedString.toString();
    }

    /**
     * Pads the code to three digits: 9 gives "&#009;", 33 gives "&#033;", 123 gives "&#123;".
     */
    private static void addCharEntity(Integer code, StringBuilder builder) {
        // Callers pass only codes 9 to 126, so at most two zeros are ever added.
        String padding = "";
        if (code <= 9) {
            padding = "00";
        } else if (code <= 99) {
            padding = "0";
        }
        String number = padding + code.toString();

        builder.append("&#");
        builder.append(number);
        builder.append(";");
    }
}
