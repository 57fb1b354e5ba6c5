/*
 * Builds a web page share request for the WeChat or Weibo SDK and sends it to the installed app.
 * Each method creates the SDK API, registers the key from resources, checks that the target app is
 * installed and only then sends. When the app is missing it shows an install prompt toast and
 * sends nothing. Neither method returns or reports the share's outcome.
 */
package com.pelrotia.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.pelrotia.common.R;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Shares a web page to WeChat (scene 0 a friend, 1 the moments) or a text to Weibo. */
public class ShareUtils {

    /**
     * thumb may be null, in which case the message carries no thumbnail.
     */
    public void shareWebPage(Activity activity, int scene, Bitmap thumb, String url, String title, String description) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wx_app_id));
        // Registration with the app id comes before the install check and the send.
        api.registerApp(activity.getString(R.string.wx_app_id));
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.install_wechat_prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        if (thumb != null) message.setThumbImage(thumb);
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // The current time in milliseconds tags this request as its transaction.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;
        // Only scene 0 goes to a chat session; 1 and any other value go to the timeline.
        request.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(request);
    }

    /**
     * content becomes the page description, and the app name becomes its title.
     */
    public void shareWeibo(Activity activity, String content, Bitmap thumb) {
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, activity.getString(R.string.weibo_app_key));
        api.registerApp();
        if (!api.isWeiboAppInstalled()) {
            Toast.makeText(activity, R.string.install_weibo_prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        WebpageObject page = new WebpageObject();
        // A fresh GUID per share identifies the page object.
        page.identify = Utility.generateGUID();
        page.title = activity.getString(R.string.app_name);
        page.description = content;
        if (thumb != null) page.setThumbImage(thumb);
        WeiboMessage message = new WeiboMessage();
        message.mediaObject = page;
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;
        // The Weibo send is given the activity.
        api.sendRequest(activity, request);
    }
}
