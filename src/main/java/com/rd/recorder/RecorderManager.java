/*
 * Static entry point that owns one camera view, one broadcast receiver and the state of the
 * current recording session, which is either a file take or a live RTMP push. init loads native
 * libraries if needed, authorizes and sets the storage directories. attachPreview puts the camera
 * view into a container and registers messageReceiver for "com.rd.car.RECORDER_MESSAGE".
 * startRecording picks the mode from its path and starts the camera through dispatch. The
 * recorder's later events come back as broadcasts, and messageReceiver turns them into
 * StatusListener calls, reconnects or calls to stopLiving. The session flags (fileMode, isLiving,
 * isFirstStart, firstReconnect, reconnectPending, liveId, rtmpUrl) are shared by all of these and
 * reset by resetState at each start, so init and attachPreview must come before startRecording.
 */
package com.rd.recorder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rd.auth.RdAuth;
import com.rd.recorder.config.RecorderConfig;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.net.LiveReporter;
import com.rd.recorder.net.ResponseHandler;
import com.rd.recorder.util.FileHelper;
import com.rd.recorder.util.HardwareSupport;
import com.rd.recorder.util.Logger;
import com.rd.recorder.util.Setup;
import com.rd.recorder.util.TaskRunner;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so a process has at most one camera view, one listener and one session
 * at a time.
 */
public final class RecorderManager{
    /**
     * Created lazily by obtainView and set back to null by release; most public methods return a
     * default such as false, -1 or null while it is null.
     */
    private static CameraBase cameraBase;
    private static Context context;
    private static String TAG = "RecorderManager";
    private static RelativeLayout container;

    /**
     * setVideoConfig copies into this instance instead of replacing it, so a reference taken
     * earlier from getRecorderConfig still sees the new settings.
     */
    private static RecorderConfig recorderConfig = new RecorderConfig();

    /**
     * Registered only when attachPreview gets a non-null listener, and its callbacks call
     * statusListener directly, so they depend on that listener being present.
     */
    private static BroadcastFactory messageReceiver = new BroadcastFactory() {
        // lastProgress filters progress events; beginTime is the wall-clock start of the live
        // stream and is used to estimate lag.
        private long lastProgress=0,beginTime=0;
        @Override
        public void onRecordProgress(Context context, int progress, int duration) {
            // Delay stays 0 for file takes; for live it is wall time since the stream began minus
            // progress. Example: a stream begun 10,000 ms ago with progress 9,200 gives 800, and
            // progress ahead of the clock gives 0.
            int delay=0;
            // Only strictly increasing progress is reported, so repeated or late posts from
            // reportProgress are dropped; the begin and failure callbacks set lastProgress back to
            // 0 so a new take can report from the start.
            if (progress>lastProgress){
                lastProgress=progress;
                if(!fileMode){
                    int elapsed= (int) (System.currentTimeMillis()-beginTime-progress);
                    if(elapsed>0){
                        delay=elapsed;
                    }
                }
                statusListener.onRecordStatus(progress,duration,delay);
            }
        }

        @Override
        public void onCameraError(int i, String s) {
            Log.e(TAG, "onCamare:  "+i+"--"+s );
            statusListener.onCameraError(i,s);
        }

        @Override
        public void onScreenshot(Context context, int flag, String message) {
            // reconnectPending is set when startLiveByJni was called with reconnectFile true; the
            // first screenshot completed after that is taken as a finished file and its message is
            // used as the path, and clearing the flag first makes this happen only once.
            if (reconnectPending ) {
                reconnectPending = false;
                handleRecordedFile(message);
            }else {
                statusListener.onWarning(flag, message);
            }
        }
        @Override
        public void onIdle(Context context) {
        }
        @Override
        public void onError(int result, String resultInfo) {
            Logger.log(toString()+"onError->"+result+",.,,"+resultInfo);
            // The session is stopped with clearing before the failure is reported, so the listener
            // sees the session already ended.
            stopLiving(true);
            statusListener.onRecordFailed( result, resultInfo);
        }
        @Override
        public void onReconnection(int result, String resultInfo) {
            Logger.log("manager--"+toString()+"-onReconnection---"+result+"xxxxxxx"+resultInfo);
            // Result -23 ends the session, but every result is still passed on as a warning.
            if(result==-23){
                stopLiving(true);
            }
            statusListener.onWarning(result, resultInfo);
        }
        @Override
        public void onRecordCheck(Context context, int result, String resultInfo) {
        }
        @Override
        public void onRecordFailed(Context context, int result, String resultInfo) {
            lastProgress=0;
            statusListener.onRecordFailed( result, resultInfo);
        }
        @Override
        public void onRecordEnd(Context context, int result, String resultInfo) {
            // The end of a file take goes to onWarning, where the screen checks and hands on the file.
            statusListener.onWarning(result, resultInfo);
        }

        @Override
        public void onRecordBegin(Context context, int result, String resultInfo) {
            lastProgress=0;
            statusListener.onStarted(result, resultInfo);
        }

        @Override
        public void onLiveRecordFailed(Context context, int flag, String error) {
            Logger.log(toString()+"onLiveRecordFailed->"+flag+",.,,"+error);
            beginTime=0;lastProgress=0;
            // A network state of 0 is treated as disconnected here and in onLiveRecordBegin.
            int state=HardwareSupport.getNetworkState(context);
            if(flag==-10&&state==0){
                error="网络断开,直播已中断!";
            }

            // Without a network no reconnection is tried: the session is cleared and the failure
            // reported at once.
            if(state==0){//网络未连接
                Logger.log(toString()+"onLiveRecordFailed 网络状态未知->"+flag+",.,,"+error);
                stopLiving(true);
                statusListener.onRecordFailed( flag, error);
                return;
            }
            //是否可以重连
            int re=-1;
            // Only flag -10 is checked for reconnection. For any other flag re stays -1, so the
            // session is stopped below, as it is when reconnectIfActive returns -1.
            if (flag==-10) {
                // Setting firstReconnect makes the next reconnect send its status broadcast and
                // report the start once for this drop.
                firstReconnect = true;
                Logger.log(toString() + "onLiveRecordFailed 准备重连->" + flag + ",.,," + error);
                ActivityWatch.touch();
                re = ActivityWatch.reconnectIfActive();
            }
            if(re==-1) {
                Logger.log(toString()+"onLiveRecordFailed re==-1->"+flag+",.,,"+error);
                stopLiving(true);
                statusListener.onRecordFailed( flag, error);
            }
        }
        @Override
        public void onLiveRecordEnd(Context context, int flag, String message) {
            Logger.log(toString()+"onLiveRecordEnd"+flag + ",.,," + message);
            statusListener.onStopped( flag, message);
        }

        @Override
        public void onLiveRecordBegin(Context context, int flag, String message) {
            Logger.log(toString()+"onLiveRecordBegin"+flag + ",.,," + message+"---isFirstStart:"+isFirstStart);
            // The stream's begin time is the base for the delay computed in onRecordProgress.
            beginTime=System.currentTimeMillis();lastProgress=0;
            // After a reconnect that carried a file, a screenshot is taken with the configured
            // height passed as w and width as h, and 80 as its timeout; its completion arrives in
            // onScreenshot, which hands the path to handleRecordedFile.
            if(reconnectPending){
                String imgPath= FileHelper.generateFilePath("jpg");
                VideoConfig videoConfig = recorderConfig.getVideoConfig();
                RecorderManager.takeScreenshot(true, imgPath, videoConfig.getHeight(), videoConfig.getWidth(), 80);
            }
            // A flag of 1 or more is a successful start: the first one in a session is reported as
            // started, later ones are reconnects and are reported as warning 3.
            if (flag>=1){
                if(isFirstStart){
                    statusListener.onStarted(flag ,message);
                }else {
                    statusListener.onWarning(3,"重连成功!");
                }
            }else {
                int re,state;
               // A failed start whose network state is 0 gets a fixed text: flags -10 and -8 each
               // have their own, and any other flag keeps the general one set just below.
               state = HardwareSupport.getNetworkState(context);
                if(state==0){//网络断开
                    message ="网络断开,直播已中断!";
                }
                if (flag == -10) {
                    if(state==0){
                        //网络断开
                        message = "网络断开,无法直播!";
                    }
                } else if (flag == -8) {
                    if(state==0){
                        //网络断开
                        message ="网络已断开,无法直播!";
                    }
                }
                // With no network the failure is reported through onStarted and stopLiving is not
                // called here.
                if(state==0){//UNCONNECTED网络断开
                    Logger.log(toString()+"onLiveRecordBegin"+flag + ",.,," + message+"-UNCONNECTED");
                    statusListener.onStarted(flag ,message);
                }else {
                    // re starts at -2 so that, unless the watch is asked, the session is stopped.
                    // Only a later start (not the first) with flag -8 asks ActivityWatch, and only
                    // results 0 or 1 keep the session. Example: a first start failing with -8
                    // leaves re at -2, so onStarted(-8) is followed by stopLiving(true).
                    re=-2;
                    boolean judgeWatch = !isFirstStart && flag == -8;
                    if (judgeWatch) {//检测
                        re = ActivityWatch.reconnectIfActive();
                    }
                    Logger.log(toString()+"onLiveRecordBegin"+flag + ",.,," + message+"-else:"+re);
                    if(re!=1&&re!=0){
                        statusListener.onStarted(flag, message);
                        stopLiving(true);
                    }
                }
            }

            // Cleared after the first begin event whatever its outcome, so every later begin in
            // the session counts as a reconnect.
            if(isFirstStart){
                isFirstStart = false;
            }

        }
    };
    /**
     * True only for file takes; it turns off the delay estimate and heartbeat reports, turns on
     * the bitrate and fps getters, and decides isLowLatency.
     */
    static boolean fileMode =false;
    /**
     * Created with no looper argument, so it uses the looper of the thread that initializes this
     * class; the heartbeat, postFailure and the delayed clearing in stopLiving all run there.
     */
    private static Handler handler=new Handler();
    private static boolean reconnectPending=false;
    static String lastMessage=null;
    /**
     * firstReconnect marks that the next reconnect is the first after a drop; isLiving is set by
     * startLiveByJni and reconnect and cleared by stopLiving and sendResult.
     */
    private static boolean firstReconnect=true,isLiving=false;
    static boolean isFirstStart=false;
    /**
     * Heartbeat: scheduleHeartbeat runs it first after 10 s, then it re-posts itself every 60 s
     * while the session is live or the camera records, reporting the start each time for a live
     * session with a liveId. Removing callbacks before each post keeps only one copy pending; once
     * neither condition holds it stops itself, and stopLiving cancels it.
     */
    private static Runnable onLivingStart=new Runnable() {
        @Override
        public void run() {
            if(isLiving||isRecording()) {
                if(!fileMode && !TextUtils.isEmpty(liveId)){
                    LiveReporter.reportStarted(liveId);
                }
                handler.removeCallbacks(this);
                handler.postDelayed(onLivingStart,60*1000);
            }else {
                handler.removeCallbacks(this);
            }
        }
    };
    private static boolean previewEnabled =true;

    private static Class<?> viewClass;
    private static int maxRetry=3;
    private static boolean isEnabled;
    public static void setEnabled(boolean isEnabled) {
        RecorderManager.isEnabled = isEnabled;
    }
    public static boolean isEnabled() {
        return isEnabled;
    }



    /**
     * In milliseconds; getReconnectDelay clamps it between 1,000 and 30,000 before scaling.
     */
    private static int reconnectTimeout=10*1000;
    /**
     * Keeps a single view for the process: the first call chooses CameraPreview when hardware
     * support is reported and SurfaceCamera otherwise. A later call detaches the existing view by
     * clearing every child of its old parent, not just the camera view.
     */
    private static CameraBase obtainView(Context context) {
        if (cameraBase == null) {
            if(HardwareSupport.isSupported()){
                cameraBase =new CameraPreview(context);
            }else {
                cameraBase =new SurfaceCamera(context);
            }

        } else {
            ViewGroup vp = (ViewGroup) cameraBase.getParent();
            if (vp != null) {
                vp.removeAllViews();
            }
        }
        return cameraBase;
    }
    private static StatusListener statusListener;
    /**
     * A previous receiver is unregistered from the old container's context before the new one is
     * stored; exceptions are ignored, such as when it was never registered. The receiver is
     * registered again only when the new listener is non-null.
     */
    public static void attachPreview(RelativeLayout container, StatusListener listener) {
        if (statusListener != null && RecorderManager.container != null) {
            try {
                RecorderManager.container.getContext().unregisterReceiver(messageReceiver);
            } catch (Exception e) {
            }
        }
        statusListener = listener;
        RecorderManager.container =container;
        RecorderManager.container.removeAllViews();
        obtainView(container.getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RecorderManager.container.addView(cameraBase, lp);
        if(statusListener!=null){
            IntentFilter filter = new IntentFilter("com.rd.car.RECORDER_MESSAGE");
            // From Android 13 registerReceiver takes an export flag, and RECEIVER_NOT_EXPORTED
            // limits the receiver to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                RecorderManager.container.getContext().registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                RecorderManager.container.getContext().registerReceiver(messageReceiver, filter);
            }
        }
    }
    /**
     * Fills the window's visible frame with the video and crops the overflow, using negative
     * padding. Example: a 1080x1920 frame and 480x640 video (after rotation) give a video ratio of
     * 1.33, below the view ratio of 1.78, so left = -(1440 - 1080) / 2 = -180. The child is then
     * 1440 wide and runs 180 px past each side.
     */
    private static void adjustLayout() {
        if(cameraBase==null||container==null){
            return;
        }
        Rect rect = new Rect();
        container.getWindowVisibleDisplayFrame(rect);
        int width = rect.width();
        int height = rect.height();

        int videoWidth, videoHeight;
        VideoConfig videoConfig = getRecorderConfig().getVideoConfig();
        videoWidth = videoConfig.getWidth();
        videoHeight = videoConfig.getHeight();
        // At 90 or 270 degrees the video's width and height are swapped before the ratios are
        // compared.
        if ((cameraBase.getDisplayRotation() % 180 != 0)) {
            videoWidth = videoConfig.getHeight();
            videoHeight = videoConfig.getWidth();
        }
        float videoRatio = (float) (videoHeight / (videoWidth + 0.0));
        float viewRatio = (float) (height / (width + 0.0));

        // Pad the container so the video keeps its aspect ratio
        Rect padding = new Rect();
        if (videoRatio > viewRatio) {
            int top = -((int) (videoHeight * (width / (videoWidth + 0.0))) - height) / 2;
            padding.left = 0;
            padding.top = top;
            padding.right = 0;
            padding.bottom = top;
        } else {
            int left = -((int) ((float) (height / (videoHeight + 0.0)) * videoWidth) - width) / 2;
            padding.left = left;
            padding.top = 0;
            padding.right = left;
            padding.bottom = 0;
        }

        container.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
    public static void setRotation(int rotation) {
        if (cameraBase != null) {
            cameraBase.setDisplayRotation(rotation);
        }
    }
    public static boolean isEncoding() {
        return cameraBase!=null?cameraBase.isOpened():false;
    }
    static void refreshLayout() {
        // Only the software SurfaceCamera path is padded; the hardware view is left as laid out.
        if (!HardwareSupport.isSupported()&&cameraBase instanceof SurfaceCamera) {
            adjustLayout();
        }
    }
    public static void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
        // The flag is always stored, but only a CameraPreview view is shown or hidden at once.
        if(cameraBase!=null&& cameraBase instanceof CameraPreview){
            cameraBase.setPreviewVisible(enabled);
        }

    }
    public static boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public static boolean isHardwareEncodeSupported(){
        return HardwareSupport.isSupported();
    }

    public static void setCaptureListener(CaptureCallback callback){
        if(cameraBase!=null){
            cameraBase.setCaptureListener(callback);
        }
    }
    public static boolean isAudioEnabled() {
        return cameraBase!=null?cameraBase.isAudioEnabled():false;
    }
    public static boolean isOutputActive() {
        return cameraBase!=null?cameraBase.isPreviewRunning():false;
    }

    public static boolean setMuted(boolean muted){
        return cameraBase!=null?cameraBase.setMuted(muted):false;
    }

    public static List<String> getSupportedCodecs(){
        return cameraBase==null?null:cameraBase.getSupportedCodecs();
    }

    public static void setWatermark(final String text) {
        if (cameraBase != null) {
            cameraBase.setWatermark(text);
        }
    }
    public static void init(Context o, String id, String chn, String key, String returnKey) throws PackageManager.NameNotFoundException {
        init(o, id, chn, key, returnKey, null);
    }
    /**
     * context is set first because authorize uses it. Native libraries are loaded only when
     * HardwareSupport requires them. An empty or null cachePath falls back to "17rd/recorder"
     * under external storage, and Logger's directory is taken from FileHelper after it has been
     * set.
     */
    public static void init(Context o, String id, String chn, String key, String returnKey, String cachePath) throws PackageManager.NameNotFoundException {
        context = o;
        Setup.prepare();
        if (HardwareSupport.needsNativeLibs()) {
            loadNativeLibs();
        }
        authorize(id, chn, key, returnKey, context.getPackageName());

        String appDir = TextUtils.isEmpty(cachePath) ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/17rd/recorder" : cachePath;
        FileHelper.setDirectory(appDir);
        Logger.setDirectory(FileHelper.getDirectory());
    }
    private static String appKey, appId;
    /**
     * appId takes the key argument and appKey is returnKey cut to its first 32 characters (a
     * 40-character key keeps 32), so returnKey must not be null. init passes the package name as
     * returnSign, which goes with id and chn to Recorder.check.
     */
    public static void authorize(String id, String chn, String key, String returnKey, String returnSign) {

        appId = key;
        if (returnKey.length() > 32) {
            appKey = returnKey.substring(0, 32);
        } else {
            appKey = returnKey;
        }
        RdAuth.init(context, key, returnKey);
        LiveReporter.init(appId, appKey);
        Recorder.check(id, chn, returnSign, ApkInfo.getApkSize(context));
    }

    public static void setVideoConfig(int previewW, int previewH, int fps, int bitrate,
                                      boolean enableSound) {
        setVideoConfig(previewW, previewH, fps, bitrate, enableSound,1);
    }
    /**
     * fps is capped at 30, so 60 becomes 30. With hardware support the output is 1280x720 and the
     * caller's preview size is used; otherwise output and preview are both 640x480 and previewW
     * and previewH are ignored. Sound stays off unless native libraries are needed.
     */
    private static void setVideoConfig(int previewW, int previewH, int fps, int bitrate,
                                       boolean enableSound, int encodeMode) {
        RecorderConfig config = new RecorderConfig();
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.setFps(Math.min(30, fps));
        videoConfig.setBitrate(bitrate);
        videoConfig.setEncodeMode(encodeMode);
        if (HardwareSupport.isSupported()) {
            videoConfig.setResolution(1280, 720);
            videoConfig.setPreviewSize(previewW, previewH);

        } else {
            videoConfig.setResolution(640, 480);
            videoConfig.setPreviewSize(videoConfig.getWidth(), videoConfig.getHeight());
        }
        config.setVideoConfig(videoConfig);
        config.setAudioEnabled(HardwareSupport.needsNativeLibs() ? enableSound : false);
        recorderConfig.copyFrom(config);
    }

    /**
     * Source type 1 is the live push; startFileRecord uses 2 for file takes.
     */
    private static void startRtmpLive(String url) {
        rtmpUrl = url;
        dispatch(0, 1, url);
    }

    /**
     * Gives the camera's record state only during a file take that is recording but not encoding;
     * getCurrentFps needs the same take to be encoding, so at most one of the two is not -1 at a
     * time.
     */
    public static int getCurrentBitrate() {
        return fileMode && cameraBase != null && cameraBase.isRecording() && !cameraBase.isEncoding()
                ? cameraBase.getRecordState()
                : -1;
    }

    public static int getCurrentFps() {
        return fileMode && cameraBase != null && cameraBase.isRecording() && cameraBase.isEncoding()
                ? cameraBase.getCurrentFps()
                : -1;
    }

    private static String rtmpUrl,liveId;
    /**
     * Called at every startRecording so no flag, address or id carries over from the previous
     * session.
     */
    private static void resetState() {
        fileMode = false;reconnectPending=false;
        liveId=rtmpUrl = null;
        firstReconnect=true;isLiving=false;isFirstStart=false;
        lastMessage=null;
    }
    /**
     * The path picks the mode: a path whose parent directory exists is a file take, a path
     * starting with "rtmp:" is pushed directly, and anything else is sent as a uid to
     * Recorder.getLiveRtmp. Nothing is started for that last case here. An empty or null path only
     * collects device info and resets the state.
     */
    public static void startRecording(String path,String title){
        LiveReporter.collectDeviceInfo(context);
        resetState();
        if(!TextUtils.isEmpty(path)){
            boolean isCacheSaved = false;
            File file=new File(path);
            try{
                File parent=file.getParentFile();
                // Once the parent directory is found, isCacheSaved is true, so a refused editor
                // license reports failure and does not fall through to the live branches.
                if(parent!=null&&parent.isDirectory()){
                    isCacheSaved=true;
                    if (RdAuth.enableEditorBase()||RdAuth.enableEditorAdv()) {
                        startFileRecord(path);
                        return;
                    }else {
                        if(statusListener!=null){
                            postFailure(-1,"视频编辑功能已过期");
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(!isCacheSaved){
                if(path.startsWith("rtmp:")){
                    if (RdAuth.enableLiveBase()||RdAuth.enableLiveYun()) {
                        // Marks the session so its first begin event is reported through onStarted
                        // rather than as a reconnect.
                        isFirstStart=true;
                        startRtmpLive(path);
                    }else {
                        if(statusListener!=null){
                            postFailure(-1,"Url直播功能不可用,请开通");
                        }
                    }
                }else{
                    if(RdAuth.enableLiveYun()){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // An empty title gets a fixed placeholder and is used as both title
                            // and content. A JSONException is ignored, and the request is still
                            // sent with whatever fields were set.
                            if(TextUtils.isEmpty(title)){
                                title="未知";
                            }
                            jsonObject.put("title", title);
                            jsonObject.put("content", title);
                            jsonObject.put("encode", "1");
                            jsonObject.put("uid", path);
                            jsonObject.put("device", LiveReporter.getDeviceInfo());
                        } catch (JSONException e) {  }
                        Recorder.getLiveRtmp(jsonObject.toString());
                    }else {
                        if(statusListener!=null){
                            postFailure(-1,"Uid直播功能不可用,请开通");
                        }
                    }

                }
            }
        }
    }

    /**
     * Reconnects only a live session with a known address, and marks it live and no longer first.
     * The first reconnect after a drop broadcasts a status and reports the start. It restarts
     * through startLiveByJni, which also reschedules the heartbeat. Otherwise result -22 is
     * broadcast, with the file mode and address in the message.
     */
    static void reconnect(){
        isFirstStart=false;
        if(!isLiving){
            isLiving=true;
        }
        if (!fileMode && !TextUtils.isEmpty(rtmpUrl)) {
            reconnectPending = false;
            if (firstReconnect) {
                firstReconnect = false;
                if(statusListener !=null){
                    if(context!=null){
                        context.sendBroadcast(BroadcastFactory.statusIntent("准备重连!"));
                    }
                }
                if(!TextUtils.isEmpty(liveId)){
                    LiveReporter.reportStarted(liveId);
                }
            }
            startLiveByJni(rtmpUrl, liveId,false);
        } else {
            if(statusListener !=null){
                if(context!=null){
                    sendResult(-22,fileMode+"重连失败!"+rtmpUrl);
                }
            }
        }
    }
    /**
     * rtmpUrl is stored even when empty. An empty address is reported as result -24; otherwise
     * reconnectPending takes reconnectFile, the heartbeat is scheduled, the push starts and the
     * session is marked live.
     */
    static void startLiveByJni(String rtmp,String uid,boolean reconnectFile){
        rtmpUrl =rtmp;
        Logger.log("startLiveByJni--->"+uid+"---"+rtmp+"--->");
        if(TextUtils.isEmpty(rtmp)){
            if(statusListener !=null){
                if(context!=null){
                    sendResult(-24, "推流地址异常:"+rtmp+"--msg:"+uid);
                }
            }
        }else {
            reconnectPending=reconnectFile;
            liveId=uid; scheduleHeartbeat();
            startRtmpLive(rtmpUrl);
            isLiving=true; }
    }
    /**
     * A refused take is told on the main thread, as the recorder's other news is: startRecording
     * may run on a background thread.
     */
    private static void postFailure(final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusListener.onRecordFailed(code, message);
            }
        });
    }
    /**
     * Always clears isLiving; the result broadcast with its "result" and "result_info" extras
     * reaches the receiver only when a listener and a context exist.
     */
    private static void sendResult(int result,String message){
        isLiving=false;
        if(statusListener!=null&&context!=null){
            Intent i=BroadcastFactory.resultIntent(0,1);
            i.putExtra("result", result);
            i.putExtra("result_info", message);
            context.sendBroadcast(i);
        }
    }
    /**
     * A file take has no liveId, so the heartbeat reports nothing and handleRecordedFile skips it;
     * firstReconnect is false so no reconnect status is sent.
     */
    static void startFileRecord( String outputPath) {
        fileMode = true;liveId =null;
        isFirstStart = false;firstReconnect=false;
        dispatch(0, 2, outputPath);
    }
    /**
     * Only type 0 with an existing camera does anything. Exceptions from startLive become result
     * -1.
     */
    private static void dispatch(int type, int sourceType, String outputPath) {
        if (type == 0 && cameraBase != null) {
            try {
                cameraBase.startLive(sourceType, outputPath);
            } catch (Exception e) {
                if(statusListener!=null){
                    sendResult(-1,e.getMessage());
                }
                Logger.logException(e);
            }

        }
    }

    /**
     * The timeout is shown in whole seconds, so 30,000 ms reads as 30, and the session is then
     * cleared.
     */
    static void onReconnectTimeout() {
        sendReconnectMessage("重连超时,"+ActivityWatch.getTimeout()/1000+"秒依然未连接成功!" );
        stopLiving(true);
    }
    private static void scheduleHeartbeat(){
        handler.postDelayed(onLivingStart,10*1000);
    }
    /**
     * Always cancels the heartbeat and clears isLiving. With clearLive it reports the end and
     * empties the stored state, then clears liveId, rtmpUrl and lastMessage after 5 s. Until then,
     * code that reads liveId, such as the upload in uploadRecording, still sees the old value.
     * Without clearLive it reports the start again.
     */
    private static void stopLiving(boolean clearLive){
        handler.removeCallbacks(onLivingStart);
        isLiving=false; firstReconnect = false;
        Logger.log("--manager-onStopLivingByExit:"+clearLive);
        if (clearLive) {
            LiveReporter.reportEnded(liveId);
            saveState(context, "","");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    liveId ="";
                    rtmpUrl = "";
                    lastMessage=null;
                }
            }, 5000);
        }else{
            LiveReporter.reportStarted(liveId);
        }
    }
    static void sendReconnectMessage(String message) {
        Logger.log("sendReconnectionTimeOut-"+message);
        if(statusListener !=null){
            if(context!=null){
                Intent i = BroadcastFactory.timeoutIntent(message);
                context.sendBroadcast(i);
            }
        }
    }
    /**
     * Only type 0 stops the camera's recording and returns its result; file mode is cleared and
     * stopLiving runs in every case.
     */
    private static boolean stopAndCheck(int type,  boolean clearLive) {
        fileMode = false;
        stopLiving(clearLive);
        return cameraBase != null && type == 0 ? cameraBase.stopRecording() : false;
    }

    /**
     * Recreates the configuration if the field is null, so callers always get a non-null instance.
     */
    static RecorderConfig getRecorderConfig() {
        if (recorderConfig == null) {
            recorderConfig = new RecorderConfig();
        }
        return recorderConfig;
    }
    private static void loadNativeLibs() {
        try {
            System.loadLibrary("ScreenRecordKernel");
            System.loadLibrary("LiveRecorder");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void stopRecording()    {
        stopAndCheck( 0,  true);
    }
    public static boolean isRecording() {
        return cameraBase!=null?cameraBase.isRecording():false;
    }
    /**
     * The timeout is clamped to between 1,000 and 30,000 and then multiplied by 1000; the default
     * of 10,000 returns 10,000,000.
     */
    static int getReconnectDelay(){
        long time= Math.min(30*1000, Math.max(reconnectTimeout, 1000));
        return (int) (time*1000);
    }
    public static boolean isPreviewRunning() {
        return cameraBase!=null?cameraBase.isEncoding():false;
    }

    public static boolean isReady(){
        return ready;
    }
    private static boolean ready=false;

    public static int getMaxRetry(){
        return maxRetry;
    }

    public static void flushFrames() {
        if(cameraBase!=null)
            cameraBase.focusAtCenter();
    }
    /**
     * The camera is released and set to null first, so later getters return their defaults. The
     * session is then cleared, and the state is saved through the application context. The
     * receiver is unregistered through the container's context, and any exception, including a
     * null container, ends release silently.
     */
    public static void release(Context cx) {
        Logger.log(" manager...onexit..");
        try{
            Context context = cx.getApplicationContext();
            if(cameraBase!=null){
                cameraBase.release();
                cameraBase=null;
            }
            if(container!=null)
                container.removeAllViews();
            Log.i("onexit...","onexit");
            stopLiving(true);
            liveId = "";
            saveState(context, "","");
            if (statusListener !=null) {
                try {
                    container.getContext().unregisterReceiver(messageReceiver);
                }catch (Exception e){

                }
            }
            System.gc();
        }catch (Exception e){  }

    }
    /**
     * Nothing happens without a camera or while a screenshot is in progress; a RemoteException
     * becomes error broadcast -20. The capture always runs synchronously.
     */
    public static void takeScreenshot(boolean screenshotMode, String imgPath,int w,int h,int timeout) {
        if (cameraBase != null&&!cameraBase.isScreenshotting()) {
            try {
                doScreenshot(screenshotMode, imgPath,w,h ,timeout, true);
            } catch (RemoteException e) {
                Intent intent = BroadcastFactory.errorIntent(-20, "截图失败");
                context.sendBroadcast(intent);
            }

        }
    }

    /**
     * Locking on the view keeps the mode, path, ready flag, capture and finish of one screenshot
     * from interleaving with another on the same view.
     */
    private static void doScreenshot(boolean screenshotMode, String imgPath,int w,int h,int timeout, boolean synchronous) throws RemoteException {
        if(cameraBase==null){
            return;
        }
        if(cameraBase.isScreenshotting()){
            throw new CameraError("正在截图中...");
        }
        synchronized(cameraBase){
            cameraBase.setScreenshotPending(screenshotMode);
            cameraBase.setScreenshotPath(imgPath);
            cameraBase.setOutputReady(true);
            cameraBase.captureScreenshot(w,h,timeout, synchronous);

            if (screenshotMode) {
                cameraBase.focusAtCenter();
            }

            cameraBase.finishScreenshot();
        }
    }

    /**
     * Returns null when no overlay class is set or its construction fails; the class needs a
     * public constructor taking a Context.
     */
    static ViewOverlay createOverlay(Context o) {
        if(viewClass!=null)
        try {
            return (ViewOverlay) viewClass.getConstructor(Context.class).newInstance(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * A null error is ignored. Code -2 is sent as a plain message intent, and any other code as a
     * result intent that also carries the source type.
     */
    static void sendErrorBroadcast(Context context, int sourceType, CameraError error) {
        if (error != null) {
            if (error.getCode() == -2) {
                Intent intent = BroadcastFactory.messageIntent(error
                        .getMessage());
                context.sendBroadcast(intent);
                return;
            }
            Intent intent = BroadcastFactory.intent();
            intent.putExtra("recorderSourceType", sourceType);
            intent.putExtra("result", error.getCode());
            intent.putExtra("result_info", error.getMessage());
            context.sendBroadcast(intent);
        }
    }
    /**
     * View.post runs the callback on the view's UI thread; nothing is sent without both a listener
     * and a camera.
     */
    static void postStatus(final int code, final String info) {
        if (statusListener != null && cameraBase != null) {
            cameraBase.post(new Runnable() {
                public void run() {
                    statusListener.onReady(code, info);
                }
            });
        }
    }

    /**
     * Runs only for live sessions with a liveId. A missing file is ignored, an empty one is
     * deleted, and anything else is uploaded.
     */
    private static void handleRecordedFile(String path) {
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.length() == 0) {
            file.delete();
            return;
        }

            uploadRecording(path);

    }

    /**
     * The given context is used first and the stored one as fallback; commit writes synchronously.
     * Every call in this class passes empty strings.
     */
    private static void saveState(Context c, String mliveIdstr, String mRtmpstr) {
        Logger.log("manger..onSaveInstanceState.保存mliveId:"+mliveIdstr+"---mRtmp:"+mRtmpstr);
        SharedPreferences prf = null;
        if (c != null) {
            prf = c.getSharedPreferences("livingConfig", Context.MODE_PRIVATE);
        } else if (context != null) {
            prf = context.getSharedPreferences("livingConfig",Context.MODE_PRIVATE);
        }
        if (prf != null) {
            android.content.SharedPreferences.Editor ed = prf.edit();
            ed.putString("liveidstr", mliveIdstr);
            ed.putString("rtmpstr", mRtmpstr);
            ed.commit();
        }
    }
    /**
     * Two steps: the upload path is requested with the callback on the main looper, and only a
     * response with code 200 continues. The file is then uploaded on TaskRunner, off that thread,
     * and deleted locally only if a non-empty URL comes back. liveId is read when the task runs.
     */
    private static void uploadRecording(final String path) {
        LiveReporter.getUploadPath(new ResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject != null) {
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            final String ftpPath = data.getString("path");
                            TaskRunner.execute(new Runnable() {
                                @Override
                                public void run() {
                                    String fileUrl = LiveReporter.uploadFile(ftpPath, path,liveId);
                                    if (!TextUtils.isEmpty(fileUrl)) {
                                        File file = new File(path);
                                        file.delete();
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, liveId);
    }

    /**
     * Progress goes through the view's UI thread into the receiver's filter; cameraBase must be
     * non-null when this is called.
     */
    static void reportProgress(final int progress, final int duration){
        cameraBase.post(new Runnable() {
            @Override
            public void run() {
                messageReceiver.onRecordProgress(context, progress, duration);
            }
        });
    }
    private static boolean timingTag=false;
    static boolean liveReady;
    private static boolean beautyEnabled;

    /**
     * Replaces the key set by authorize without the 32-character cut; it is not passed to
     * LiveReporter again here.
     */
    public static void setAppKey(String key) {
        appKey = key;
    }

    /**
     * The live server's answer: on success the stream starts at rtmp for liveId, otherwise the
     * message is reported as result -24.
     */
    static void onLiveResult(String rtmp, String liveIdOrMessage, boolean success) {
        // A success with an empty address still ends as result -24, through startLiveByJni.
        if (success) {
            startLiveByJni(rtmp, liveIdOrMessage, false);
        } else {
            sendResult(-24, liveIdOrMessage);
        }
    }

    /**
     * A live stream trades buffering for latency; a file take does not.
     */
    static boolean isLowLatency() {
        return !fileMode;
    }

    static boolean isFrontFacing() {
        return cameraBase != null && cameraBase.isFrontFacing();
    }

    /**
     * With an overlay view set, the renderer draws a second output for it.
     */
    static boolean isExtraOutput() {
        return viewClass != null;
    }

    /**
     * The GL path matches the preview to the camera's sizes; the software path keeps its own.
     */
    static boolean useSupportedSizes() {
        return HardwareSupport.isSupported();
    }

    /**
     * Returns whether the take is paused now.
     */
    public static boolean togglePause() {
        // Returns false when there is no camera.
        return cameraBase != null && cameraBase.togglePause();
    }

    public static void switchCamera() {
        if (cameraBase != null) {
            cameraBase.switchCamera();
        }
    }

    /**
     * The device's orientation in degrees; a running take keeps the one it started with.
     */
    public static void setOrientation(int degrees) {
        if (cameraBase != null) {
            cameraBase.setRotationOffset(degrees);
        }
    }

    public static int getRecordState() {
        return cameraBase != null ? cameraBase.getRecordState() : -1;
    }

    public static boolean isMuted() {
        return cameraBase != null && cameraBase.isMuted();
    }

    /**
     * Takes without sound cannot be muted.
     */
    public static boolean isMuteUnsupported() {
        return cameraBase == null || !cameraBase.isAudioEnabled();
    }

    public static boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public static void setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
    }

    public static List<String> getFilterNames() {
        return cameraBase != null ? cameraBase.getPages() : null;
    }

    /**
     * Applies the filter at index in getFilterNames; other indexes are ignored.
     */
    public static void setFilter(int index) {
        // Example: with three names, index 3 or -1 changes nothing.
        List<String> names = getFilterNames();
        if (names != null && index >= 0 && index < names.size()) {
            cameraBase.setFilterValue(names.get(index));
        }
    }

    /**
     * The touch listener zooms the camera through the controller.
     */
    public static void setGlTouchListener(ZoomController controller) {
        // Ignored while there is no camera, so it must be called after attachPreview.
        if (cameraBase != null) {
            cameraBase.setZoomController(controller);
        }
    }

}
