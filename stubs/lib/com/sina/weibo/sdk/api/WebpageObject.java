/* Stand-in for the old Weibo share SDK API (not served): sharing needs the Weibo app on the device, which is never installed here. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify, title, description, defaultText, actionUrl;
    public Bitmap thumb;

    public void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }
}
