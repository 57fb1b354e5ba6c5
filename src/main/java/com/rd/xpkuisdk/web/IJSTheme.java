/*
 * Declares DownTheme so that an implementing object added to a WebView can be called from page
 * JavaScript.
 */
package com.rd.xpkuisdk.web;

import android.webkit.JavascriptInterface;

public interface IJSTheme {
    @JavascriptInterface
    void DownTheme(final String theme_id, final String price, final String diamond_price);
}
