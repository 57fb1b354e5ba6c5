/* Stand-in for the old WeChat SDK API (not served): sharing needs the WeChat app on the device, which is never installed here. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
