/*
 * Signs and sends the three upload-server requests: opening an upload, setting a file's title and
 * description, and reporting that a file is finished. Each method puts its form fields in
 * RequestParams and builds Appkey, Nonce, Timestamp and Signature headers. It then sets those
 * headers on RdHttpClient and posts asynchronously to a Config URL. The caller's handler receives
 * the response.
 */
package com.rd.aliossuploader;

import android.content.Context;
import android.util.Log;

import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.RequestParams;
import com.rd.net.RdHttpClient;
import com.rd.utils.SHA1;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class Api implements IRequest
{
	public String m_appkey = null;
	public String m_secret = null;
	public Context m_context = null;

	private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	static String newNonce()
	{
		// nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, so adding 1 yields a nonce from 1 to
		// 2147483647 without overflow.
		return String.valueOf(NONCE_RANDOM.nextInt(Integer.MAX_VALUE) + 1);
	}

	public Api(String appkey, String secret, Context cont)
	{
		m_appkey = appkey;
		m_secret = secret;
		m_context = cont;
	}

	@Override
	public void openUpload(String strtoken, String strFileuffix, String strAppkey, String strAppSecret, String strFilesize, String strProduct, String strtVtime, String strtOs, String strGuid,
			AsyncHttpResponseHandler responseHandler)
	{


		RequestParams params = new RequestParams();
		params.put("suffix", strFileuffix);
		params.put("size", strFilesize);
		params.put("os", strtOs);

		// The timestamp is in milliseconds since the epoch, sent as a decimal string.
		String timetamp = Long.toString(System.currentTimeMillis());
		String Nonce = newNonce();
		
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("Appkey", strAppkey));
		list.add(new BasicNameValuePair("Nonce", Nonce));
		list.add(new BasicNameValuePair("Timestamp", timetamp));
		// The secret, nonce and timestamp are joined with no separator; secret "s", nonce "7" and
		// time "1000" give "s71000". Only its SHA1 result goes into the headers, never the secret
		// itself.
		String value = strAppSecret + Nonce + timetamp;
		String sig = SHA1.SHA1(value);
		list.add(new BasicNameValuePair("Signature", sig));

		// setHeaders is a static call on the shared client, so it must come before asyncPost for
		// this request to carry these headers.
		RdHttpClient.setHeaders(list);
		RdHttpClient.asyncPost(Config.OPEN_UPLOAD, params, responseHandler);
	}

	@Override
	public void setInfo(String strAppkey, String strAppSecret, String fileid, String title, String description, AsyncHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
		params.put("fileid", fileid);
		params.put("title", title);
		params.put("content", description);

		String timetamp = Long.toString(System.currentTimeMillis());
		String Nonce = newNonce();
		
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("Appkey", strAppkey));
		list.add(new BasicNameValuePair("Nonce", Nonce));
		list.add(new BasicNameValuePair("Timestamp", timetamp));
		String value = strAppSecret + Nonce + timetamp;
		String sig = SHA1.SHA1(value);
		list.add(new BasicNameValuePair("Signature", sig));

		RdHttpClient.setHeaders(list);
		
		RdHttpClient.asyncPost(Config.SET_INFO, params, responseHandler);
	}

	@Override
	public void upload_finish(String strAppkey, String strAppSecret, String fileid, AsyncHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
		params.put("fileid", fileid);
		String timetamp = Long.toString(System.currentTimeMillis());
		String Nonce = newNonce();
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("Appkey", strAppkey));
		list.add(new BasicNameValuePair("Nonce", Nonce));
		list.add(new BasicNameValuePair("Timestamp", timetamp));
		String value = strAppSecret + Nonce + timetamp;
		String sig = SHA1.SHA1(value);
		list.add(new BasicNameValuePair("Signature", sig));

		RdHttpClient.setHeaders(list);
		// Logs the file id at debug level before the completion call is posted.
		Log.d("uploader_api", fileid + "通知完成接口");
		RdHttpClient.asyncPost(Config.UPLOAD_FINISHH, params, responseHandler);

	}

}
