/*
 * Static helpers for the uploader: logging only when Config.DEBUG is on, one AsyncHttpClient
 * shared by every caller, and delivery of a Bundle to a Handler.
 */
package com.rd.aliossuploader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rd.http.AsyncHttpClient;

public class Util
{
	private static AsyncHttpClient asyncHttpClient = null;

	/**
	 * 调试模式下输出日志
	 */
	public static void Log(String tag, String msg)
	{
		if (Config.DEBUG)
		{
			android.util.Log.d(tag, msg);
		}
	}

	/**
	 * Synchronized so that racing first calls still create only one client.
	 */
	public static synchronized AsyncHttpClient getAsyncHttpClient()
	{
		if (asyncHttpClient == null)
		{
			asyncHttpClient = new AsyncHttpClient();
		}
		return asyncHttpClient;
	}

	/**
	 * 向界面发送消息，消息带上bundle当前内容的副本
	 */
	public static void sendHandlerMsg(int what, Bundle bundle, Handler handler)
	{
		Message msg = handler.obtainMessage(what);
		msg.setData(new Bundle(bundle));
		handler.sendMessage(msg);
	}
}
