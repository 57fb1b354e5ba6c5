/*
 * Uploads a video, and a cover image if one exists, to OSS storage through a chain of steps, and
 * reports progress, success and failure to the caller's Handler using one shared Bundle. upload()
 * checks the file and starts openUpload on a background thread. Its reply supplies the file id,
 * target directories and bucket; setInfo then sends the title and description, doSetPic uploads
 * the thumbnail, doUploadSlice uploads the video and doUploadFinish confirms it. Every server
 * request carries Appkey, Nonce, Timestamp and a SHA-1 Signature header, and the server also signs
 * each OSS request for the token generator. The isLoop flag, cleared by cancel() or by either
 * final message, stops later steps from running.
 */
package com.rd.aliossuploader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.rd.http.JsonHttpResponseHandler;
import com.rd.net.RdHttpClient;
import com.rd.utils.SHA1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Uploader implements IUploader {
	
	
	private String upload_oss_dir;	//文件上传阿里云路径
	private String upload_oss_picdir;	//图片上传阿里云路径
	/**
	 * Server-issued id for this upload. It names both OSS objects (fileid.jpg and fileid plus the
	 * video's extension), is sent to setinfo and finish, and is returned in the success message.
	 */
	private String fileid;
	private String upload_pics_url;
	private String upload_files_url;
	private String access_token = null;
	private String refresh_token = null;
	private String range;
	private int expires_in = 0;
	private int nSplit;
	/**
	 * Starting byte count that a failed video upload reports; reset to 0 on each upload().
	 */
	private int nUploadedSize = 0;	//ossproject 已上传文件大小
	private String m_strUploadedPercent;	//ossproject 已上传文件百分比
	private Api api = null;
	private VideoInfo videoInfo = null;
	private HttpResponseHandler m_httpResponseHandler;
	private Handler handler = null;
	/**
	 * One Bundle is reused for every message of an upload, so keys such as progress, uploadpic,
	 * success and failed build up in it. upload() replaces it each time it is called.
	 */
	private Bundle bundle = null;
	private OSSService ossService;
	public static String TAG = "ALIOSS_Uploader";
	/**
	 * Set by upload() and cleared by cancel(), sendMsg and sendSuccessMsg; each later step and
	 * callback checks it first and returns, so nothing runs after a final message.
	 */
	private Boolean isLoop = false;
	/**
	 * Assigned only when the openupload reply has a bucket field; both OSS objects are created in
	 * this bucket.
	 */
	private OSSBucket sampleBucket;
	
	/*上传步骤*/
	private final int STEP_GET_FILEID = 0;
	/**
	 * Step numbers stored in VideoInfo. HttpResponseHandler.onSuccess dispatches only on
	 * STEP_GET_FILEID and STEP_SET_INFO, and doGotFileId and doSetPic advance the step to
	 * STEP_SET_INFO and STEP_SET_PIC.
	 */
	private final int STEP_CREATE = 1;
	private final int STEP_CREATE_FILE = 2;
	private final int STEP_NEW_SLICE = 3;
	private final int STEP_UPLOAD_SLICE = 4;
	private final int STEP_FINISH = 5;
	private final int STEP_GETSTATUS = 6;
	private final int STEP_REFRESH_TOKEN = 7;
	private final int STEP_AUTHORIZE_CODE = 8;
	private final int STEP_DOWNLOAD_TOUXIANG = 9;
	private final int STEP_SET_INFO = 10;
	private final int STEP_SET_PIC = 11;
	/**
	 * Builds the Api helper from the app key and secret and configures the OSS service: private
	 * ACL, key-based authentication, a server-backed token generator, clock and network settings.
	 */
	public Uploader(final String appkey, final String secret, final Context context)
	{
		api = new Api(appkey, secret, context);
		//ossproject
		ossService = OSSServiceProvider.getService();
		ossService.setApplicationContext(context);
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
		ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
		// The OSS string to sign is posted to the server, which returns the signature. No OSS key
		// is held here, and the call blocks whichever thread the SDK signs on until the HTTP reply
		// arrives.
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
                                        String resource) {
                // The method, MD5, content type and date are joined with newlines; the OSS headers
                // and the resource are appended with no separator between them.
                String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource;

                String timetamp = Long.toString(System.currentTimeMillis());
                String Nonce = Api.newNonce();
                String signaturedata = "";

                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                BasicNameValuePair basicvalue = new BasicNameValuePair("Appkey", api.m_appkey);
                params.add(basicvalue);
                basicvalue = new BasicNameValuePair("Nonce", Nonce);
                params.add(basicvalue);
                basicvalue = new BasicNameValuePair("Timestamp", timetamp);
                params.add(basicvalue);
                // The header signature is SHA-1 over the secret, nonce and timestamp concatenated
                // in that order. For example, with nonce "abc" and timestamp "123" the input is
                // the secret followed by "abc123".
                signaturedata = api.m_secret + Nonce + timetamp;
                String sig = SHA1.SHA1(signaturedata);
                basicvalue = new BasicNameValuePair("Signature", sig);
                params.add(basicvalue);

                RdHttpClient.setHeaders(params);
                String strRet;

                //post方式请求
                strRet = RdHttpClient.post("http://video-api.example/api/video/getsignature2",
                        new BasicNameValuePair("StringToSign", content));
                // A null or empty reply becomes "", and CR and LF are stripped so that a trailing
                // newline does not end up in the Authorization value.
                strRet = TextUtils.isEmpty(strRet) ? "" : strRet.replaceAll("\r|\n", "");

                return strRet;
            }
        });

		// Sets the SDK's reference time from the device clock in epoch seconds, taken once at
		// construction.
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);

		// 30 s connect and socket timeouts, at most 5 concurrent OSS tasks, and no security
		// tunnel.
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(30000);
		conf.setSocketTimeout(30000);
		conf.setMaxConcurrentTaskNum(5);
		conf.setIsSecurityTunnelRequired(false);
		ossService.setClientConfiguration(conf);
	}
	/**
	 * Entry point. It stores the caller's Handler, builds a fresh Bundle and VideoInfo, and either
	 * reports a missing file or starts the chain.
	 */
	@Override
	public void upload(HashMap<String,String> uploadInfo,Handler handler)
	{		
		//保存主界面消息handler，向主界面发送消息
		this.handler = handler;
		
		bundle = new Bundle();
		isLoop = true;
		//设置上传文件信息
		videoInfo = new VideoInfo(uploadInfo);
		//验证视频文件是否存在
		if(!videoInfo.checkUploadInfo()){
			// Sends RES_FAILURE at once; no request is made and isLoop goes back to false.
			sendMsg("视频文件不存在!");
		}else{
			Config.DEBUG=true;//http 日志
	        Util.getAsyncHttpClient().setTimeout(Config.TIMEOUT);
	        // openUpload runs on its own thread, so this method returns before any network reply
	        // arrives.
	        nUploadedSize = 0;
			//开始上传，获取fileid
	        openUpload();
	        // 使用自定义的回调函数来处理请求返回
	        m_httpResponseHandler = new HttpResponseHandler(videoInfo);
		}
	}
	@Override
	public void cancel()
	{
		// Only clears the flag. An OSS transfer that is already running keeps going, but every
		// later step returns early; a video upload that finishes after cancel sends RES_FINISHED
		// instead of calling finish.
		isLoop = false;
	}
	public VideoInfo getVideoInfo()
	{
		return videoInfo;
	}
	//自定义网络请求回调函数
	class HttpResponseHandler extends JsonHttpResponseHandler
	{
		//对应上传视频的信息
		private VideoInfo videoInfo;
		
		/**
		 * Holds the VideoInfo whose step decides how each JSON reply is routed.
		 */
		HttpResponseHandler(VideoInfo videoInfo)
		{
			super();
			//设置上传视频信息
			this.videoInfo = videoInfo;
		}
		public VideoInfo getVideoInfo()
		{
			return videoInfo;
		}
		/**
		 * Logs every failure. Only connection-level IOExceptions are reported to the caller;
		 * HttpResponseException, which signals an HTTP error status, is logged only.
		 */
		@Override
		protected void handleFailureMessage(Throwable e, String errorResponse) {
			super.handleFailureMessage(e, errorResponse);
			Util.Log("upload failuer",e.toString());
			Util.Log("upload failuer error",errorResponse);
            
            //仅连接异常时通知失败
            if(!(e instanceof HttpResponseException) && e instanceof IOException){
            	sendMsg("连接异常 handleFailureMessage");
            }
		}

		@Override
		protected void handleSuccessJsonMessage(int statusCode, Object jsonResponse) {
			super.handleSuccessJsonMessage(statusCode, jsonResponse);
		}

		/**
		 * Ignores replies after cancel or a final message. Otherwise it routes the reply by the
		 * current step: a file-id reply goes to doGotFileId and a set-info reply goes to doSetPic.
		 */
		@Override
		public void onSuccess(int result, JSONObject response){

			Util.Log("result", response.toString());
			if(!isLoop) return;
			switch (videoInfo.getStep()) {

			case STEP_GET_FILEID:
				doGotFileId(response,this);
				break;

			case STEP_SET_INFO:
				doSetPic(response,this);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Stops the chain, drops the VideoInfo and sends RES_SUCCESS with the file id under "success".
	 */
	private void sendSuccessMsg()
	{
		isLoop = false;//ossproject 停止逻辑处理
		videoInfo = null;	
		bundle.putString("success", fileid);
		Util.sendHandlerMsg(Config.RES_SUCCESS, bundle, handler);
	}
	/**
	 * Terminal failure: stops the chain, drops the VideoInfo and sends RES_FAILURE with the text
	 * under "failed".
	 */
	private void sendMsg(String strError)
	{
		isLoop = false;	//ossproject 停止逻辑处理
		videoInfo = null;
		bundle.putString("failed", strError);
		Util.sendHandlerMsg(Config.RES_FAILURE, bundle, handler);
	}
	
	/**
	 * 新视频创建 获取fileid
     */
	public void openUpload() {
		// Posts the file's extension, its size and the os value "2" to openupload on a new thread,
		// then reads the upload target from the reply.
		new Thread(new Runnable() {
	    	@Override
	        public void run() {
	    		
				String timetamp = Long.toString(System.currentTimeMillis());
		        String Nonce = Api.newNonce();
		       
		        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		        BasicNameValuePair basicvalue = new BasicNameValuePair("Appkey", api.m_appkey);
		        params.add(basicvalue);
		        basicvalue = new BasicNameValuePair("Nonce",Nonce);
		        params.add(basicvalue);
		        basicvalue = new BasicNameValuePair("Timestamp",timetamp);
		        params.add(basicvalue);
		        //计算签名
		        String signaturedata = api.m_secret + Nonce + timetamp;
		        String sig = SHA1.SHA1(signaturedata);
		        basicvalue = new BasicNameValuePair("Signature",sig);
		        params.add(basicvalue);
		    	
		    	RdHttpClient.setHeaders(params);
				String strRet = "";

	    		//post方式请求
	    		strRet = RdHttpClient.post("http://video-api.example/api/video/openupload",
	    				new BasicNameValuePair("suffix",videoInfo.getUploadInfo("ext")),
	    				new BasicNameValuePair("size",videoInfo.getUploadInfo("file_size")),
	    				new BasicNameValuePair("os","2"));
		    	
                // A non-JSON reply or a missing field throws JSONException, which is reported as a
                // failure; a code other than 200 sends the whole reply back as the error.
                try {
					JSONObjectEx jsonex = new JSONObjectEx(strRet);
					Util.Log("openupload:",""+jsonex.toString());
					if (jsonex != null) {
						if (200 == jsonex.getInt("code"))
						{
							// Reports 0 % before any upload so the caller can show that the chain
							// has started.
							bundle.putString("progress", "0");
							Util.sendHandlerMsg(Config.RES_PROGRESS_UPDATE, bundle, handler);

							JSONObject jsonData = jsonex.getJSONObject("data");
							fileid = jsonData.getString("fileid");
							upload_oss_dir = jsonData.getString("filedir");
							upload_oss_picdir = jsonData.getString("thumbdir");
							// Without a bucket field, sampleBucket keeps whatever value it already
							// had from an earlier upload.
							if (jsonData.has("bucket")) {
								//ossproject start
								sampleBucket = ossService.getOssBucket(jsonData.getString("bucket"));
								sampleBucket.setBucketACL(AccessControlList.PRIVATE);
								//ossproject end
							}
							// Chains to setInfo, which starts yet another thread, so each server
							// step runs off the thread that started it.
							setInfo();
						}
						else{
							sendMsg("setInfo_ret: "+jsonex.toString());
						}
					}
				} catch (JSONException e) {
					sendMsg("setInfo_ret: "+e.getMessage());
				}
	        }
	    }).start();
    }
	
	/**
	 * 设置视频标题和描述
     */
	public void setInfo() {
		// Sends the video's title and description for this fileid; on code 200 it continues to
		// doSetPic with the same reply.
		new Thread(new Runnable() {
	    	@Override
	        public void run() {
	    		
				String timetamp = Long.toString(System.currentTimeMillis());
		        String Nonce = Api.newNonce();
		       
		        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		        BasicNameValuePair basicvalue = new BasicNameValuePair("Appkey", api.m_appkey);
		        params.add(basicvalue);
		        basicvalue = new BasicNameValuePair("Nonce",Nonce);
		        params.add(basicvalue);
		        basicvalue = new BasicNameValuePair("Timestamp",timetamp);
		        params.add(basicvalue);
		        //计算签名
		        String signaturedata = api.m_secret + Nonce + timetamp;
		        String sig = SHA1.SHA1(signaturedata);
		        basicvalue = new BasicNameValuePair("Signature",sig);
		        params.add(basicvalue);
		    	
		    	RdHttpClient.setHeaders(params);
				String strRet = "";

	    		//post方式请求
	    		strRet = RdHttpClient.post("http://video-api.example/api/video/setinfo",
	    				new BasicNameValuePair("fileid",fileid),
	    				new BasicNameValuePair("title",videoInfo.getUploadInfo("title")),
	    				new BasicNameValuePair("content",videoInfo.getUploadInfo("description")));
                try {
					JSONObjectEx jsonex = new JSONObjectEx(strRet);
					Util.Log("setInfo:",""+jsonex.toString());
					if (jsonex != null) {
						if (200 == jsonex.getInt("code"))
						{
							bundle.putString("progress", "0");
							Util.sendHandlerMsg(Config.RES_PROGRESS_UPDATE, bundle, handler);
							// The reply is passed on as is, since doSetPic checks its code again;
							// m_httpResponseHandler is used only so the step can be advanced on
							// its VideoInfo.
							doSetPic(new JSONObject(strRet),m_httpResponseHandler);
						}
						else{
							sendMsg("setInfo_ret: "+jsonex.toString());
						}
					}
				} catch (JSONException e) {
					sendMsg("setInfo_ret: "+e.getMessage());
				}
	        }
	    }).start();
    }
	/**
	 * 处理返回的fileid并设置视频信息
     */
	public void doGotFileId(JSONObject response,HttpResponseHandler httpResponseHandler)
	{
		// Parses the fileid reply on the handler path, the same way openUpload does, then asks
		// Api.setInfo to send the title and description asynchronously.
		try {
			JSONObjectEx jsonex = new JSONObjectEx(response.toString());
			Log.d("GET FileId",response.toString());
			if (jsonex != null && 200 == jsonex.getInt("code"))
			{
				bundle.putString("progress", "0");
				Util.sendHandlerMsg(Config.RES_PROGRESS_UPDATE, bundle, handler);

				JSONObject jsonData = jsonex.getJSONObject("data");
				fileid = jsonData.getString("fileid");
				upload_oss_dir = jsonData.getString("filedir");
				upload_oss_picdir = jsonData.getString("thumbdir");
				if (jsonData.has("bucket")) {
					//ossproject start
					sampleBucket = ossService.getOssBucket(jsonData.getString("bucket"));
					sampleBucket.setBucketACL(AccessControlList.PRIVATE);
					//ossproject end
				}

				// The step must change before the request starts, so that onSuccess routes the
				// set-info reply to doSetPic rather than here.
				httpResponseHandler.getVideoInfo().setStep(STEP_SET_INFO);
				api.setInfo(api.m_appkey, api.m_secret, fileid, videoInfo.getUploadInfo("title"), videoInfo.getUploadInfo("description"), httpResponseHandler);
			}
			else{
				sendMsg("setInfo_ret: code != 200"+(response!=null?response.toString():"null"));
			}
		} catch (JSONException e) {
			sendMsg("setInfo_ret: "+e.getMessage());
		}
	}
	/**
	 * 上传封面图
	 */
	public void doSetPic(JSONObject response,HttpResponseHandler httpResponseHandler)
	{
		// Uploads the cover image if its file exists, then always moves on to doUploadSlice unless
		// the reply code or the file path is rejected.
		if(!isLoop) return;
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		try {
			JSONObjectEx jsonex = new JSONObjectEx(response.toString());
			if (jsonex != null && 200 == jsonex.getInt("code"))
			{
				httpResponseHandler.getVideoInfo().setStep(STEP_SET_PIC);
				//检查是否设置封面图
				String strPath = videoInfo.getUploadInfo("thumbnail_path");
				File file1 = new File(strPath);
				//ossproject start
				if (!file1.exists()) {
					// No thumbnail on disk: a {"code":"200"} object is built so that
					// doUploadSlice's check passes and the video upload starts directly.
					Util.Log("doSetPic", "没有设置图片，直接上传视频！");
					JSONObject result = new JSONObject();
					try {
						result.put("code", "200");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					doUploadSlice(result);
				}else {
					// The thumbnail goes to thumbdir/fileid.jpg. For example, with thumbdir "pics"
					// and fileid "42" the key is pics/42.jpg.
					OSSFile bigfFile = ossService.getOssFile(sampleBucket, upload_oss_picdir + "/" + fileid + ".jpg");
					try {

						bigfFile.setUploadFilePath(videoInfo.getUploadInfo("thumbnail_path"), "application/octet-stream");
						// onSuccess and onFailure both call doUploadSlice with a code-200 object,
						// so a failed cover upload does not stop the video upload.
						bigfFile.ResumableUploadInBackground(new SaveCallback() {
							int uploadSize = 0;
							String uploadPercent;

							@Override
							public void onSuccess(String objectKey) {
								Util.Log("doSetPic", "图片上传成功哦！");
								JSONObject result = new JSONObject();
								try {
									result.put("code", "200");
								} catch (JSONException e2) {
									e2.printStackTrace();
								}
								doUploadSlice(result);
							}

							@Override
							public void onProgress(String objectKey, int byteCount, int totalSize) {
								uploadSize = byteCount;
								// The cast to float comes before the division so that it is not
								// integer division. For example, 512 of 2048 bytes gives 25.0,
								// which is sent as "25".
								float num = ((float) byteCount / totalSize) * 100;
								uploadPercent = Integer.toString(Math.round(num));
								bundle.putString("progress", uploadPercent);
								// uploadpic=true marks these progress messages as belonging to the
								// thumbnail; the video upload sends false.
								bundle.putBoolean("uploadpic", true);
								Util.sendHandlerMsg(Config.RES_PROGRESS_UPDATE, bundle, handler);
							}

							@Override
							public void onFailure(String objectKey, OSSException ossException) {
								//封面图失败时仍继续上传视频
								Util.Log("doSetPic", "图片上传失败哦！" + ossException.toString());
								JSONObject result = new JSONObject();
								try {
									result.put("code", "200");
								} catch (JSONException e2) {
									e2.printStackTrace();
								}
								doUploadSlice(result);
							}
						});
					} catch (FileNotFoundException e) {
						sendMsg("UploadPic_ret: " + e.getMessage());
						e.printStackTrace();
					}
				}
				//ossproject end
			}
			else{
				sendMsg("UploadPic_ret: code != 200");
			}
		} catch (JSONException e) {
			sendMsg("UploadPic_ret: "+e.getMessage());
		} 
	}
	/**
	 * Uploads the video file to OSS with resumable upload in the background. The response passed
	 * in only reports whether the previous step succeeded.
	 */
	public void doUploadSlice(JSONObject response)
	{
		if(!isLoop) return;
		
		//ossproject start
		boolean bPicUPloadFailed = false;
		try {
			JSONObjectEx jsonex = new JSONObjectEx(response.toString());
			// Any code other than 200, or a reply that cannot be parsed, ends the chain with the
			// reply text as the error.
			if (jsonex == null || jsonex.getInt("code") != 200) {
				bPicUPloadFailed = true;
			}
		} catch (JSONException e) {
			bPicUPloadFailed = true;
		}
		if (bPicUPloadFailed) {
			sendMsg("UploadPic_ret: " + response.toString());
		} else {
			//ossproject 获取上传文件扩展名
			String strExtensionName = getExtensionName(videoInfo.getUploadInfo("file_name"));
			//ossproject 指定上传oss路径
			OSSFile bigfFile = ossService.getOssFile(sampleBucket, upload_oss_dir + "/" + fileid + strExtensionName);
			try {
				bigfFile.setUploadFilePath(videoInfo.getUploadInfo("file_name"), "application/octet-stream");
				bigfFile.ResumableUploadInBackground(new SaveCallback() {
					// The transfer state starts from the fields and is then updated by onProgress,
					// so that onFailure can report how far the upload got.
					int uploadSize = nUploadedSize;
					String uploadPercent = m_strUploadedPercent;

					@Override
					public void onSuccess(String objectKey) {
						// Cancelled while the transfer was running: the caller gets RES_FINISHED
						// and the finish request is skipped.
						if(!isLoop) {
							Util.sendHandlerMsg(Config.RES_FINISHED, bundle, handler);
							return;
						}
						doUploadFinish();
					}

					@Override
					public void onProgress(String objectKey, int byteCount, int totalSize) {
						uploadSize = byteCount;
						float num = ((float) byteCount / totalSize) * 100;
						uploadPercent = Integer.toString(Math.round(num));
						bundle.putString("progress", uploadPercent);
						bundle.putBoolean("uploadpic", false);
						Util.sendHandlerMsg(Config.RES_PROGRESS_UPDATE, bundle, handler);
					}

					@Override
					public void onFailure(String objectKey, OSSException ossException) {

						// Gathers the id, the bytes sent, the percentage, the range, the upload
						// URL and the file name into JSON, and sends it as the failure text so the
						// caller can see how far the upload went.
						JSONObject uploadInfo = new JSONObject();
						try {
							uploadInfo.put("uploadFileid", fileid);
							uploadInfo.put("uploadedSize", String.valueOf(uploadSize));
							uploadInfo.put("uploadPercent", uploadPercent);
							uploadInfo.put("uploadRange", range);
							uploadInfo.put("uploadUrl", upload_files_url);
							uploadInfo.put("uploadedFileName", videoInfo.getUploadInfo("file_name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						sendMsg("UploadSlice_ret: uploadInfo:" + uploadInfo.toString());
					}
				});
			} catch (FileNotFoundException e) {
				sendMsg("UploadSlice_ret: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	/**
	 * Tells the server the upload is complete, using the same signed headers; only a code-200
	 * reply produces the success message.
	 */
	public void doUploadFinish()
	{
		new Thread(new Runnable() {
	    	@Override
	        public void run() {
	    		
				String timetamp = Long.toString(System.currentTimeMillis());
		        String Nonce = Api.newNonce();
		       
		        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		        BasicNameValuePair basicvalue = new BasicNameValuePair("Appkey", api.m_appkey);
		        params.add(basicvalue);
		        basicvalue = new BasicNameValuePair("Nonce",Nonce);
		        params.add(basicvalue);
		        basicvalue = new BasicNameValuePair("Timestamp",timetamp);
		        params.add(basicvalue);
		        //计算签名
		        String signaturedata = api.m_secret + Nonce + timetamp;
		        String sig = SHA1.SHA1(signaturedata);
		        basicvalue = new BasicNameValuePair("Signature",sig);
		        params.add(basicvalue);
		    	
		    	RdHttpClient.setHeaders(params);
				String strRet = "";

	    		//post方式请求
	    		strRet = RdHttpClient.post("http://video-api.example/api/video/finish",
	    				new BasicNameValuePair("fileid",fileid));
                try {
					JSONObjectEx jsonex = new JSONObjectEx(strRet);
					Util.Log("sendSuccessAndGetStatus:",""+jsonex.toString());
					if (jsonex != null) {
						if (200 == jsonex.getInt("code"))
						{
							sendSuccessMsg();
						}
						else{
							sendMsg("setInfo_ret: "+jsonex.toString());
						}
					}
				} catch (JSONException e) {
					sendMsg("setInfo_ret: "+e.getMessage());
				}
	        }
	    }).start();
    }

	/**
	 * Returns the last dot and everything after it in the file name, with any directories removed,
	 * or "" if there is no dot. For example, "/a.b/video.mp4" gives ".mp4", and "/a.b/video" gives
	 * "" because the dot in the directory is ignored.
	 */
	public static String getExtensionName(String filename) {
		File f = new File(filename);
		String fileName = f.getName();
		int dot = fileName.lastIndexOf(".");
		String suffix = dot >= 0 ? fileName.substring(dot) : "";
		return suffix;
	}
}
