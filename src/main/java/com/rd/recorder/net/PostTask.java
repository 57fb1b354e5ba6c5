/*
 * Runs one HTTP POST on a worker thread and reports to an optional ResponseHandler: start, then
 * either the result or an error, then finish. The request carries the given headers, then an
 * optional form string and an optional raw body, written one after the other into the same stream.
 * Only status 200 counts as success; any other code becomes an exception.
 */
package com.rd.recorder.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

class PostTask implements Runnable {

	private String url;
	private HashMap<String, String> headers;
	private String body;
	private final int timeout = 20000;
	private final String charset = "UTF-8";
	private HashMap<String, String> params;
	private ResponseHandler handler;

	public PostTask(String url, HashMap<String, String> params, String body,
			HashMap<String, String> headers, ResponseHandler handler) {
		this.url = url;
		this.body = body;
		this.params = params;
		this.headers = headers;
		this.handler = handler;
	}

	/**
	 * On both the success and the failure path, postStart comes before the request and postFinish
	 * after it. Exceptions are logged and passed to onError rather than left to the executor.
	 */
	@Override
	public void run() {
		if (handler != null) {
			handler.postStart();
		}
		try {
			post();
			if (handler != null) {
				handler.postFinish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.onError(e);
				handler.postFinish();
			}
		}
	}

	private void post() throws Exception {
		try {
			URL mUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 设置请求方式为POST
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (headers != null) {
				Iterator<Map.Entry<String, String>> iterator = headers
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					conn.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// 设置HTTP请求头
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.connect();

			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());

			// Pairs are joined with '&' and the trailing '&' removed, so {a=1, b=2} gives
			// "a=1&b=2" in HashMap order. Keys and values are not URL-encoded.
			if (params != null && params.size() > 0) {
				StringBuffer sb = new StringBuffer();
				Set<Entry<String, String>> entrys = params.entrySet();
				String pair, param;
				for (Entry<String, String> e : entrys) {
					pair = e.getKey() + "=" + e.getValue();
					sb.append(pair);
					sb.append("&");
				}
				param = sb.toString();
				if (param.contains("&")) {
					param = param.substring(0, param.lastIndexOf("&"));
				}
				outStream.write(param.getBytes(charset));
			}

			// The body follows the params directly, with no separator between them.
			if (!TextUtils.isEmpty(body)) {
				outStream.write(body.getBytes(charset));
			}
			// getResponseCode completes the request, so all output must be written before this
			// line.
			int result = conn.getResponseCode();
			if (result == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				int columns;
				StringBuffer sb = new StringBuffer();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((columns = is.read()) != -1) {
					bos.write(columns);
				}
				sb.append(bos.toString(charset));
				// An empty response is passed on as null, not as an empty string.
				String responseBody = null;
				if (sb.length() > 0) {
					responseBody = sb.toString().trim();
				}
				if (outStream != null) {
					outStream.flush();
					outStream.close();
				}
				conn.disconnect();
				if (handler != null) {
					handler.postResult(HttpURLConnection.HTTP_OK, responseBody);
				}
			} else {
				outStream.flush();
				outStream.close();
				conn.disconnect();
				// The response body of a non-200 reply is not read; the exception carries only the
				// code, and run reports it through onError.
				throw new Exception("HTTP response code " + result);
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
