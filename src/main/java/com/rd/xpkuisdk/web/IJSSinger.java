package com.rd.xpkuisdk.web;

import android.webkit.JavascriptInterface;

/**
 * What a singer's page of the web music calls: download a song, use a downloaded one.
 */
public interface IJSSinger {
    @JavascriptInterface
    void DetailsInfo(String json);

    @JavascriptInterface
    void DowningMusic(String url, String id, long size, String name, String singer);

    @JavascriptInterface
    void FansListJump(String url);

    @JavascriptInterface
    void SelectedMusic(String localPath, String id);
}
