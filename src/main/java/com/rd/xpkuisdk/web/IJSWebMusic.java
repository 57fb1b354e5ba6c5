package com.rd.xpkuisdk.web;

import android.webkit.JavascriptInterface;

/**
 * What the web music's list of singers calls: open a singer's page.
 */
public interface IJSWebMusic {
    @JavascriptInterface
    void PersonalMusic(String url);
}
