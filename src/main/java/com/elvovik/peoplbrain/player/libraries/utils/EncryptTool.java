/*
 * Produces the SHA-1 digest of a string as 40 lowercase hex characters: SHA1 turns the text into
 * ISO-8859-1 bytes and hashes them with MessageDigest, and toHex writes each of the 20 digest
 * bytes as two hex digits.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptTool {

    public static String SHA1(String decript) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(decript.getBytes("iso-8859-1"), 0, decript.length());
        byte[] sha1hash = digest.digest();
        return toHex(sha1hash);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        // The byte is widened to int before >>> and then masked, so a negative byte still gives
        // the right nibbles: 0xA5 (-91) gives 10 then 5, written as "a5".
        for (byte b : bytes) {
            // High nibble first, then low nibble, as lowercase hex digits.
            int value = (b >>> 4) & 0x0F;
            int halfByte = 0;
            char c;
            do {
                if ((0 <= value) && (value <= 9)) {
                    c = (char) (value + '0');
                } else {
                    c = (char) (value - 10 + 'a');
                }
                buffer.append(c);
                value = b & 0x0F;
                halfByte = halfByte + 1;
            }
            while (halfByte <= 1);
        }
        return buffer.toString();
    }
}
