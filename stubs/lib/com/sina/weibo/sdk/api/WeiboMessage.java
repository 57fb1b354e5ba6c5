/* Stand-in for the old Weibo share SDK API (not served): sharing needs the Weibo app on the device, which is never installed here. */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public WebpageObject mediaObject;
}
