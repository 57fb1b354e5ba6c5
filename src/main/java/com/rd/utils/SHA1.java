/*
 * Hashes the UTF-8 bytes of the string with SHA-1 and prints each of the 20 digest bytes as two
 * hex digits.
 */
package com.rd.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a string as 40 lower-case hex characters; the uploaders sign their requests with it.
 */
public class SHA1 {

    public static String SHA1(String decript) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] messageDigest = digest.digest(decript.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Masking turns a negative byte such as -1 into 255, printed as "ff".
                hexString.append(String.format("%02x", b & 0xFF));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 or UTF-8 is unavailable. Callers then get an empty string, not
        // null.
        return "";
    }
}
