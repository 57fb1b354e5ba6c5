/* Stand-in for the old WeChat SDK API (not served): sharing needs the WeChat app on the device, which is never installed here. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req request);
}
