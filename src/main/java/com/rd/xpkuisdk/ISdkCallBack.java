package com.rd.xpkuisdk;

/**
 * Hands the app the path of the video the kit exported or recorded.
 */
public interface ISdkCallBack {
    void getVideoPath(String path);
}
