/* Stand-in for the old WeChat SDK API (not served): sharing needs the WeChat app on the device, which is never installed here. */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
