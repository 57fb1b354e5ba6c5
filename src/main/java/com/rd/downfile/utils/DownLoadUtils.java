/*
 * Downloads one URL on a background thread into TempDownLoad on external storage, reporting
 * progress, completion or cancellation through IDownFileListener. Bytes go to a ".io" temp file,
 * which is renamed to its final name only after a complete, uncancelled read. Failures, non-200
 * responses and failed renames are retried. The static cancel flag is shared by all instances.
 */
package com.rd.downfile.utils;

import android.os.Environment;
import android.util.Log;

import com.rd.http.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtils {
	/**
	 * The flag is static, so setCancel on one instance stops every running download. It is cleared
	 * when a download starts.
	 */
	private static boolean cancel = false;
	private final static String TAG = "com.rd.downfile.utils";
	/**
	 * Checked in onRepeatdo. mrepeat starts at 1 and is raised before each attempt, so at most
	 * three attempts run.
	 */
	private final int REPEATMAXCOUNT = 3;
	private int mrepeat = 1;

	private long fileLength = 0;
	/**
	 * Highest percent already reported. It is reset to 0 when the worker thread starts, and
	 * reports never go below it.
	 */
	private int progress = 0;
	private IDownFileListener listener;
	private long id;
	private String strExtension;
	private String urlfile;

	private File downloadTempDir;

	public DownLoadUtils(long id, String url, String strExtension) {
		super();
		this.id = id;
		urlfile = url;
		// Removes every space, not just the ends, so "a b.mp4" becomes "ab.mp4".
		urlfile = urlfile.replace(" ", "");
		urlfile.trim();
		this.strExtension = strExtension;
	}

	public long getContentLength() {
		return fileLength;
	}

	public static void forceCancelAll() {
		cancel = true;
	}

	public void setCancel() {
		cancel = true;
	}

	private void checkPath(final File path) {
		if (!path.exists()) {
			path.mkdirs();
		}

		// A .nomedia file makes the Android media scanner skip this folder. A failure to create it
		// is ignored.
		File fNoMedia = new File(path, ".nomedia");
		if (!fNoMedia.exists()) {
			try {
				fNoMedia.createNewFile();
			} catch (IOException e) {
			}
		}
	}

	public void DownFile(IDownFileListener mlistener) {
		mrepeat = 1;
		// The flag is cleared before the thread starts. The thread checks it again, so a cancel in
		// between skips the download.
		cancel = false;
		listener = mlistener;
		downloadTempDir = new File(Environment.getExternalStorageDirectory(),
				"TempDownLoad/");
		checkPath(downloadTempDir);

		new Thread(new Runnable() {
			public void run() {
				if (!cancel) {
					progress = 0;
					downloadFileTask();
				}
			}
		}).start();
	}

	private String getDownLoadFileNameForSdcard(String strPrefix,
			String strExtension) {
		// Prefix "abc" with extension "mp4" gives <temp dir>/abc_.mp4.
		File localPath = new File(downloadTempDir.getAbsolutePath(),
				String.format("%s_.%s", strPrefix, strExtension));
		return localPath.toString();
	}

	private void downloadFileTask() {
		InputStream in = null;
		FileOutputStream out = null;
		HttpURLConnection httpURLConnection = null;
		String mlocalpath = null;
		mrepeat++;
		try {
			URL url = new URL(urlfile);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Content-type",
					"application/x-java-serialized-object");
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setRequestProperty("connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charsert", "UTF-8");
			httpURLConnection.setConnectTimeout(10 * 1000);
			httpURLConnection.setReadTimeout(60 * 1000);
			httpURLConnection.connect();
			int responseCode = httpURLConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// The name is the MD5 of the cleaned URL, so the same URL always maps to the same
				// file.
				mlocalpath = getDownLoadFileNameForSdcard(MD5.getMD5(urlfile),
						strExtension);
				File f = new File(mlocalpath + ".io");
				if (f.exists()) {
					try {
						f.delete();
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				out = new FileOutputStream(f);
				byte[] data = new byte[4096];
				long total = 0;
				int count = 0;
				int notificurrent = 0;
				int temp = -1;
				long lasttime = 0;
				fileLength = httpURLConnection.getContentLength();
				in = httpURLConnection.getInputStream();
				// The loop stops at end of stream, or as soon as this or any other instance sets
				// the cancel flag.
				while ((count = in.read(data)) != -1 && !cancel) {
					total += count;
					out.write(data, 0, count);
					// A report goes out only when the percent mod 9 is 7 or 8 (7, 8, 16, 17,
					// 25...), differs from the last such percent, and more than 1100 ms have
					// passed. lasttime starts at 0, so the first qualifying percent is sent at
					// once.
					notificurrent = (int) (total * 100 / fileLength);
					if (notificurrent % 9 > 6 && temp != notificurrent) {
						temp = notificurrent;
						if (System.currentTimeMillis() - lasttime > 1100) {
							if (notificurrent >= progress) {
								progress = notificurrent;
								listener.onProgress(id, progress);
							}

							lasttime = System.currentTimeMillis();
						}
					}
				}
				out.flush();
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
				// The temp file is removed; the flag stays set so every running download stops.
				if (cancel) {
					listener.Canceled(id);
					f.delete();
				} else {
					File ftarget = new File(mlocalpath);
					if (ftarget.exists()) {
						ftarget.delete();
					}
					// The finished file replaces any old target. A failed rename counts as a
					// failed attempt and is retried.
					if (f.renameTo(ftarget)) {
						listener.Finished(id, ftarget.getAbsolutePath());
					} else {
						Log.d("renameto", f.getAbsolutePath() + "...."
								+ ftarget.getAbsolutePath());
						onRepeatdo(null);
					}
				}
			} else {
				if (httpURLConnection != null) {
					// Any non-200 response is thrown so that the catch block retries it like a
					// network error.
					throw new Exception("responscode.." + responseCode + "..->"
							+ urlfile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			onRepeatdo(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}

	/**
	 * Retries run recursively on the same thread after a 2-second pause. Past the cap the listener
	 * gets Canceled, the same call as a user cancel.
	 */
	private void onRepeatdo(Exception e) {
		if (mrepeat <= REPEATMAXCOUNT) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Log.d(TAG,
					"onRepeatdo" + (e != null ? e.getMessage() : ".null")
							+ "......mrepeat..." + mrepeat);
			downloadFileTask();
		} else {
			listener.Canceled(id);
		}
	}
}
