/*
 * Sends a single web-page message to Weibo through the Weibo share SDK. The static mWeiboShareAPI
 * is the one piece of state the static methods share: initWeibo creates it from Constants.APP_KEY
 * and registers the app, and sendSingleMessage calls initWeibo first so the API exists before
 * sendRequest runs. The class implements the click and share-response callbacks but does not
 * extend Activity.
 */
package com.pelrotia.common.weiboapi;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class  WBShareActivity
                implements View.OnClickListener,IWeiboHandler.Response {
     public static final String KEY_SHARE_TYPE = "key_share_type";
     public static final int SHARE_CLIENT = 1;
     public static final int SHARE_ALL_IN_ONE = 2;

     private static final String TAG = "WBShareActivity";
     private static IWeiboShareAPI mWeiboShareAPI = null;

     private int     mShareType = SHARE_CLIENT;
     private Button mSharedBtn;

     private TextView mTitleView;

     private ImageView mImageView;
     private CheckBox  mTextCheckbox;
     private CheckBox  mImageCheckbox;
        
     /**
      * Replaces the shared API instance on every call, so the SDK object in use is the one created
      * with the most recent caller's activity.
      */
     public static void initWeibo(Activity context){
    	    // 创建微博 SDK 接口实例
    	    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, Constants.APP_KEY);   
    	    // 注册第三方应用到微博   
    	    mWeiboShareAPI.registerApp();   
    }

     @Override
     public void onResponse(BaseResponse baseResp) {
         switch (baseResp.errCode) {
             default:
                 break;
         }
     }


     @Override
     public void onClick(View v) {
     }

     /**
      * 第三方分享消息
      */
     public static void sendSingleMessage(Activity activity) {

    	 // Must run before mWeiboShareAPI is used below; on a first send the static field is still
    	 // null, and sendRequest would throw NullPointerException without it.
    	 initWeibo(activity);
         // 初始化微博的分享消息
         WeiboMessage weiboMessage = new WeiboMessage();
             // The message carries only this web page object; no text or image object is set on
             // it.
             weiboMessage.mediaObject = getWebpageObj();
 
         // 初始化从第三方到微博的消息请求
         SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
         // 用transaction唯一标识一个请求
         request.transaction = String.valueOf(System.currentTimeMillis());
         request.message = weiboMessage;

         // 发送请求消息到微博，唤起微博分享界面
             mWeiboShareAPI.sendRequest(activity,request);
     }
     /**
      * Builds a new web page object per call; identify comes from a fresh GUID, while the title,
      * description and default text are fixed strings.
      */
     private static WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "测试";
        mediaObject.description = "测试description";
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }
}
