/*
 * Hashes text to its 32-character lower-case hex MD5.
 */
package com.pelrotia.common.utils;

import java.security.MessageDigest;

public class MD5 {

    /** The lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // b & 0xff passes each byte as 0 to 255, so every byte gives exactly two digits, e.g.
            // 10 becomes 0a.
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
