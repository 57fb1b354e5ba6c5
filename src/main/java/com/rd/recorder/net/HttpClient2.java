/*
 * Sends signed HTTP POST requests in two ways: post hands a short body to a shared TaskRunner and
 * returns at once, while upload writes a multipart/form-data body on the calling thread and
 * returns the response text. Both ways attach the same four authentication headers, built from the
 * key and secret stored by init, so init must run before any request. Upload also reports progress
 * through ProgressListener as file bytes are written.
 */
package com.rd.recorder.net;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

class HttpClient2 {

	/**
	 * Set by init and read on every request to build the auth headers; they are static, so all
	 * callers share one key and secret pair.
	 */
	private static String appKey, appSecret;

	/**
	 * One shared generator for nonces, so each call to authHeaders draws a new random value.
	 */
	private static final SecureRandom nonceRandom = new SecureRandom();

	public static void init(String appKey, String appSecret) {
		HttpClient2.appKey = appKey;
		HttpClient2.appSecret = appSecret;
	}

	public static interface ProgressListener {
		void onProgress(int percent);
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 40 lowercase hex
	 * characters. Each byte is masked to 0..255 and left-padded, so 0x0A becomes "0a" rather than
	 * "a". Returns an empty string if SHA-1 is unavailable.
	 */
	private static String sha1(String str) {
		MessageDigest sha1;
		try {
			sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(str.getBytes());
			byte[] buffer = sha1.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < buffer.length; i++) {
				String hex = Integer.toHexString(0xFF & buffer[i]);
				if (hex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(hex);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds a new header set for each request: a random non-negative nonce, the current time in
	 * milliseconds, and a SHA-1 of secret, nonce and timestamp joined in that order. The signature
	 * therefore changes with every call, even for the same body.
	 */
	private static HashMap<String, String> authHeaders() {

		String mNonce = Integer.toString(nonceRandom.nextInt(Integer.MAX_VALUE));
		String mTimestamp = Long.toString(System.currentTimeMillis());
		String mSignature = sha1(appSecret + mNonce + mTimestamp);

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Appkey", appKey);
		headers.put("Nonce", mNonce);
		headers.put("Timestamp", mTimestamp);
		headers.put("Signature", mSignature);
		return headers;
	}

	protected static TaskRunner taskRunner;

	/**
	 * Creates the single TaskRunner on first use; synchronized so that two threads calling at the
	 * same time cannot create two executors.
	 */
	private static synchronized TaskRunner getTaskRunner() {
		if (taskRunner == null) {
			taskRunner = new TaskRunner();
		}
		return taskRunner;
	}

	/**
	 * Queues a background POST with a new set of auth headers. The outcome reaches
	 * responseHandler, which may be null. No context is passed, so TaskRunner does not track the
	 * task.
	 */
	public static void post(String src, ResponseHandler responseHandler,
			String content) {
		getTaskRunner().execute(null, src, responseHandler, null, content,
				authHeaders());
	}

	/**
	 * Prepares a POST connection without connecting it: 20-second connect and read timeouts, with
	 * the auth headers added. Returns null if the URL is malformed or opening fails, and upload
	 * checks for that before use.
	 */
	private static HttpURLConnection openConnection(String actionUrl) {
		final int TIMEOUT = 20 * 1000;
		final String CHARSET = "UTF-8";
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 允许输入输出流
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// 不允许使用缓存
			conn.setUseCaches(false);
			// 设置请求方式为POST
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// 设置HTTP请求头
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", CHARSET);

			HashMap<String, String> headers = authHeaders();
			if (headers != null) {
				Iterator<Map.Entry<String, String>> iterator = headers
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					conn.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			return conn;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the text params first, then one part per file, then the closing boundary. Returns the
	 * trimmed response text, or an empty string on an empty response or any exception. The files
	 * map must not be null, because its size is read without a check.
	 */
	public static String upload(ProgressListener listener, String path,
			HashMap<String, String> files, HashMap<String, String> params) {
		String resp = "";
		HttpURLConnection conn = null;
		try {
			conn = openConnection(path);
			if (conn != null) {

				Random random = new Random();
				byte[] bytes = new byte[16];
				random.nextBytes(bytes);
				// The 16 random bytes are Base64 encoded without line breaks, so the boundary
				// stays on one header line. The same string must separate every part below.
				String boundary = Base64.encodeToString(bytes, Base64.NO_WRAP);
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				conn.connect();

				DataOutputStream outStream = new DataOutputStream(
						conn.getOutputStream());

				// 请求结束标志
				String end = "\r\n--" + boundary + "--\r\n";
				// form fields
				if (params != null) {
					StringBuffer sb = new StringBuffer();
					Set<Entry<String, String>> entrys = params.entrySet();
					for (Entry<String, String> e : entrys) {
						sb.append("\r\n").append("--").append(boundary)
								.append("\r\n");
						sb.append("Content-Disposition: form-data; name=");
						sb.append(e.getKey()).append("\r\n\r\n");
						sb.append(e.getValue());
					}
					outStream.write((sb.toString().getBytes("UTF-8")));
				}
				// The first pass sums the sizes of all files, so the percentage is measured
				// against the total upload and not against the current file.
				int sum = files.size();
				File[] list = new File[sum];
				int index = 0;
				int contentLength = 0;
				Iterator<Map.Entry<String, String>> iterator = files.entrySet()
						.iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					list[index] = new File(entry.getValue());
					contentLength += list[index].length();
					index++;
				}
				// The second pass walks the same unchanged HashMap again, so it yields entries in
				// the same order and list[index] matches entry.
				index = 0;
				iterator = files.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					File file = list[index];
					StringBuffer sb = new StringBuffer();
					sb.append("\r\n").append("--").append(boundary)
							.append("\r\n");
					sb.append("Content-Disposition: form-data; name="
							+ entry.getKey() + "; filename="
							+ file.getName() + "\r\n");
					sb.append("Content-Type:" + contentType(file) + "\r\n\r\n");
					outStream.write((sb.toString().getBytes("UTF-8")));
					int len = 0;
					FileInputStream fis = new FileInputStream(entry.getValue());

					byte[] buffer = new byte[1024];
					// bytes of this file written so far
					int resTimes = 0;
					int progressLastTimes = 0;
					int progressThreshold = 2;

					try {
					while ((len = (fis.read(buffer))) != -1) {
						outStream.write(buffer, 0, len);
						resTimes += len;
						if (listener != null) {
							// The product is computed in long so resTimes * 100 cannot overflow an
							// int. For example, 5,000 bytes of 40,000 gives 12.
							int tmpProgress = (int) ((long) resTimes * 100 / contentLength);
							if (tmpProgress > 0) {
								// The listener fires only when progress is more than 2 points
								// above the last report. The first report is at 3 or above, and
								// after a report of 3 the next comes at 6 or above.
								if (tmpProgress > progressLastTimes
										+ progressThreshold) {
									listener.onProgress(tmpProgress);
									progressLastTimes = tmpProgress;
								}
							}
						}
					}
					} finally {
					// Closing in finally releases the file even when writing to the connection
					// throws.
					fis.close();
					}

					index++;
				}
				// write end
				outStream.write(end.getBytes("UTF-8"));
				// read the response
				InputStream is = conn.getInputStream();
				int columns = 0;
				StringBuffer sb = new StringBuffer();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Reads the whole response into memory one byte at a time, then decodes it as
				// UTF-8. getInputStream throws for error status codes, and the catch below turns
				// that into an empty result.
				while ((columns = is.read()) != -1) {
					bos.write(columns);
				}
				sb.append(bos.toString("UTF-8"));
				if (sb.length() > 0) {
					resp = sb.toString().trim();
				}
				if (outStream != null) {
					outStream.flush();
					outStream.close();
				}
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnecting again here also releases the connection when an exception skipped the
			// disconnect above.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resp;
	}

	/**
	 * Matches the exact, case-sensitive file suffix. Any other name, including ".PNG" or ".jpeg",
	 * is sent as generic binary.
	 */
	private static String contentType(File file) {
		if (file.getName().endsWith(".png")) {
			return "image/png";
		}
		if (file.getName().endsWith(".jpg")) {
			return "image/jpg";
		}
		return "application/octet-stream";
	}
}
