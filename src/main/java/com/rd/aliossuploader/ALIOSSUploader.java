/*
 * Process-wide singleton that runs one upload at a time on a background thread and reports its
 * progress through a Handler. getInstance builds the shared Uploader from the first call's
 * credentials; later calls return the same instance and ignore their arguments. upload starts a
 * thread only when none is recorded. The thread posts a start message and hands the Handler to
 * Uploader, and a success, failure or finished message clears uploadThread so the next upload can
 * start.
 */
package com.rd.aliossuploader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class ALIOSSUploader implements IAliOssUploader
{
	private static ALIOSSUploader instance = null;
	private static Uploader uploader = null;
	private Thread uploadThread = null;
	private IAilOssUploadResponseHandler uploadResponseHandler = null;

	private ALIOSSUploader()
	{

	}

	public static ALIOSSUploader getInstance(String appkey, String secret, Context cont)
	{
		if (instance == null)
		{
			synchronized (ALIOSSUploader.class)
			{
				// Checked again inside the lock, so two threads racing on the first call create
				// only one Uploader.
				if (instance == null)
				{
					uploader = new Uploader(appkey, secret, cont);
					instance = new ALIOSSUploader();
				}
			}
		}
		return instance;
	}

	@Override
	public void upload(final HashMap<String, String> uploadInfo, IAilOssUploadResponseHandler responseHandler)
	{
		// A call made while an upload is running is ignored, and so is its responseHandler.
		if (uploadThread == null)
		{
			uploadResponseHandler = responseHandler;
			uploadThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					handler.obtainMessage(Config.RES_START).sendToTarget();
					uploader.upload(uploadInfo, handler);
				}
			});
			uploadThread.start();
		}

	}

	@Override
	public Boolean cancel()
	{
		if (uploader != null)
		{
			uploader.cancel();
		}
		return null;
	}

	/**
	 * Bound to the looper of the thread that constructs the singleton, so the callbacks run on
	 * that thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 开始上传
			case Config.RES_START:
			{
				uploadResponseHandler.onStart();
			}
			break;
			// 上传成功
			case Config.RES_SUCCESS:
			{
				String strSuccessMsg = msg.getData().getString("success");
				uploadResponseHandler.onSuccess(strSuccessMsg);
				uploadResponseHandler.onFinished();
				uploadThread = null;
			}
			break;
			// 上传失败
			case Config.RES_FAILURE:
			{
				String strFailedMsg = msg.getData().getString("failed");
				uploadResponseHandler.onFailure(strFailedMsg);
				uploadResponseHandler.onFinished();
				uploadThread = null;
			}
			break;
			// 进度条进度更新
			case Config.RES_PROGRESS_UPDATE:
			{
				String strProgess = msg.getData().getString("progress");
				boolean bisuploadpic = msg.getData().getBoolean("uploadpic");
				// Progress arrives as a decimal string and is truncated, so "42.9" reports 42; a
				// missing or non-numeric value throws.
				uploadResponseHandler.onProgressUpdate(bisuploadpic, (int) Double.parseDouble(strProgess));

			}
			break;
			// 上传结束（无论成功或失败）
			case Config.RES_FINISHED:
			{
				uploadResponseHandler.onFinished();
				uploadThread = null;
			}
			break;
			default:
				break;
			}
		};
	};
}
