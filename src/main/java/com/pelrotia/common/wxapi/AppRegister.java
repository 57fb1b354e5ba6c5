/*
 * Broadcast receiver that, on any broadcast it gets, creates a WeChat API for the context and
 * registers the app id with it; the intent is never read.
 */
package com.pelrotia.common.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	public void onReceive(Context context, Intent intent) {
		
		//将该app注册到微信 
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null); 
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		
	}
}
