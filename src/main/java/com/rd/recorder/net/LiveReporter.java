/*
 * Wraps live-session calls to a backend: it stores credentials, asks for an upload location,
 * uploads one file, posts numeric status updates, and builds a device description string. The JSON
 * calls run in the background through HttpClient2.post, while uploadFile blocks until the server
 * answers.
 */
package com.rd.recorder.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveReporter {

	private static String deviceInfo = "未知";

	/**
	 * Must run before any request here, because every request is signed with these credentials.
	 */
	public static void init(String key, String secret) {
		HttpClient2.init(key, secret);
	}

	/**
	 * Posts {"liveid": liveId} in the background; the result arrives at handler.
	 */
	public static void getUploadPath(ResponseHandler handler, String liveId) {
		JSONObject json = new JSONObject();
		try {
			json.put("liveid", liveId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpClient2.post("http://live-api.example/api/live/getuploadpath",
				handler, json.toString());
	}

	/**
	 * Blocks the calling thread, so Android does not allow it on the main thread. Sends the file
	 * as part "upfile" and liveId as a form field, with no progress listener, and returns the
	 * response text or an empty string.
	 */
	public static String uploadFile(String path, String filePath, String liveId) {
		HashMap<String, String> files = new HashMap<String, String>();
		HashMap<String, String> params = new HashMap<String, String>();
		files.put("upfile", filePath);
		params.put("liveid", liveId);
		return HttpClient2.upload(null, path, files, params);
	}

	/**
	 * Status goes as a string value, and no handler is given, so the outcome is not reported
	 * anywhere.
	 */
	private static void setStatus(String liveId, int status) {
		JSONObject json = new JSONObject();
		try {
			json.put("liveid", liveId);
			json.put("status", Integer.toString(status));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpClient2.post("http://live-api.example/api/live/setliveid", null, json.toString());
	}

	public static void reportEnded(String liveId) {
		// A null or empty id sends nothing.
		if (!TextUtils.isEmpty(liveId)) {
			setStatus(liveId, 2);
		}
	}
	
	public static void reportPaused(String liveId) {
		if (!TextUtils.isEmpty(liveId)) {
			setStatus(liveId, 4);
		}
	}

	public static void reportStarted(String liveId) {
		if (!TextUtils.isEmpty(liveId)) {
			setStatus(liveId, 3);
		}
	}

	public static String getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Builds a string such as "Model=X&VN=1.0&VC=5&OS=..&PRODUCT=..". With a null context, or when
	 * the package is not found, only the Model part is kept. Until this runs, getDeviceInfo
	 * returns the default text.
	 */
	public static void collectDeviceInfo(Context context) {

		new Build();

		StringBuilder sb = new StringBuilder(100);
		sb.append("Model=" + Build.MODEL);
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			try {
				pi = pm.getPackageInfo(context.getPackageName(), 0);
				sb.append("&VN=" + pi.versionName);
				sb.append("&VC=" + pi.versionCode);
				sb.append("&OS=" + Build.VERSION.RELEASE);
				sb.append("&PRODUCT=" + Build.PRODUCT);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		deviceInfo = sb.toString();
	}
}
