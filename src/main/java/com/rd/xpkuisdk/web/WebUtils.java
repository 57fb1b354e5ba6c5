package com.rd.xpkuisdk.web;

/**
 * The addresses of the kit's web pages: the singers of the web music and the themes to download.
 */
public class WebUtils {
    private static final String ROOT = "http://api.example/openapi/video/";

    public static String singerlist() {
        return ROOT + "singerlist";
    }

    public static String themelist(String midstr) {
        return ROOT + "themelist?midstr=" + midstr;
    }
}
