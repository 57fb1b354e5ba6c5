/*
 * Wraps one lazily created RdOSSService in a process-wide singleton, so callers can upload a
 * picture and video pair and can query, delete or get play URLs for uploaded videos. Each
 * operation first stores the context, app key and secret it is given. It then creates the service
 * through RdOSSService.initWithAPPKey only if none exists and forwards the call. An existing
 * service is kept even when new keys arrive, but initWithAPPKey always builds a new one. The
 * listener from setUploaderListener is read when uploadFile runs, so set it before uploading.
 * Query results reach the caller only through the AsyncHttpResponseHandler it passes in.
 */
package com.pelrotia.recruit.uploadvideo.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.rd.http.AsyncHttpResponseHandler;
import com.rd.upload.RdOSSService;
import com.rd.utils.FileLog;

import java.util.HashMap;

public class UploadHandler {

	/** 单例 */
	private static UploadHandler g_whIntance;

	/** 上下文 */
	private Context m_context;

	/** 原视频路径 */
	private String m_strOriginVideoPath;

	/** 原微博内容 */
	private String m_strShareText;

	// ////////////////////// OSS转码服务 ////////////////////////
	/** 原图片路径 */
	private String m_strOriginPicPath;

	/** 上传进度监听器 */
	public RdOSSService.VideoUploaderListener m_VideoUploaderListener;

	/** OSS转码服务 */
	RdOSSService m_OSSService = null;

	private String appkey;
	private String secret;

	// 定义一个Action，当在进行上传服务时，可以将上传的进度发送给你当前的activity,并且刷新ui;
	public static final String ACTION = "uploading上传进度";

	/**
	 * 初始化相关变量
	 */
	private UploadHandler() {
		// Runs once, on the first getInstance call, so ACTION is handed to RdOSSService before any
		// method here can create a service.
		RdOSSService.setUploadAction(ACTION);
	}

	/**
	 * 获取唯一访问入口
	 * 
	 * @return
	 */
	public static UploadHandler getInstance() {
		// The instance is created on the first call and the same one is returned from then on.
		if (null == g_whIntance) {
			g_whIntance = new UploadHandler();
		}
		return g_whIntance;
	}

	public boolean initWithAPPKey(Context context, String strappkey,
			String strsecret) {
		m_context = context;
		appkey = strappkey;
		secret = strsecret;
		
		// Always replaces any existing service, so later calls use these keys. Its failure
		// callback is empty, so initialization errors are dropped.
		m_OSSService = RdOSSService.initWithAPPKey(m_context,
				appkey, secret, new AsyncHttpResponseHandler() {

					
					@Override
					public void onFailure(Throwable error, String content) {
					
					}
				});

		// Reports true whatever initWithAPPKey produced; uploadFile checks for a null service
		// itself.
		return true;
	}

	/**
	 * 设置上传进度监听器，监听器是有OSSService调用，更新UI或者需要继续做操作。
	 * 
	 * @param videoUploaderListener
	 */
	public void setUploaderListener(
			RdOSSService.VideoUploaderListener videoUploaderListener) {
		this.m_VideoUploaderListener = videoUploaderListener;
	}
	
	/**
	 * 上传多媒体文件
	 *
	 * @param strUploadPicPath
	 *            上传的图片路径
	 * @param strUploadVideoPath
	 *            上传的视频路径
	 * @param strShareText
	 *            上传的话题文本
	 * @return
	 */
	public boolean uploadFile(Context context, String strappkey,
			String strsecret, String strUploadPicPath,
			String strUploadVideoPath, String strShareText) {

		m_context = context;

		m_strShareText = strShareText;
		m_strOriginPicPath = strUploadPicPath;
		m_strOriginVideoPath = strUploadVideoPath;

		appkey = strappkey;
		secret = strsecret;
		/*
		 * OSS服务
		 */
		HashMap<String, String> Parma = new HashMap<String, String>();
		Parma.put("title", m_strShareText);// 视频标题
		Parma.put("descripation", "测试视频");// 视频描述
		Parma.put("videoLocalId", "0");// 视频本地id：

		// Creates the service only if initWithAPPKey has not been called or an earlier attempt
		// left none. Failures are logged under the tag "error".
		if (m_OSSService == null) {
			m_OSSService = RdOSSService.initWithAPPKey(m_context,
					appkey, secret, new AsyncHttpResponseHandler() {

						
						@Override
						public void onFailure(Throwable error,
								String content) {
							Log.e("error", content);
						}
					});
		}
		if (m_OSSService != null) {
			// Sends the picture path, video path, share text as title, a fixed description and the
			// current progress listener. A true result means the upload started, not that it
			// finished.
			if (m_OSSService.startUpload(m_strOriginPicPath,
					m_strOriginVideoPath, m_strShareText, "测试视频",
					m_VideoUploaderListener)) {
				return true;
			} else {
				// A refused start is logged and falls through to return false.
				FileLog.writeLog("weiboHandle->doUploadVideoWhileForcePlatform"
						+ "->uploadVideo ->false");
			}
		} else {
			FileLog.writeLog("weiboHandle->doUploadVideoWhileForcePlatform"
					+ "->uploadVide==null");
			// When no service could be created, the share text and video path are cleared; the
			// picture path is kept.
			m_strShareText = null;
			m_strOriginVideoPath = null;
		}
		return false;
	}

	// ////////////////////// OSS转码服务 ///////////////////////
	
	public void deletevideo(Context context,String strappkey,String strsecret,String fileid,AsyncHttpResponseHandler resHandler){

		m_context = context;
		
		appkey = strappkey;
		secret = strsecret;

		if (m_OSSService == null) {
			m_OSSService = RdOSSService.initWithAPPKey(m_context,
					appkey, secret, new AsyncHttpResponseHandler() {

						public void onFailure(Throwable error,
								String content) {
							// Uses m_context, which holds the context from the most recent call on
							// this singleton, not necessarily the one passed here.
							Toast.makeText(m_context, content,
									Toast.LENGTH_LONG).show();
						};
					});
		}
		if (m_OSSService != null) {
			// The outcome reaches the caller only through resHandler; nothing is returned.
			m_OSSService.deleteVideo(fileid,resHandler);
		}
	}
	
	public void getvideoStatus(Context context,String strappkey,String strsecret,String fileid,AsyncHttpResponseHandler resHandler){

		m_context = context;
		
		appkey = strappkey;
		secret = strsecret;

		if (m_OSSService == null) {
			m_OSSService = RdOSSService.initWithAPPKey(m_context,
					appkey, secret, new AsyncHttpResponseHandler() {

						// Initialization failures here are ignored silently, unlike the toast
						// shown by deletevideo, getvideoinfo and getvideourl.
						public void onFailure(Throwable error,
								String content) {

						};
					});
		}
		if (m_OSSService != null) {
			m_OSSService.getVideoStatus(fileid,resHandler);
		}
	}
	public void getvideoinfo(Context context,String strappkey,String strsecret,String fileid,AsyncHttpResponseHandler resHandler){

		m_context = context;
		
		appkey = strappkey;
		secret = strsecret;

		if (m_OSSService == null) {
			m_OSSService = RdOSSService.initWithAPPKey(m_context,
					appkey, secret, new AsyncHttpResponseHandler() {

						public void onFailure(Throwable error,
								String content) {
							Toast.makeText(m_context, content,
									Toast.LENGTH_LONG).show();
						};
					});
		}
		if (m_OSSService != null) {
			m_OSSService.getVideoInfomation(fileid,resHandler);
		}
	}
	public void getvideourl(Context context,String strappkey,String strsecret,String fileid,AsyncHttpResponseHandler resHandler){

		m_context = context;
		
		appkey = strappkey;
		secret = strsecret;
		

		if (m_OSSService == null) {
			m_OSSService = RdOSSService.initWithAPPKey(m_context,
					appkey, secret, new AsyncHttpResponseHandler() {

						public void onFailure(Throwable error,
								String content) {
							Toast.makeText(m_context, content,
									Toast.LENGTH_LONG).show();
						};
					});
		}
		if (m_OSSService != null) {
			m_OSSService.getVideoPlayUrl(fileid,resHandler);
		}
	}
}
