/*
 * Static entry point of the SDK that initialises its libraries and launches its screens. init must
 * complete before the launch methods, which otherwise throw IllegalStateException. Every launch
 * method first checks authorisation and returns silently if the editor is not enabled. The
 * export/edit flow and the record flow each keep a callback and a context, register the shared
 * resultReceiver on that context for their broadcast action, and start an activity. When the
 * matching broadcast arrives, the receiver passes the result path to the callback once and
 * unregisters. exitApp clears the SDK's managers and unregisters from both stored contexts.
 */
package com.rd.xpkuisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.rd.auth.RdAuth;
import com.rd.ianalysis.PageAnalytics;
import com.rd.lib.utils.CoreUtils;
import com.rd.recorder.RecorderManager;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.util.MiscUtils;
import com.rd.xpk.editor.util.NativeLoader;
import com.rd.xpkuisdk.helper.AnalysisConfig;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.helper.AppUtils;
import com.rd.xpkuisdk.helper.BackgroundExecutor;
import com.rd.xpkuisdk.helper.GuideHelper;
import com.rd.xpkuisdk.manager.AppManager;
import com.rd.xpkuisdk.manager.CacheCleaner;
import com.rd.xpkuisdk.manager.DataManager;
import com.rd.xpkuisdk.manager.ListenerCleaner;
import com.rd.xpkuisdk.manager.ResourceCleaner;

import java.io.File;
import java.util.ArrayList;

/**
 * <pre>
 * XPK 视频编辑\录制SDK<br >
 *  <br>功能：  1、视频编辑、导出
 *  			2、视频录制、录制视频编辑、导出
 * </pre>
 */
public final class XpkSdk {
    /**
     * Reported to the editor engine during init.
     */
    private static final String editorSdkVersion = "Android_RDVideoEditorSDK-" + "1.0.5";
    //实时录制SDK版本
    private static final String liveSdkVersion = "Android_RdLiveSDK-"
            + ("@RD_LIVE_SDK_VERSION@".indexOf("RD_LIVE_SDK_VERSION") >= 0 ? "1.0.4" : "@RD_LIVE_SDK_VERSION@");
    /**
     * Becomes true only at the end of an init that did not throw.
     */
    private static boolean initialized;
    // 导出回调相关数据
    private static ISdkCallBack exportCallback;
    //当前编辑的上下文，用来注销广播
    private static Context exportContext;
    /**
     * -1 means no bitrate has been set.
     */
    private static double videoEncodingBitRate = -1;// 视频码率设置，单位比特

    /**
     * Supplies the cache directory string to MiscUtils by asking AppConst each time it is needed.
     */
    private static MiscUtils.StringProvider cacheDirProvider = new MiscUtils.StringProvider() {
        @Override
        public String provide() {
            return AppConst.getValue();
        }
    };

    /**
     * 初始化XPK SDK
     * 
     * @param context
     *            Context
     */
    public static void init(Context context,String userId,String licenseKey) {
       // Same as the four-argument init with no license file path.
       init(context, null, userId, licenseKey);
    }

    /**
     * 初始化XPK SDK
     * 
     * @param context
     *            Context
     * @param licensePath
     *            授权文件路径
     */
    public static void init(Context context,String licensePath, String userId,String licenseKey) {
        // The order matters: the license is checked first, the analytics jars are copied from
        // assets into the cache directory before analytics starts, and native libraries are loaded
        // before MiscUtils and the editor are initialised. The recorder's app key is read from
        // MiscUtils only after MiscUtils.init.
        try {
            // 文件授权
            AppUtils.checkLicense(context,licensePath);          
            AppUtils.init(context, null);
            String baiDuFile = new File(context.getCacheDir(), "baidu_analysis.jar").toString();
            CoreUtils.assetRes2File(context.getAssets(), "jar/baidu_analysis.jar",
                    baiDuFile);
            String umengFile = new File(context.getCacheDir(), "umeng_analysis.jar").toString();
            CoreUtils.assetRes2File(context.getAssets(), "jar/umeng_analysis.jar",
                    umengFile);
            PageAnalytics.init(context, new String[]{umengFile,baiDuFile},"YOUR_ANALYTICS_APP_KEY",AnalysisConfig.version, "1.0");
            GuideHelper.init(context);
            NativeLoader.loadLibraries();
            MiscUtils.init(context,false,cacheDirProvider);
            EnhanceVideoEditor.init(context, editorSdkVersion, 
            		CoreUtils.getVersionName(context),
            		context.getPackageName(),"");
            //以下部分为实时录制SDK初始化和设置 部分
            RecorderManager.setAppKey(MiscUtils.getAppKey());
            RecorderManager.init(context, liveSdkVersion,
                    CoreUtils.getVersionName(context), userId,licenseKey);
            // Any exception in the steps above skips this line and is rethrown as
            // IllegalStateException; steps that already ran are not undone.
            initialized = true;
        } catch (Exception e) {
            // SDK初始化失败：请先初始化SDK，或 授权文件 key错误
            throw new IllegalStateException("Xpk SDK not initialized!", e);
        }
    }
    /***
     * 导出视频
     * @param context
     * @param callback
     *            接口回调用于导出生成视频完成时获取对应的路径
     */
    public static void onXpkVideo(Context context, ISdkCallBack callback) {
    	// Authorisation is checked before initialisation, so an unauthorised call returns quietly
    	// even if init never ran.
    	if (!checkAuth()) {
    		return;
    	}	
        if (!initialized) {
            throw new IllegalStateException("Xpk SDK not initialized!");
        }
        exportCallback = callback;
        // The previous export context is unregistered first, so the receiver stays registered for
        // at most one export caller at a time.
        unregister(exportContext);
        exportContext = context;
        context.registerReceiver(resultReceiver, new IntentFilter("导出的视频的广播"));
        // 打开xpk界面
        Intent intent = new Intent(context, SelectMediaActivity.class);
        context.startActivity(intent);
    }

    
    
    /**
     * 编辑video
     * 
     * @param context
     * @param mediaObjects，必须，编辑的视频\图片路径地址
     */
    public static void onXpkEdit(Context context, ArrayList<String> mediaObjects
            , ISdkCallBack callback) {
    	if (!checkAuth()) {
    		return;
    	}
        if (!initialized) {
            throw new IllegalStateException("Xpk SDK not initialized!");
        }
        // A null or empty list shows a toast and opens nothing.
        if (mediaObjects == null || mediaObjects.size() == 0) {
            Toast.makeText(context, "请选择媒体资源", Toast.LENGTH_SHORT).show();
            return;
        }
        exportCallback = callback;
        unregister(exportContext);
        exportContext = context;
        // 导出视频成功后会发送广播，通知进行传递生成的视频的地址
        context.registerReceiver(resultReceiver, new IntentFilter("导出的视频的广播"));
        Intent intent = new Intent(context, EditPreviewActivity.class);
        final ArrayList<MediaObject> editOriginList = new ArrayList<MediaObject>();
        // Null paths are skipped, so the editor can receive fewer objects than paths were passed
        // in.
        for (String path : mediaObjects) {
            if (path != null) {
                MediaObject temp = EnhanceVideoEditor.createMediaObject(path);
                editOriginList.add(temp);
            }
        }
        PageAnalytics.trackPage(context, "enterMeidaCount", "选择媒体数量方式二");
        intent.putParcelableArrayListExtra("extra_media_objects", editOriginList);
        context.startActivity(intent);
    }
    //判断授权
    private static boolean checkAuth(){
    	boolean isAuth=true;
    	if (!RdAuth.enableEditorBase()) {
            Log.e("XpkSdk", "Xpk appkey not exists or invalid!");
            isAuth = false;
        }
    	return isAuth;
    	
    }
    /***
     * 录制视频
     * @param context
     * @param showAdvancedEdit是否进入高级编辑界面
     * @param callback
     *            接口回调用于录制生成视频完成时获取对应的路径
     */
    public static void onXpkCamera(Context context, boolean showAdvancedEdit, 
    		ISdkCallBack callback) {
    	if (!checkAuth()) {
    		return;
    	}
        if (!initialized) {
            throw new IllegalStateException("Xpk sdk not be initialized!");
        }
        // 打开录制界面
        recordCallback = callback;
        unregister(recordContext);
        recordContext=context;
        recordContext.registerReceiver(resultReceiver, new IntentFilter("录制的视频的广播"));
        Intent intent = new Intent(context, LiveCameraActivity.class);
        intent.putExtra("是否进入高级编辑界面", showAdvancedEdit);
        context.startActivity(intent);
    }
    /**
     * The list must hold at least one object, because its first path is passed as the recorded
     * video; an empty list throws IndexOutOfBoundsException.
     */
    static void startEditFromRecord(Context context,ArrayList<MediaObject> mediaObjectList) {
        Intent intent = new Intent(context, EditPreviewActivity.class);
        intent.putExtra("extra_media_objects", mediaObjectList);
        intent.putExtra("来自录像界面", true);
        // 录制的视频
        intent.putExtra("录制的地址视频", mediaObjectList.get(0).getPath());
        context.startActivity(intent);
    }
    static void openEditor(Context context, ArrayList<MediaObject> mediaObjectList) {
        startEditFromRecord(context, mediaObjectList);
    }

    /**
     * 导出码率, 单位Mbps; -1 未设置
     */
    static double getExportBitrate() {
        return getVideoEncodingBitRate();
    }

    /**
     * 获取视频编码码率,单位bps
     */
    static double getVideoEncodingBitRate() {
        return videoEncodingBitRate;
    }

    public static void setVideoEncodingBitRate(double vEnBitRate) {
        // Values below 1 are raised to 1, for example 0 becomes 1; the -1 "not set" state cannot
        // be restored through this setter.
        videoEncodingBitRate = Math.max(vEnBitRate, 1);
    }
    /**
     * 播放视频
     * 
     * @param context
     * @param mPreviewVideoPath
     *            :视频在本地或服务器的路径
     */
    public static void onPlayVideo(Context context, String mPreviewVideoPath) {
    	if (!checkAuth()) {
    		return;
    	}
        if (!initialized) {
            throw new IllegalStateException("Xpk SDK not initialized!");
        }
        // 设置播放预览路径
        Intent previewIntent = new Intent(context, VideoPreviewActivity.class);
        previewIntent.putExtra("视频路径", mPreviewVideoPath);
        // FLAG_ACTIVITY_NEW_TASK lets the preview start from a context that is not an activity.
        previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(previewIntent);
    }

    /**
     * 退出SDK，退出应用时需要调用，用于释放sdk中的资源等
     * 
     * @param context
     */
    public static void exitApp(Context context) {
        // The manager singletons are cleared on the calling thread; AppConst.clear runs later on
        // the background executor.
        CacheCleaner.getInstance().clear();
        ListenerCleaner.getInstance().clear();
        ResourceCleaner.getInstance().clear();
        AppManager.getInstance().clear();
        DataManager.getInstance().clear();
        PageAnalytics.release(context);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppConst.clear();
            }
        });
        // Unregistering a context that was never registered, or was already unregistered, is
        // ignored here.
        try{
        	unregister(exportContext);
            unregister(recordContext);
        }catch (Exception e) {
		}
    }
    
    /**
     * 导出或者录制的广播接收类
     * */
    private static BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each branch delivers the path at most once, because the callback is set to null
            // after use, and then unregisters the flow's context. Both branches read the path from
            // the same extra key.
            if (TextUtils.equals(action, "导出的视频的广播")) {
                String resultPath = intent.getStringExtra("导出的视频的地址");
                if (exportCallback != null) {
                    exportCallback.getVideoPath(resultPath);
                    exportCallback = null;
                   
                }
                unregister(exportContext);
            } else if (TextUtils.equals(action, "录制的视频的广播")) {
                String resultPath = intent.getStringExtra("导出的视频的地址");
              
                if (recordCallback != null) {
                    recordCallback.getVideoPath(resultPath);
                    recordCallback = null;
                }
                unregister(recordContext);
            }
        }
    };
    private static ISdkCallBack recordCallback;
    private static Context recordContext;
    
    /**
     * A null context is skipped and any failure from unregistering is discarded, so repeated calls
     * are harmless.
     */
    private static void unregister(Context context){
    	try{
        	if(context!=null){
        		context.unregisterReceiver(resultReceiver);
        	}
        	
    	}catch (Exception e) {
		}
    }
}
