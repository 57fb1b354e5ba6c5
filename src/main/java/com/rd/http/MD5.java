/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lower-case hex; HttpSign
 * builds its request token with it.
 */
package com.rd.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters; "" when MD5 is unavailable.
     */
    public static String getMD5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF turns the signed byte into 0–255, so byte -1 prints as "ff"
                // rather than "ffffffff".
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
