/*
 * Verifies app credentials and hands back one cached uploader, starts uploads through a subclass's
 * uploadFile, and sends signed video queries to a remote service. initWithAPPKey must run first:
 * it fills the static key, secret, package name and context that getUploader and the short query
 * overloads read. It then blocks until either a signed request to a signature endpoint or RdAuth
 * reports a result. During an upload, subclasses report through invokeUploadProgress and
 * invokeUploadPost, which queue messages to refreshTimeHandler on the main looper. That handler
 * runs a two-minute watchdog timer, calls the listener, and broadcasts an Intent whose action
 * comes from setUploadAction.
 */
package com.rd.upload;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.rd.aliossuploader.JSONObjectEx;
import com.rd.auth.RdAuth;
import com.rd.http.AsyncHttpResponseHandler;
import com.rd.model.VideoPlatform;
import com.rd.net.RdHttpClient;
import com.rd.utils.FileLog;
import com.rd.utils.SHA1;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Subclasses supply uploadFile and onUploadTimeout; state moves to the listener and to broadcasts
 * only through the invoke* methods below.
 */
public abstract class RdOSSService {
    protected Context m_context;
    protected String m_strProduct;
    protected long m_lVideoLocalId;
    /**
     * startUpload replaces this map with the caller's map, which must hold "videoLocalId" as a
     * decimal long and may hold "title" and "descripation".
     */
    protected HashMap<String,String> m_RdUploadInfo = new HashMap<>();
    private static String m_appkey;
    private static String m_appsecret;
    private static String m_packname;
    private static Context mContext;


    /**
     * These are handler message codes. Codes below MESSAGE_WHAT_UPLOAD_TIMEOUT (READY and
     * UPLOADING) are the only ones that create and restart the watchdog timer in handleMessage.
     */
    final static public int MESSAGE_WHAT_READEY             = 0;
    final static public int MESSAGE_WHAT_UPLOADING          = 1;
    final static public int MESSAGE_WHAT_UPLOAD_TIMEOUT     = 2;            //视频上传超时
    final static public int MESSAGE_WHAT_UPLOAD_INTERNET    = 3;
    final static public int MESSAGE_WHAT_UPLOAD_FAILED      = 4;
    final static public int MESSAGE_WHAT_UPLOAD_AND_AUDIT = 5;


    /**
     * Static, so the action applies to broadcasts from every instance.
     */
    private static String g_strUploadAction = "uploading";
    /**
     * Signature check state: 0 pending, 200 verified, -1 failed. It is volatile so the thread
     * spinning in initWithAPPKey sees the write made on the request thread.
     */
    private static volatile int FLAG = 0;
    private static final SecureRandom g_nonceRandom = new SecureRandom();

    /**
     * nextInt(Integer.MAX_VALUE) returns 0 to MAX_VALUE-1, so adding 1 gives 1 to
     * Integer.MAX_VALUE without overflow and never zero.
     */
    private static String newNonce() {
        return String.valueOf(g_nonceRandom.nextInt(Integer.MAX_VALUE) + 1);
    }
    /**
     * 开始上传Receiver广播Action
     * @param strAction
     */
    public static void setUploadAction(String strAction){
        g_strUploadAction = strAction;
    }

    /**
     * 是否上传中
     */
    private boolean m_bUploading;
    /**
     * 是否上传取消
     */
    protected boolean m_bUploadCancel;
    /**
     * 开始上传时间
     */
    private long m_lUploadBeginTime;
    /**
     * Readable file size from getFileSize, copied into the UPLOADING message map and from there
     * into the broadcast.
     */
    protected String m_strSizeInfo;
    protected boolean m_bEnableFileLog = false;


    /**
     * The context kept here is the one refreshTimeHandler uses to send broadcasts.
     */
    protected RdOSSService(Context context) {
        m_context = context;
        // 应用是否为可调试版本
        m_sbDebuggable = (context.getApplicationInfo().flags & 2) == 2;
    }

    /**
     * Blocks the calling thread until verification settles, then returns the cached uploader or
     * null. Failures reach resHandler only through onFailure; its onSuccess is never called.
     */
    public static RdOSSService initWithAPPKey(Context context,String appkey,String appsecret,AsyncHttpResponseHandler resHandler){
        final AsyncHttpResponseHandler TempresHandler=resHandler;
        mContext=context;
        m_appkey=appkey;
        m_packname=mContext.getPackageName();
        // Secrets of up to 32 characters go through the signed signature request; longer ones go
        // through RdAuth.
        if(appsecret.length()<=32){
            m_appsecret=appsecret;
            FLAG=0;
            // The request runs on its own thread, so this callback runs there too and ends the
            // wait by writing FLAG.
            getSignature(m_packname,new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(String content) {
                    try{
                        JSONObjectEx jret = new JSONObjectEx(content);
                        Log.d("getSignature: ", jret.toString());
                        // A JSON "code" of 200 counts as verified. Any other code, or unparsable
                        // content, reports failure with the response text.
                        if(200 == jret.getInt("code")){
                            FLAG=200;
                        }else{
                            FLAG=-1;
                            TempresHandler.onFailure(null,jret.toString());
                        }
                    }catch (JSONException e){
                        FLAG=-1;
                        TempresHandler.onFailure(e.getCause(),content);
                    }
                }
            });
            // Spins until the callback moves FLAG off 0.
            while(FLAG==0)
            {Log.d("getSignature:","getSignature thread is waiting");}
            if(FLAG==200){
                return getUploader();
            }else
                return null;
        }else{
            // In this branch the length is over 32, so the stored secret keeps only the first 32
            // characters, while RdAuth.init receives the full string.
            m_appsecret=appsecret.length()<32?appsecret:appsecret.substring(0,32);
            RdAuth.init(mContext, m_appkey, appsecret);
            // Spins until RdAuth reports it has finished initialising, then RdAuth.enableYunYun
            // decides between uploader and failure.
            while(!RdAuth.inited())
            {Log.d("init:","init thread is waiting");}
            if(RdAuth.enableYunYun())
            {
                Log.d("init:","init thread is suc");
                return getUploader();
            }else{
                Log.d("init:","init thread is fai");
                TempresHandler.onFailure(null,"没有权限!");
                return null;
            }
        }
    }

    /**
     * Lazily builds one AliOssUploader keyed by the ALIOSS ordinal. Later calls return that same
     * instance, so keys passed to a later initWithAPPKey do not reach it.
     */
    private static RdOSSService getUploader(){
        VideoPlatform platform=VideoPlatform.ALIOSS;
        RdOSSService uploader = null;
        if (g_saUploader.indexOfKey(platform.ordinal()) >= 0) {
            uploader = g_saUploader.get(platform.ordinal());
        } else {
            uploader = new AliOssUploader(mContext, m_appkey, m_appsecret);
            if (uploader != null) {
                g_saUploader.put(platform.ordinal(), uploader);
            }
        }
        return uploader;
    }

    /**
     * Static cache shared by every caller of getUploader.
     */
    private static SparseArray<RdOSSService> g_saUploader = new SparseArray<RdOSSService>();

    /****
     *  根据文件路径获取文件大小
     * @param strFilePath: 计算文件大小的文件所在路径
     */
    public static String getFileSize(String strFilePath) {
        // A null path yields an empty string instead of a size.
        if (strFilePath == null) {
            return "";
        }

        long fileSize = 0;
        try {
            File f = new File(strFilePath);
            // File.length is 0 for a missing file, so a bad path reports "0K".
            fileSize = f.length();
            // Integer division truncates to whole kilobytes before the unit is chosen.
            fileSize = fileSize/1024;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The test is strictly greater, so exactly 1024 KB prints as "1024K". For 2,621,440 bytes:
        // 2560 KB, 2560/1024 = 2, 512*100/1024 = 50, giving "2.50M".
        if (fileSize > 1024){
            return String.format(Locale.US, "%d.%02d", fileSize/1024, fileSize%1024*100/1024) +"M";
        }else {
            return fileSize + "K";
        }
    }

    /**
     * 设置是否上传中
     * @param bUploading
     */
    protected void setUploading(boolean bUploading) {
        m_bUploading = bUploading;
        if (m_listener != null){
        	m_listener.onSetUploading(m_bUploading);
        }
    }
    /**
     * 是否上传中
     */
    public boolean isUploading() {
        return m_bUploading;
    }

    /**
     * 视频上传器接口
     */
    public interface VideoUploaderListener {

        /**
         * 启动视频上传时触发
         * @param videoLocalId
         */
        public void onReadyUploading(long videoLocalId);
        /**
         * 视频或者图片的上传进度改变时触发
         * @param uploadType
         * @param progress
         */
        public void onProgressChanged(String uploadType, int progress);

        /**
         * 视频上传成功，系统将上传成功的视频id返回
         * @param fileId
         */
        public void onUploadSuccess(String fileId);
        /**
         * 视频上传失败，返回本地视频id和失败信息
         */
        public void onUploadFailed(String localVideoId, String fileId);

        /**
         * 视频上传失败，抛出失败异常
         * @param strFaileMsg
         */
        public void onUploadFailed(String strFaileMsg);

        /*
         * 设置是否在上传
         */
        public void onSetUploading(boolean bUploading);

        /*
         * 视频上传慢
         */
        public void onUploadSlow(String sVideoLocalId);
    }
    protected VideoUploaderListener m_listener;


    /**
     * 描述: 设置上传侦听器
     */
    public void setUploaderListener(VideoUploaderListener listener){
        m_listener = listener;
    }

    /**
     * 开始上传任务
     *
     * @param strLocalPicPath: 图片本地路径
     * @param strLocalFilePath: 视频本地路径
     * @param RdUploadInfo: 上传视频所需的参数
     * @param listener: 系统侦听器
     */
    public boolean startUpload(String strLocalPicPath, String strLocalFilePath, HashMap<String,String> RdUploadInfo, VideoUploaderListener listener) {
        // Does nothing while an upload is marked in progress. That flag clears 600 ms after
        // cleanUp, so a restart inside that window returns false.
        boolean bUpload = false;
        if (!isUploading()) {
            m_listener = listener;
            m_RdUploadInfo = RdUploadInfo;
            // Throws NumberFormatException if "videoLocalId" is missing or not a decimal number,
            // before any state below is touched.
            m_lVideoLocalId = Long.parseLong(m_RdUploadInfo.get("videoLocalId"), 10);
            //记录上传开始时间
            m_lUploadBeginTime = 0;
            // READY is queued before the size is computed; the READY case in handleMessage does
            // not read the map, so the order has no effect there.
            invokeUploadReady();
            m_strSizeInfo = getFileSize(strLocalFilePath);
            m_strProduct= java.lang.Integer.toString(1);

            // The map keys are read exactly as spelled, "descripation" included. The subclass
            // result is what this method returns.
            bUpload= uploadFile(strLocalPicPath, strLocalFilePath, m_RdUploadInfo.get("title"), m_RdUploadInfo.get("descripation"));

        }
        return bUpload;
    }

    /**
     * 开始上传任务
     *
     * @param strLocalPicPath: 图片本地路径
     * @param strLocalFilePath: 视频本地路径
     * @param listener: 系统侦听器
     */
    public boolean startUpload(String strLocalPicPath, String strLocalFilePath, String strTitle,
                               String strDescription, VideoUploaderListener listener){
        boolean bUpload = false;
        if (!isUploading()) {
            m_listener = listener;
            // This overload has no local id, so listener callbacks and slow-network reports carry
            // "0".
            m_lVideoLocalId = 0;
            m_lUploadBeginTime = 0;
            invokeUploadReady();
            m_strSizeInfo = getFileSize(strLocalFilePath);
            m_strProduct= java.lang.Integer.toString(1);
            bUpload = uploadFile(strLocalPicPath, strLocalFilePath, strTitle,strDescription);
        }
        return bUpload;
    }

    /**
     * 校验应用签名
     */
    private static void getSignature(String packname,final  AsyncHttpResponseHandler resHandler){
        final String VIDEO_STATUS = "http://api.videocloud.example/api/appverify/signature";
        final String strappkey=m_appkey;
        final String strsecret=m_appsecret;
        final String strpackname=packname;
        final AsyncHttpResponseHandler TempresHandler=resHandler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String timetamp=Long.toString(System.currentTimeMillis());
                final String Nonce=newNonce();
                ArrayList<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
                list.add(new BasicNameValuePair("Appkey",strappkey));
                list.add(new BasicNameValuePair("Nonce",Nonce));
                list.add(new BasicNameValuePair("Timestamp", timetamp));
                // The signature is SHA1 over the secret, nonce and millisecond timestamp joined in
                // that order. The secret itself is not sent, only the appkey, nonce, timestamp and
                // digest headers.
                String value=strsecret+Nonce+timetamp;
                String sig= SHA1.SHA1(value);
                list.add(new BasicNameValuePair("Signature", sig));
                RdHttpClient.setHeaders(list);
                String strRet = RdHttpClient.post(VIDEO_STATUS,
                        new BasicNameValuePair("os",String.valueOf(2)),
                        new BasicNameValuePair("packname",strpackname));
                TempresHandler.onSuccess(strRet);
            }
        }).start();
    }

    /**
     * Sends the same signed request as the overload above, but on the calling thread, and returns
     * the response string.
     */
    private static String getSignature(String packname){
        final String VIDEO_STATUS = "http://api.videocloud.example/api/appverify/signature";
        final String strappkey=m_appkey;
        final String strsecret=m_appsecret;
        final String strpackname=packname;
        final String timetamp=Long.toString(System.currentTimeMillis());
        final String Nonce=newNonce();
        ArrayList<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("Appkey",strappkey));
        list.add(new BasicNameValuePair("Nonce",Nonce));
        list.add(new BasicNameValuePair("Timestamp", timetamp));
        String value=strsecret+Nonce+timetamp;
        String sig= SHA1.SHA1(value);
        list.add(new BasicNameValuePair("Signature", sig));
        RdHttpClient.setHeaders(list);
        String strRet = RdHttpClient.post(VIDEO_STATUS,
                new BasicNameValuePair("os",String.valueOf(2)),
                new BasicNameValuePair("packname",strpackname));
        return strRet;
    }


    /********************************************************************************
     * The interface method to be invoked
     */

    /**
     * 查询视频状态
     */
    public void getVideoStatus(String fileid, final com.rd.http.AsyncHttpResponseHandler resHandler){
        // Uses the static key and secret stored by initWithAPPKey.
        getVideoStatus(m_appkey, m_appsecret, fileid, resHandler);
    }

    /**
     * 查询视频状态
     */
    public void getVideoStatus(String appkey,String secret,String fileid,final com.rd.http.AsyncHttpResponseHandler resHandler){
        final String VIDEO_STATUS = "http://api.videocloud.example/api/video/status";
        final String strappkey=appkey;
        final String strsecret=secret;
        final String strfileid=fileid;
        final com.rd.http.AsyncHttpResponseHandler TempresHandler=resHandler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String timetamp=Long.toString(System.currentTimeMillis());
                final String Nonce=newNonce();
                ArrayList<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
                list.add(new BasicNameValuePair("Appkey",strappkey));
                list.add(new BasicNameValuePair("Nonce",Nonce));
                list.add(new BasicNameValuePair("Timestamp", timetamp));
                String value=strsecret+Nonce+timetamp;
                String sig= SHA1.SHA1(value);
                list.add(new BasicNameValuePair("Signature", sig));
                RdHttpClient.setHeaders(list);
                String strRet = RdHttpClient.post(VIDEO_STATUS,
                        new BasicNameValuePair("fileid",strfileid));
                TempresHandler.onSuccess(strRet);
            }
        }).start();
    }

    /**
     * 查询视频播放地址信息
     */
    public void getVideoPlayUrl(String fileid, final com.rd.http.AsyncHttpResponseHandler resHandler){
        // Uses the static key and secret stored by initWithAPPKey.
        getVideoPlayUrl(m_appkey,m_appsecret,fileid,resHandler);
    }

    /**
     * 查询视频播放地址信息
     */
    public void getVideoPlayUrl(String appkey,String secret,String fileid, final com.rd.http.AsyncHttpResponseHandler resHandler){
        final String VIDEO_URL = "http://api.videocloud.example/api/video/geturl";
        final String strappkey=appkey;
        final String strsecret=secret;
        final String strfileid=fileid;
        final com.rd.http.AsyncHttpResponseHandler TempresHandler=resHandler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String timetamp=Long.toString(System.currentTimeMillis());
                final String Nonce=newNonce();
                ArrayList<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
                list.add(new BasicNameValuePair("Appkey",strappkey));
                list.add(new BasicNameValuePair("Nonce",Nonce));
                list.add(new BasicNameValuePair("Timestamp", timetamp));
                String value=strsecret+Nonce+timetamp;
                String sig=SHA1.SHA1(value);
                list.add(new BasicNameValuePair("Signature", sig));
                RdHttpClient.setHeaders(list);
                String strRet = RdHttpClient.post(VIDEO_URL,
                        new BasicNameValuePair("fileid",strfileid));
                TempresHandler.onSuccess(strRet);
            }
        }).start();
    }

    /**
     * 查询视频信息
     */
    public void getVideoInfomation(String fileid, final com.rd.http.AsyncHttpResponseHandler resHandler){
        // Uses the static key and secret stored by initWithAPPKey.
        getVideoInfomation(m_appkey,m_appsecret,fileid,resHandler);
    }

    /**
     * 查询视频信息
     */
    public void getVideoInfomation(String appkey,String secret,String fileid, final com.rd.http.AsyncHttpResponseHandler resHandler){
        final String VIDEO_INFO = "http://api.videocloud.example/api/video/getinfo";
        final String strappkey=appkey;
        final String strsecret=secret;
        final String strfileid=fileid;
        final com.rd.http.AsyncHttpResponseHandler TempresHandler=resHandler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String timetamp=Long.toString(System.currentTimeMillis());
                final String Nonce=newNonce();
                ArrayList<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
                list.add(new BasicNameValuePair("Appkey",strappkey));
                list.add(new BasicNameValuePair("Nonce",Nonce));
                list.add(new BasicNameValuePair("Timestamp", timetamp));
                String value=strsecret+Nonce+timetamp;
                String sig=SHA1.SHA1(value);
                list.add(new BasicNameValuePair("Signature", sig));
                RdHttpClient.setHeaders(list);
                String strRet = RdHttpClient.post(VIDEO_INFO,
                        new BasicNameValuePair("fileid",strfileid));
                TempresHandler.onSuccess(strRet);
            }
        }).start();
    }

    /**
     * 删除视频接口
     */
    public void deleteVideo(String fileid, final com.rd.http.AsyncHttpResponseHandler resHandler){
        // Uses the static key and secret stored by initWithAPPKey.
        deleteVideo(m_appkey,m_appsecret,fileid,resHandler);
    }

    /**
     * 删除视频接口
     */
    public void deleteVideo(String appkey,String secret,String fileid, final com.rd.http.AsyncHttpResponseHandler resHandler){
        final String VIDEO_DELETE = "http://api.videocloud.example/api/video/delete";
        final String strappkey=appkey;
        final String strsecret=secret;
        final String strfileid=fileid;
        final com.rd.http.AsyncHttpResponseHandler TempresHandler=resHandler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String timetamp=Long.toString(System.currentTimeMillis());
                final String Nonce=newNonce();
                ArrayList<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
                list.add(new BasicNameValuePair("Appkey",strappkey));
                list.add(new BasicNameValuePair("Nonce",Nonce));
                list.add(new BasicNameValuePair("Timestamp", timetamp));
                String value=strsecret+Nonce+timetamp;
                String sig=SHA1.SHA1(value);
                list.add(new BasicNameValuePair("Signature", sig));
                RdHttpClient.setHeaders(list);
                String strRet = RdHttpClient.post(VIDEO_DELETE,
                        new BasicNameValuePair("fileid",strfileid));
                TempresHandler.onSuccess(strRet);
            }
        }).start();
    }

    /********************************************************************************
     *  Protected methods & fields
     */

    /**
     * 上传文件
     */
    protected abstract boolean uploadFile(String strLocalPicPath, String strLocalFilePath,
                                          String strTitle, String strDesc);

    /**
     * 开始上传
     */
    protected void invokeUploadReady() {
        // The listener is called right away on the caller's thread. The queued READY message then
        // starts or restarts the watchdog on the main looper.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("size", m_strSizeInfo);
        if (m_listener != null) {
        	m_listener.onReadyUploading(m_lVideoLocalId);
        }
        Message msg = refreshTimeHandler.obtainMessage(MESSAGE_WHAT_READEY, map);
        refreshTimeHandler.sendMessage(msg);
    }

    /**
     * 上传结束
     */
    protected void invokeUploadPost(boolean bSuccess) {
        // Delegates to the two-argument overload with an empty string, which becomes the file id
        // on success or the message on failure.
        invokeUploadPost(bSuccess, "");
    }

    /**
     * 上传结束
     * @param bSuccess
     * @param strTemp
     */
    protected void invokeUploadPost(boolean bSuccess, String strTemp) {
        if(bSuccess){
            writeLog("videoUploader...-invokeUploadPost " + bSuccess + "..." + strTemp);
            // Drops any timeout or slow-network message still queued, so none is handled after the
            // success that follows.
            refreshTimeHandler.removeMessages(MESSAGE_WHAT_UPLOAD_TIMEOUT);
            refreshTimeHandler.removeMessages(MESSAGE_WHAT_UPLOAD_INTERNET);
            // strTemp is delivered to onUploadSuccess and the broadcast as the file id.
            Message msg = refreshTimeHandler.obtainMessage(MESSAGE_WHAT_UPLOAD_AND_AUDIT,strTemp);
            refreshTimeHandler.sendMessage(msg);

        }else{
            writeLog("VideoUploader.java_invokeUploadPost Failed strTemp："+strTemp);
            Message msg = refreshTimeHandler.obtainMessage(MESSAGE_WHAT_UPLOAD_FAILED,strTemp);
            refreshTimeHandler.sendMessage(msg);
            // Removes a READY still queued, so it cannot restart the watchdog after the failure is
            // handled.
            refreshTimeHandler.removeMessages(MESSAGE_WHAT_READEY);
        }
    }

    /**
     * Counts watchdog ticks since the last restart. Zero means the first tick of a run; 4 marks a
     * handled timeout so that a later FAILED message is ignored.
     */
    int countsize = 0;

    /**
     * 上传文件时更新进度
     *
     * @param nProgress
     */
    protected void invokeUploadProgress(boolean isUploadPic, int nProgress) {
        try {
            if (m_listener != null) {
                m_listener.onProgressChanged(isUploadPic ? "Image" : "Video", nProgress);
            }

            if (m_lUploadBeginTime == 0) {
                m_lUploadBeginTime = System.currentTimeMillis();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            if (m_lUploadBeginTime == 0) {
                m_lUploadBeginTime = System.currentTimeMillis();
            }
            // Negative progress still reaches the listener above but sends no UPLOADING message,
            // so it does not restart the watchdog.
            if (nProgress >= 0) {
                long currTime = System.currentTimeMillis();
                // Remaining time equals elapsed time multiplied by (100 - p) / p, and p = 0
                // divides by 1. For example, 30,000 ms elapsed at 25% gives 30000*75/25 = 90,000
                // ms, shown as "0:01:30".
                long will = (currTime - m_lUploadBeginTime) * (100 - nProgress) / (nProgress == 0 ? 1 : nProgress);
                map.put("progress", nProgress);
                map.put("will", will);
                map.put("upLoadType", isUploadPic ? "Image" : "Video");
                map.put("size", m_strSizeInfo);

                Message msg = refreshTimeHandler.obtainMessage(MESSAGE_WHAT_UPLOADING, map);
                refreshTimeHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.writeLog("videoUploader..->invokeUploadProgress->" + e.getMessage());
        }
    }

    /**
     * 上传超时
     */
    protected abstract void onUploadTimeout();

    protected void writeLog(String strLog) {
        if (m_listener != null && m_bEnableFileLog) {
        }

        // Goes through logd, so nothing is logged unless the app is debuggable.
        logd(getClass().getName(), strLog);
    }

    /**
     * 描述: 处理上传状态消息并发送uploading广播
     */
    protected final Handler refreshTimeHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        // Watchdog timer. It is created only by READY or UPLOADING messages and discarded in
        // cleanUp, so the next upload gets a fresh one.
        private CountDownTimer mTimer;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null)
                return false;

            // Each handled message ends in one broadcast with this action, and "size" and "will"
            // default to empty.
            Intent intent = new Intent(g_strUploadAction);
            intent.putExtra("size", "");
            intent.putExtra("will", "");
            if (msg.what < MESSAGE_WHAT_UPLOAD_TIMEOUT) {
                if (mTimer == null) {
                    // Runs 2 minutes with a tick every 30 s. Any READY or UPLOADING message
                    // cancels and restarts it, so only 2 minutes without progress reach onFinish.
                    mTimer = new CountDownTimer(1000 * 60 * 2, 1000 * 30) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The first tick after a restart only advances the count. Later ticks
                            // each queue one slow-network message, first dropping any still
                            // pending so they do not pile up.
                            if (countsize != 0) {
                                refreshTimeHandler.removeMessages(MESSAGE_WHAT_UPLOAD_INTERNET);
                                refreshTimeHandler.obtainMessage(MESSAGE_WHAT_UPLOAD_INTERNET,"上传慢").sendToTarget();
                            }
                            countsize++;
                        }

                        @Override
                        public void onFinish() {
                            // Replaces any pending timeout with a single new one.
                            refreshTimeHandler.removeMessages(MESSAGE_WHAT_UPLOAD_TIMEOUT);
                            refreshTimeHandler.obtainMessage(MESSAGE_WHAT_UPLOAD_TIMEOUT,"上传超时").sendToTarget();
                            mTimer.cancel();
                        }
                    };
                }
            }

            switch (msg.what) {
                case MESSAGE_WHAT_READEY:
                    intent.putExtra("progress", "准备上传");
                    intent.putExtra("size", "");
                    intent.putExtra("will", "");
                    // Restarts the watchdog and resets the tick count, so the upload starts with a
                    // full 2 minutes.
                    if(mTimer != null){
                        mTimer.cancel();
                        countsize = 0;
                        mTimer.start();
                    }
                    break;
                case MESSAGE_WHAT_UPLOADING:
                    if(mTimer != null){
                        mTimer.cancel();
                        countsize = 0;
                        mTimer.start();
                    }
                    // The map comes from invokeUploadProgress: "progress" must be an Integer, and
                    // "will" is turned back into a long through its string form.
                    HashMap<String,Object> param = (HashMap<String, Object>) msg.obj;
                    int iprogress = (Integer)param.get("progress");
                    intent.putExtra("progress", "上传进度：" + iprogress + "%");
                    intent.putExtra("progressint", iprogress);
                    intent.putExtra("size",(String)(param.get("size")));
                    String strWill = "剩余时间:"+dateFormat(Long.parseLong(String.valueOf(param.get("will"))));
                    intent.putExtra("will", strWill);
                    intent.putExtra("upLoadType",(String)param.get("upLoadType"));
                    break;
                case MESSAGE_WHAT_UPLOAD_TIMEOUT:
                    // Runs the subclass hook before the shared failure path. Setting countsize to
                    // 4 after cleanUp has reset it makes the FAILED case skip a failure that
                    // follows.
                    onUploadTimeout();
                    intent.putExtra("progress", "超时上传失败！");
                    onUploadFailed(msg);
                    countsize=4;
                    break;
                case MESSAGE_WHAT_UPLOAD_INTERNET:
                    intent.putExtra("progress", "耐心等待,网络慢！");
                    // The local id is sent as text, so the no-id startUpload reports "0".
                    String localId = Long.toString(m_lVideoLocalId);
                    if (m_listener != null) {
                        m_listener.onUploadSlow(localId);
                    }
                    break;
                case MESSAGE_WHAT_UPLOAD_FAILED:
                    // Skipped after a timeout, so the listener hears about that failure once.
                    if (countsize != 4) {
                        intent.putExtra("progress", "上传失败！");
                        onUploadFailed(msg);
                    }
                    break;
                case MESSAGE_WHAT_UPLOAD_AND_AUDIT:
                    String strfileid = msg.obj.toString();
                    intent.putExtra("progress", "上传完成," + strfileid);
                    intent.putExtra("fileid", strfileid);
                    // Stops the watchdog before the listener runs, and the uploading flag clears
                    // 600 ms later.
                    this.cleanUp();
                    if (m_listener != null) {
                    	m_listener.onUploadSuccess(strfileid);
                    }
                    break;
            }
            // Sent after every case, including codes the switch does not handle.
            m_context.sendBroadcast(intent);
            return true;
        }

        /**
         * 毫秒转化为时分秒
         *
         * @param time
         */
        private String dateFormat(long time) {
            String strRet = "";
            // Zero, which also results from progress reaching 100, shows the estimating text
            // instead of a time. For example, 3,725,000 ms is 3725 s, formatted as 1:02:05.
            if (time == 0) {
                strRet = "预估中...";
            } else {
                long lSec = time / 1000;
                strRet = String.format(Locale.US, "%d:%02d:%02d", lSec / 3600, lSec / 60 % 60, lSec % 60);
            }
            return strRet;
        }

        /**
         * 上传结束清除数据
         */
        public void cleanUp() {
            // Clears the tick count and pending watchdog messages, then drops the timer so a stale
            // one cannot fire for the next upload.
            countsize = 0;
            refreshTimeHandler.removeMessages(MESSAGE_WHAT_UPLOAD_INTERNET);
            refreshTimeHandler.removeMessages(MESSAGE_WHAT_UPLOAD_TIMEOUT);
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            // Created on the thread running handleMessage, the main looper, so setUploading(false)
            // runs there 600 ms later.
            Handler cleanupStatus = new Handler();
            cleanupStatus.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setUploading(false);
                }
            }, 600);
        }

        private void onUploadFailed(Message msg) {
            // The text given to invokeUploadPost, or the timeout text, goes to both listener
            // failure overloads unchanged.
            String strJsonUploadInfo = msg.obj.toString();
            FileLog.writeLog("videoUploader->handler.onUploadFailed.." + strJsonUploadInfo);
            String localId = Long.toString(m_lVideoLocalId);
            if (m_listener != null) {
                m_listener.onUploadFailed(localId, strJsonUploadInfo);
                m_listener.onUploadFailed(strJsonUploadInfo);
            }
            this.cleanUp();
        }
    });


    /**
     * Set once in the constructor from the application's debuggable flag, and it gates every loge
     * and logd call.
     */
    private boolean m_sbDebuggable;

    /**
     * Returns Log.e's result when debuggable and 0 otherwise, so callers cannot tell a suppressed
     * log from an empty one.
     */
    protected int loge(String strTag, String strMsg) {
        return m_sbDebuggable ? Log.e(strTag, strMsg) : 0;
    }

    private int logd(String strTag, String strMsg) {
        return m_sbDebuggable ? Log.d(strTag, strMsg) : 0;
    }

}
