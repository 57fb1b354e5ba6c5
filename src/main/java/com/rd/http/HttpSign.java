package com.rd.http;

/**
 * Signs the "nbtime" header of a request: the token sent as "nbtoken".
 */
public class HttpSign {

    public static String getSign(String time) {
        return MD5.getMD5(time);
    }
}
