/*
 * Static HTTP helpers built on two lazily created shared clients: a callback-based AsyncHttpClient
 * for the asyncPost variants, and a blocking Apache HttpClient for get, post, postJson and
 * checkUrlByGetMethod. The blocking methods do network I/O on the calling thread and return the
 * body as text. postFile instead streams a hand-built multipart body through HttpURLConnection and
 * reports upload progress. Headers registered through setHeaders live in one static list that
 * synchronous posts, uploads and the async client all read. ShutDown closes both clients and
 * clears them, so the next call builds new ones.
 */
package com.rd.net;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.rd.http.AsyncHttpClient;
import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.HttpSign;
import com.rd.http.RequestParams;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RdHttpClient {
    protected static final String TAG = "RdHttpClient";
    /**
     * Created on first use by getKXHttpClient and reset to null by ShutDown.
     */
    protected static AsyncHttpClient mHttpClient = null;
    /**
     * Created on first use by getSyncKXHttpClient and reset to null by ShutDown.
     */
    protected static HttpClient mSyncHttpClient = null;
    private static final String CHARSET = "UTF-8";
    /**
     * Headers shared by all requests; setHeaders only appends, so entries accumulate across calls.
     * When the list is non-empty, synchronous posts send these instead of the nbtime/nbtoken pair.
     */
    private static ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

    protected RdHttpClient() {
    }

    /**
     * Synchronized so that two threads calling for the first time at once still share a single
     * instance.
     */
    private static synchronized AsyncHttpClient getKXHttpClient() {

        if (mHttpClient == null)
            mHttpClient = new AsyncHttpClient();
        return mHttpClient;
    }

    /**
     * Builds the blocking client once: HTTP/1.0, UTF-8 content, Expect: 100-continue, the async
     * client's user agent, and 20-second limits for pool wait, connect and socket read.
     */
    protected static synchronized HttpClient getSyncKXHttpClient() {

        if (mSyncHttpClient == null) {
            final HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_0);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            HttpProtocolParams.setUserAgent(httpParams, AsyncHttpClient.getUserAgentInfo());

            ConnManagerParams.setTimeout(httpParams, 20 * 1000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);

            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // The thread-safe connection manager is what lets one static client serve callers on
            // several threads.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);

            mSyncHttpClient = new DefaultHttpClient(conMgr, httpParams);
            // Routes through the JVM's proxy setting (http.proxyHost / http.proxyPort), as URLConnection does.
            ((DefaultHttpClient) mSyncHttpClient).setRoutePlanner(new ProxySelectorRoutePlanner(schReg, java.net.ProxySelector.getDefault()));
        }
        return mSyncHttpClient;

    }

    /**
     * Sends a blocking GET and returns the body text whatever the status code; a non-200 status is
     * only logged. Encoding, protocol and I/O errors are logged and give null.
     */
    public static String get(String url) {

        HttpGet request = null;
        try {
            request = new HttpGet(url);

            request.setHeader("Connection", "Keep-Alive");
            // Asking for gzip means the server may compress the body, which is why the response is
            // checked for gzip below.
            request.addHeader("Accept-Encoding", "gzip");


            HttpClient httpClient = getSyncKXHttpClient();

            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                android.util.Log.d(TAG, "请求失败:" + request.toString());
            }

            // Uses the charset from the response's Content-Type and falls back to UTF-8 when none
            // is given.
            String strContentCharSet = EntityUtils.getContentCharSet(response.getEntity());
            if (TextUtils.isEmpty(strContentCharSet)) {
                strContentCharSet = CHARSET;
            }
            StringBuffer m_sbReponseContent = new StringBuffer();
            Header contentEncoding = response.getEntity().getContentEncoding();
            String strReponseContent = null;
            // Compressed bodies are read line by line and rejoined with CRLF, so "a\nb" comes back
            // as "a\r\nb\r\n", with every line, the last included, ending in CRLF.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                InputStream is = new GZIPInputStream(response.getEntity().getContent());
                InputStreamReader isr = new InputStreamReader(is, strContentCharSet);
                BufferedReader br = new BufferedReader(isr);
                try {
                    while (true) {
                        String tempbf = br.readLine();
                        if (tempbf == null) {
                            break;
                        }
                        m_sbReponseContent.append(tempbf);
                        m_sbReponseContent.append("\r\n");
                    }
                    strReponseContent = m_sbReponseContent.toString();
                } finally {
                    is.close();
                    isr.close();
                    br.close();
                }
            } else {
                strReponseContent = EntityUtils.toString(response.getEntity(), strContentCharSet);
            }

            if (strReponseContent == null) // 是null,就给null
                strReponseContent = null;
            return strReponseContent;
        } catch (UnsupportedEncodingException e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                android.util.Log.w(TAG, e.getMessage());
            }
        } catch (ClientProtocolException e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                android.util.Log.w(TAG, e.getMessage());
            }
        } catch (IOException e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                android.util.Log.w(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Form-encoded POST that returns "" rather than the status code when the body is empty.
     */
    public static String post(String url, NameValuePair... params) {
        return post(url, false, params);
    }


    /**
     * Copies the pairs into a UTF-8 form entity and hands it to the shared post path; "" is
     * returned if encoding fails, the same as for a failed request.
     */
    public static String post(String url, boolean returnStateCode, NameValuePair... params) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        for (NameValuePair p : params) {
            formparams.add(p);
        }
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            return post(url, returnStateCode, entity);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Appends to the shared list and hands the whole accumulated list to the async client, so
     * registering the same header twice makes post and postFile send it twice.
     */
    public static void setHeaders(ArrayList<BasicNameValuePair> _list) {
        list.addAll(_list);
        AsyncHttpClient.setHeaders(list);
    }

    /**
     * Common blocking POST: adds headers, sends the entity and decodes the body the same way get
     * does. Any exception is logged and yields "", so an empty result can mean either a failure or
     * an empty body.
     */
    private static String post(String url, boolean returnStateCode, HttpEntity entity) {
        try {
            HttpPost request = new HttpPost(url);
            request.setHeader("Connection", "Keep-Alive");
            request.addHeader("Accept-Encoding", "gzip");

            // One timestamp string feeds both nbtime and HttpSign.getSign, so the two headers are
            // built from the same value.
            String time = Long.toString(System.currentTimeMillis());
            // Registered headers replace the nbtime/nbtoken pair entirely; the pair is sent only
            // while the shared list is empty.
            if (list != null && list.size() > 0) {
                for (int i = 0, len = list.size(); i < len; i++) {
                    BasicNameValuePair item = list.get(i);
                    request.addHeader(item.getName(), item.getValue());
                }
            } else {
                request.addHeader("nbtime", time);
                request.addHeader("nbtoken", HttpSign.getSign(time));
            }

            request.setEntity(entity);

            HttpClient httpClient = getSyncKXHttpClient();

            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                android.util.Log.d(TAG, "请求失败:" + request.toString());
            }

            String strContentCharSet = EntityUtils.getContentCharSet(response.getEntity());
            if (TextUtils.isEmpty(strContentCharSet)) {
                strContentCharSet = CHARSET;
            }
            StringBuffer m_sbReponseContent = new StringBuffer();
            Header contentEncoding = response.getEntity().getContentEncoding();
            String strReponseContent = null;
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                InputStream is = new GZIPInputStream(response.getEntity().getContent());
                InputStreamReader isr = new InputStreamReader(is, strContentCharSet);
                BufferedReader br = new BufferedReader(isr);
                try {
                    while (true) {
                        String tempbf = br.readLine();
                        if (tempbf == null) {
                            break;
                        }
                        m_sbReponseContent.append(tempbf);
                        m_sbReponseContent.append("\r\n");
                    }
                    strReponseContent = m_sbReponseContent.toString();
                } finally {
                    is.close();
                    isr.close();
                    br.close();
                }
            } else {
                // A failure reading an uncompressed body is swallowed here, leaving the text null
                // so the empty-body rule below applies.
                try {
                    strReponseContent = EntityUtils.toString(response.getEntity(), strContentCharSet);
                } catch (Exception e) {

                }
            }

            // With returnStateCode true, an empty 204 reply becomes "204"; with it false, an empty
            // body becomes "".
            String responseCode = returnStateCode ? response.getStatusLine().getStatusCode() + "" : "";
            if (TextUtils.isEmpty(strReponseContent)) {
                strReponseContent = responseCode;
            }
            return strReponseContent;
        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                android.util.Log.w(TAG, e.getMessage());
            }
        }
        return "";
    }

    /**
     * Sends the pairs as one JSON object in a UTF-8 body through the shared post path; a repeated
     * name keeps its last value, and "" comes back on any failure.
     */
    public static String postJson(String url, NameValuePair... params) {
        JSONObject json = new JSONObject();
        try {
            for (NameValuePair p : params) {
                json.put(p.getName(), p.getValue());
            }
            StringEntity entity;
            entity = new StringEntity(json.toString(), HTTP.UTF_8);
            return post(url, false, entity);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns at once; the result arrives through resHandler.
     */
    public static void asyncPost(String url, RequestParams params, AsyncHttpResponseHandler resHandler) {
        getKXHttpClient().post(url, params, resHandler);
    }

    /**
     * Passes the Activity to the async client along with the request; cancelAsyncPost takes the
     * same object.
     */
    public static void asyncPost(Activity c, String url, AsyncHttpResponseHandler resHandler, NameValuePair... params
    ) {
        RequestParams rp = new RequestParams();
        for (NameValuePair p : params) {
            rp.put(p.getName(), p.getValue());
        }
        getKXHttpClient().post(c, url, rp, resHandler);
    }

    /**
     * A JSON error is only printed, so the request is still sent with the fields added before it.
     */
    public static void asyncPostJson(String url, AsyncHttpResponseHandler resHandler, NameValuePair... params
    ) {
        JSONObject rp = new JSONObject();
        try {
            for (NameValuePair p : params) {
                rp.put(p.getName(), p.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            getKXHttpClient().postJson(url, new StringEntity(rp.toString(), HTTP.UTF_8), resHandler);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the async client to cancel requests for c, the object given to asyncPost(Activity,
     * ...).
     */
    public static void cancelAsyncPost(Activity c) {
        getKXHttpClient().cancelRequests(c, true);
    }

    /**
     * Packs the pairs into RequestParams and sends them without an Activity.
     */
    public static void asyncPost(String url, AsyncHttpResponseHandler resHandler, NameValuePair... params) {
        RequestParams rp = new RequestParams();
        for (NameValuePair p : params) {
            rp.put(p.getName(), p.getValue());
        }
        asyncPost(url, rp, resHandler);
    }

    /**
     * Blocking probe that is true only for a 2xx reply whose declared Content-Length is above
     * zero. A body of unknown length reports a negative length and gives false, as do protocol and
     * I/O errors.
     */
    public static boolean checkUrlByGetMethod(String urlSpec) {
        boolean hasContent = false;
        try {
            HttpGet httpGet = new HttpGet(urlSpec);
            HttpClient httpClient = getSyncKXHttpClient();
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {
                HttpEntity entity = response.getEntity();
                if (entity.getContentLength() > 0) {
                    hasContent = true;
                }
            }
            if (response.getEntity() != null) {
                // Consuming the entity releases the connection back to the shared pool for later
                // requests.
                response.getEntity().consumeContent();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasContent;

    }

    /**
     * Shuts down both connection managers and nulls the fields, so the next getter call builds a
     * fresh client.
     */
    public static void ShutDown() {
        if (mHttpClient != null) {
            mHttpClient.getHttpClient().getConnectionManager().shutdown();
            mHttpClient = null;
        }
        if (mSyncHttpClient != null) {
            mSyncHttpClient.getConnectionManager().shutdown();
            mSyncHttpClient = null;
        }
    }


    /**
     * Receives the overall upload share as a whole percent.
     */
    public interface IUploadProgress {
        public void onProgress(int uploadProgress);
    }

    /**
     * Uploads files with no extra form fields.
     */
    public static String postFile(IUploadProgress iUpload, String upUrl, List<NameValuePair> files) {
        return postFile(iUpload, upUrl, files, null);
    }

    /**
     * Writes the multipart body by hand: each form field part, then each file part, then the
     * closing boundary. In each file pair, the name is the form field and the value is the file
     * path. Returns the trimmed reply text, or "" on any error or empty reply.
     */
    public static String postFile(IUploadProgress iUpload, String upUrl, List<NameValuePair> files, NameValuePair... params) {
        String result = "";
        HttpURLConnection con = null;
        DataOutputStream ds = null;
        try {
            con = (HttpURLConnection) new URL(upUrl).openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            // Only the registered headers go out here; unlike post, no nbtime/nbtoken pair is
            // added when the list is empty.
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    BasicNameValuePair item = list.get(i);
                    con.addRequestProperty(item.getName(), item.getValue());
                }
            }

            Random random = new Random();
            byte[] randomBytes = new byte[16];
            random.nextBytes(randomBytes);
            // Sixteen random bytes give a 24-character Base64 boundary, picked fresh for each
            // upload so it is unlikely to appear in the file data.
            String BOUNDARY = Base64.encodeToString(randomBytes, Base64.NO_WRAP);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);


            // All headers must be set before connect; the body is streamed after it.
            con.connect();
            ds = new DataOutputStream(con.getOutputStream());

            byte[] end_data = null;//定义最后数据分隔线
            String boundary = BOUNDARY;
            StringBuffer sb;
            // The closing delimiter ends with "--" to mark the last part.
            end_data = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
            // params is null when the shorter overload is used; field names are written without
            // quotes, unlike the file parts below.
            if (params != null) {
                sb = new StringBuffer();
                for (int i = 0; i < params.length; i++) {
                    NameValuePair nv = params[i];
                    sb.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=");
                    sb.append(nv.getName()).append("\r\n\r\n");
                    sb.append(nv.getValue());
                }
                ds.write(sb.toString().getBytes("UTF-8"));
            }

            // Sizes are summed first so progress is measured against all files together. A missing
            // file counts as 0 bytes here and then fails when opened, which ends the upload with
            // "".
            int lenth = files.size();
            File[] fs = new File[lenth];
            int filesLength = 0;
            for (int i = 0; i < lenth; i++) {
                fs[i] = new File(files.get(i).getValue());
                filesLength += fs[i].length();
            }

            int uploaded = 0;
            int progress = 0;
            for (int k = 0; k < files.size(); k++) {

                NameValuePair nv = files.get(k);
                File f = fs[k];
                StringBuffer sbt = new StringBuffer();
                sbt.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
                sbt.append("Content-Disposition: form-data; name=\"" + nv.getName() + "\"; filename=\"" + f.getName() + "\"\r\n");
                sbt.append("Content-Type:" + getContentType(f) + "\r\n\r\n");

                ds.write(sbt.toString().getBytes("UTF-8"));

                FileInputStream fStream = new FileInputStream(nv.getValue());
                try {
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int length = -1;

                    // Copies the file in 1 KB chunks, counting bytes across all files for the
                    // progress figure.
                    while ((length = fStream.read(buffer)) != -1) {
                        ds.write(buffer, 0, length);
                        uploaded += length;
                        if (iUpload != null) {
                            // Example: 512 of 2048 bytes gives 512*100/2048 = 25. Because uploaded
                            // only grows, temp never falls below progress, so every chunk past the
                            // first 1% calls back, often with a repeated value.
                            int temp = (int) (uploaded * 100L / filesLength);
                            if (temp > 0 && temp > progress - 2) {
                                progress = temp;
                                iUpload.onProgress(progress);
                            }
                        }
                    }
                } finally {
                    fStream.close();
                }

            }
            ds.write(end_data);

            // Reading the reply is what completes the request; HTTP error statuses make this
            // throw, which the catch below turns into "".
            InputStream is = con.getInputStream();
            StringBuffer b = new StringBuffer();

            InputStreamReader isr = new InputStreamReader(is, CHARSET);
            try {
                char[] chars = new char[1024];
                int count;
                while ((count = isr.read(chars)) != -1) {
                    b.append(chars, 0, count);
                }
            } finally {
                isr.close();
            }

            if (b.length() > 0)
                result = b.toString().trim();

            ds.flush();

            ds.close();
            con.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream and the connection again on both the normal path and the failure
            // path.
            if (ds != null) {
                try {
                    ds.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return result;
    }

    /**
     * The suffix check is case-sensitive: ".png" gets image/png and ".jpg" gets image/jpg, while
     * anything else, including ".JPG", gets application/octet-stream.
     */
    private static String getContentType(File f) {
        if (f.getName().endsWith(".png")) {
            return "image/png";
        }
        if (f.getName().endsWith(".jpg")) {
            return "image/jpg";
        }
        return "application/octet-stream";
    }


}
