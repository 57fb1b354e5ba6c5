/*
 * Sends an app key, a secret, the package name and a signed header to native checkAppkey, and
 * answers feature switches from the native enable() string. init must run first with a non-null
 * context, because the preference reads use the context it stores. Each enable method reads one of
 * seven dash-separated flags.
 */
package com.rd.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RdAuth {

	private static final String SP_NAME = "data";
	private static final String APPSECRET = "appSecret";

	/**
	 * Filled on the first checkEnable call and kept afterwards, even when the part count is wrong,
	 * since only null triggers a refill.
	 */
	private static String[] sps;

	private static Context context;

	public static void init(Context _context, String appKey, String AppSecret) {
		if (_context == null) {
			Log.e("RdAuth", "init failed _context is null");
			return;
		}

		if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(AppSecret)) {
			Log.e("RdAuth", "init failed appKey or AppSecret is null");
			return;
		}

		context = _context;

		// This needs the context stored on the line above. A secret saved in preferences wins
		// here, and the argument is the fallback.
		String secret = getAppSecret();
		if (TextUtils.isEmpty(secret)) {
			secret = AppSecret;
		}

		String mAppSecret = AppSecret;
		// Only the first 32 characters sign the header and reach checkAppkey, so a 40-character
		// secret loses its last 8.
		if (AppSecret.length() > 32) {
			mAppSecret = AppSecret.substring(0, 32);
		}

		checkAppkey(appKey, mAppSecret, context.getPackageName(),
				getRdHeader(appKey, mAppSecret), secret);
	}

	private static String getRdHeader(String appKey, String AppSecret) {
		String nonce = "1234566";
		String timestamp = Long.toString(System.currentTimeMillis());

		// The signature is the lowercase hex SHA-1 of secret, nonce and millisecond timestamp. The
		// header reads Appkey:<key>_Nonce:<nonce>_Timestamp:<ms>_Signature:<40 hex chars>.
		String signature = AppSecret + nonce + timestamp;
		signature = SHA1(signature);

		String head = "Appkey:" + appKey + "_";
		head = head + "Nonce:" + nonce + "_";
		head = head + "Timestamp:" + timestamp + "_";
		head = head + "Signature:" + signature;

		return head;
	}

	public static native void checkAppkey(String appKey, String appSecret,
			String packageName, String rdHeader, String przSecret);

	private static void saveData(String info) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(APPSECRET, info);
		editor.commit();
	}

	private static String getAppSecret() {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, 0);
		String mAppSecret = sp.getString(APPSECRET, "");
		return mAppSecret;
	}

	private static boolean checkEnable(int index) {
		if (sps == null) {
			String enable = enable();
			sps = enable.split("-");
		}

		// Exactly seven parts are needed, one per enable method; otherwise every flag reads false.
		// A part turns its feature on only when it is "1".
		if (sps == null || sps.length != 7) {
			return false;
		}

		return sps[index].equals("1");
	}

	public static boolean enableLiveBase() {
		return checkEnable(0);
	}

	public static boolean enableLiveYun() {
		return checkEnable(1);
	}

	public static boolean enableYunYun() {
		return checkEnable(2);
	}

	public static boolean enableEditorBase() {
		return checkEnable(3);
	}

	public static boolean enableEditorAdv() {
		return checkEnable(4);
	}

	public static boolean enableScreenBase() {
		return checkEnable(5);
	}

	public static boolean enableScreenAdv() {
		return checkEnable(6);
	}

	private static String SHA1(String decript) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(decript.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// 字节数组转换为 十六进制 数
			for (int i = 0; i < messageDigest.length; i++) {
				// & 0xFF turns negative bytes positive, and a single digit gets a leading zero. So
				// byte 0x0A gives "0a", and the 20 bytes always give 40 characters.
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static native boolean inited();

	public static native String enable();
}
