/* Stand-in for the old WeChat SDK API (not served): sharing needs the WeChat app on the device, which is never installed here. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public final WXWebpageObject mediaObject;
    public String title, description;
    public Bitmap thumb;

    public WXMediaMessage(WXWebpageObject object) {
        mediaObject = object;
    }

    public void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }
}
