package com.elvovik.peoplbrain.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

/**
 * Utility class containing static functions for several algorithms such like
 * SHA-1 or Base64.
 * 
 * 
 */
public abstract class AlgoUtils {

    static final byte[] lineBreak = { 0x0D, 0x0A }; // CRLF

    private static final char[] base64Chars = buildAlphabet();

    private static char base64Char(final int i) {
        // The mask keeps the index in 0..63. It is needed because bytes are sign-extended.
        // Example: byte 0xFF is -1, -1 >> 2 is still -1, and -1 & 0x3F gives 63, the correct top
        // six bits.
        return base64Chars[i & 0x3F];
    }

    /**
     * Encode bytes in groups of 3, padding the remainder with '='.
     */
    private static int encodeTriplets(final byte[] chunk, int pos, int len,
            final char[] out, int opos) {
        // Each 3 input bytes (24 bits) become four 6-bit characters.
        while (len >= 3) {
            out[opos++] = base64Char(chunk[pos] >> 2);
            // >> binds tighter than &, and & tighter than |. The & 15 and & 3 strip sign-extension
            // bits from negative bytes before the parts are combined.
            out[opos++] = base64Char((chunk[pos] & 3) << 4 | chunk[pos + 1] >> 4 & 15);
            out[opos++] = base64Char((chunk[pos + 1] & 15) << 2 | chunk[pos + 2] >> 6 & 3);
            out[opos++] = base64Char(chunk[pos + 2] & 63);
            len -= 3;
            pos += 3;
        }

        // One leftover byte gives 2 characters plus "==", and two leftover bytes give 3 characters
        // plus "=".
        if (len == 1) {
            out[opos++] = base64Char(chunk[pos] >> 2);
            out[opos++] = base64Char((chunk[pos] & 3) << 4);
            out[opos++] = '=';
            out[opos++] = '=';
        }

        if (len == 2) {
            out[opos++] = base64Char(chunk[pos] >> 2);
            out[opos++] = base64Char((chunk[pos] & 3) << 4 | chunk[pos + 1] >> 4 & 15);
            out[opos++] = base64Char((chunk[pos + 1] & 15) << 2);
            out[opos++] = '=';
        }

        return opos;
    }

    private static String encodeChunk(final byte[] input, final int pos, final int len) {
        // The output size is rounded up to whole groups of 4. Example: 4 bytes give (4 + 2) / 3 *
        // 4 = 8 chars, and 0 bytes give an empty string.
        final char[] out = new char[(len + 2) / 3 * 4];

        final int opos = encodeTriplets(input, pos, len, out, 0);

        assert opos == out.length;

        return new String(out);
    }

    /**
     * The standard alphabet: A-Z, a-z, 0-9, '+' and '/'. No line breaks are ever inserted into the
     * output.
     */
    private static char[] buildAlphabet() {
        final char[] chars = new char[64];

        int offset = 0;
        for (int i = 0; i < 26; ++i) {
            chars[i + offset] = (char) ('A' + i);
        }

        offset = 26;
        for (int i = 0; i < 26; ++i) {
            chars[i + offset] = (char) ('a' + i);
        }

        offset = 52;
        for (int i = 0; i < 10; ++i) {
            chars[i + offset] = (char) ('0' + i);
        }

        chars[62] = '+';
        chars[63] = '/';

        return chars;
    }

    /**
     * Converts a byte array into a base64 string.
     */
    public static String encodeBase64(final byte[] input) {
        // input must not be null.
        return encodeChunk(input, 0, input.length);
    }

    /**
     * Runs the SHA-1 algorithm on an array of bytes.
     * 
     * @param input
     * @return Byte array of the digest.
     * @throws NoSuchAlgorithmException
     */
    public static byte[] sha1(final byte[] input) throws NoSuchAlgorithmException {
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.reset();
        messageDigest.update(input);
        return messageDigest.digest();
    }

    /**
     * Runs the SHA-1 algorithm on an array of bytes and converts the digest to
     * a String
     * 
     * @param input
     * @return Lowercase hexadecimal string of the digest.
     * @throws NoSuchAlgorithmException
     */
    public static String sha1ToString(final byte[] input) throws NoSuchAlgorithmException {
        final byte[] result = sha1(input);

        final Formatter formatter = new Formatter();
        for (final byte value : result) {
            // %02x on a Byte prints negative values as unsigned, so -1 becomes "ff". The 20-byte
            // digest gives 40 hex characters.
            formatter.format("%02x", value);
        }
        final String resultString = formatter.toString();
        formatter.close();
        return resultString;
    }
}
