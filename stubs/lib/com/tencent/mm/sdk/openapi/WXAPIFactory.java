/* Stand-in for the old WeChat SDK API (not served): sharing needs the WeChat app on the device, which is never installed here. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    /** An API with no WeChat app behind it: nothing registers or sends. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req request) {
                return false;
            }
        };
    }
}
