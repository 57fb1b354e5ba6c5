/*
 * Sends HTTP requests through two lazily created shared clients: an asynchronous client for
 * callback-based posts, and a synchronous Apache HttpClient for blocking posts, file uploads, gets
 * and URL checks. The signed post adds Appkey, Nonce, Timestamp and a SHA1 Signature header. It
 * then decodes the body, unzipping it when the server marks it gzip and using UTF-8 when no
 * charset is declared. The synchronous methods catch and log failures and return an empty string,
 * null or false instead of throwing. ShutDown closes both connection managers and clears the
 * fields, so the next call builds fresh clients.
 */
package com.rd.aliossuploader;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.rd.http.AsyncHttpClient;
import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.RequestParams;
import com.rd.utils.SHA1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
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
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 异步/同步http请求工具
 */
public class RDHttpClient {
    private static final String TAG = "KXHttpClient";

    /**
     * Shared async client, created on first use by getKXHttpClient and cleared by ShutDown.
     */
    private static AsyncHttpClient mHttpClient = null;
    /**
     * Shared blocking client, created on first use by getSyncKXHttpClient and cleared by ShutDown.
     */
    private static HttpClient mSyncHttpClient = null;
    /**
     * One generator serves every signed request, so each gets its own unpredictable nonce.
     */
    private static final SecureRandom sNonceRandom = new SecureRandom();

    private RDHttpClient()
    {
    }

    /**
     * Synchronized so that concurrent first callers cannot create two instances.
     */
    private static synchronized AsyncHttpClient getKXHttpClient()
    {
        if(mHttpClient == null)
        {
            mHttpClient = new AsyncHttpClient();
        }
        return mHttpClient;
    }
	
    /**
     * Builds the blocking client once, with HTTP/1.0, UTF-8 content and the async client's user
     * agent. The thread-safe connection manager lets one client serve calls from several threads
     * at once.
     */
    private static synchronized HttpClient getSyncKXHttpClient()
    {
        if(mSyncHttpClient == null)
        {
            final HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params, AsyncHttpClient.getUserAgentInfo());

            // 20000 ms, or 20 seconds, each for waiting on a pooled connection, for connecting and
            // for a socket read.
            ConnManagerParams.setTimeout(params, 20000);
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);

			SchemeRegistry schReg = new SchemeRegistry();
			// Only these two schemes are registered, so a URL with any other scheme fails to
			// execute.
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

			mSyncHttpClient = new DefaultHttpClient(conMgr, params);
		}
		return mSyncHttpClient;
    }	
	
    /**
     * Same as the full overload with returnStateCode false, so an empty body yields an empty
     * string.
     */
    public static String post(String url, String strAppkey, String strAppSecret, NameValuePair... params)
    {
        return post(url, strAppkey, strAppSecret, false, params);
    }

    /**
     * Returns the body text when it is not empty. Otherwise it returns the status code as text if
     * returnStateCode is set, or an empty string. For example, a 404 with an empty body and
     * returnStateCode true returns "404".
     */
    public static String post(String url, String strAppkey, String strAppSecret, boolean returnStateCode, NameValuePair... params)
    {
		String strReponseContent = "";
        try 
        {
			List <NameValuePair> formparams = new ArrayList<NameValuePair>(); 
			for (NameValuePair p : params) {
				formparams.add(p);
			}

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
        	HttpPost request = new HttpPost(url);
        	request.setHeader("Connection", "Keep-Alive");
            request.addHeader("Accept-Encoding", "gzip");
            request.addHeader("Appkey", strAppkey);
            // nextInt(Integer.MAX_VALUE) yields 0 to MAX_VALUE−1, so adding 1 gives 1 to MAX_VALUE
            // without overflow.
            String random = String.valueOf(sNonceRandom.nextInt(Integer.MAX_VALUE) + 1);
            request.addHeader("Nonce", random);
            // Milliseconds since the epoch, sent as decimal text and reused in the signature
            // below.
            String timehead = Long.toString(System.currentTimeMillis());
            request.addHeader("Timestamp", timehead);
            // 签名 = SHA1(appSecret + nonce + timestamp)
            String sign = SHA1.SHA1(strAppSecret + "" + random + "" + timehead);
            request.addHeader("Signature", sign);
			request.setEntity(entity);

			HttpClient client = getSyncKXHttpClient();
			HttpResponse response = client.execute(request);

			// A non-200 status is only logged; the body is still read and returned.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) 
			{
                Log.d(TAG, "请求失败:" + request.toString());
			}
			
            // Charset comes from the response Content-Type; when none is declared, UTF-8 is used.
            String strContentCharSet = EntityUtils.getContentCharSet(response.getEntity());
			if(TextUtils.isEmpty(strContentCharSet))
			{
				strContentCharSet = HTTP.UTF_8;
			}
			
			StringBuffer m_sbReponseContent = new StringBuffer();
			// 获取压缩的响应实体
            Header contentEncoding = response.getEntity().getContentEncoding();
            // Accept-Encoding asks for gzip and this client does not unzip on its own, so a
            // gzip-marked body is decompressed here by hand.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
            {
                // 使用GZIP解压缩
				InputStream is = new GZIPInputStream(response.getEntity().getContent());
				InputStreamReader isr = new InputStreamReader(is, strContentCharSet);
				BufferedReader br = new BufferedReader(isr);
				try 
				{
					String tempbf;
					// readLine strips each line ending and a CRLF is appended instead. So "a\nb"
					// becomes "a\r\nb\r\n", always ending with a line break.
					while ((tempbf = br.readLine()) != null) 
					{
						m_sbReponseContent.append(tempbf);
						m_sbReponseContent.append("\r\n");
					}
					strReponseContent = m_sbReponseContent.toString();
				} 
				finally {
					is.close();
					isr.close();
					br.close();
				}
            }
            else
            {
            	// Read errors here are swallowed and leave the content empty, which the
            	// status-code fallback below then handles.
            	try
            	{
            		strReponseContent = EntityUtils.toString(response.getEntity(), strContentCharSet);
            	}
            	catch (Exception e)
    			{
    			}
            }

            String responseStr = returnStateCode ? ("" + response.getStatusLine().getStatusCode()) : "";
            if (!TextUtils.isEmpty(strReponseContent))
            {
                responseStr = strReponseContent;
            }
            return responseStr;
		}
		catch (Exception e)
		{
            // Any failure, including network errors, ends in an empty string; only non-empty
            // messages are logged.
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.w(TAG, e.getMessage());
            }
		}

		return "";
	}
	
	/**
	 * Non-blocking; the result reaches responseHandler instead of being returned.
	 */
	public static void asyncPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
    {
		getKXHttpClient().post(url, params, responseHandler);
    }

    /**
     * Ties the request to activity, so cancelAsyncPost with the same activity can cancel it.
     */
    public static void asyncPost(Activity activity, String url, AsyncHttpResponseHandler responseHandler, NameValuePair... params)
    {
        RequestParams rp = new RequestParams();
        for (NameValuePair p : params) {
            rp.put(p.getName(), p.getValue());
        }
        getKXHttpClient().post(activity, url, rp, responseHandler);
    }
    
    /**
     * Affects only requests started through the overload that takes an Activity.
     */
    public static void cancelAsyncPost(Activity activity)
    {
    	getKXHttpClient().cancelRequests(activity, true);
    }
    
    /**
     * Sent without an activity, so cancelAsyncPost cannot reach this request.
     */
    public static void asyncPost(String url, AsyncHttpResponseHandler responseHandler, NameValuePair... params)
    {
        RequestParams rp = new RequestParams();
        for (NameValuePair p : params) {
        	rp.put(p.getName(), p.getValue());
        }
        asyncPost(url, rp, responseHandler);
    }
    
  
    /**
     * Delegates to the varargs overload with one extra form pair.
     */
    public static String postFile(String url, List<NameValuePair> uploadFiles)
	{
		return postFile(url, uploadFiles, new BasicNameValuePair("", ""));
	}
	
	/**
	 * Each uploadFiles pair gives a form field name and a local file path. The method returns null
	 * for a null list, an empty string on any exception, and otherwise the response body.
	 */
	public static String postFile(String url, List<NameValuePair> uploadFiles, NameValuePair... params)
    {
		String ret = "";

		if (uploadFiles == null) 
		{
			return null;
		}
		
		try
		{
			// The listener only logs and always returns false, so uploads from here are never
			// aborted by it.
			RDMultipartEntity mpEntity = new RDMultipartEntity(new RDMultipartEntity.ProgressListener() 
			{
				@Override
				public boolean onProgress(int percent) 
				{
					Log.d(TAG, "progress:" + percent);
					return false;
				}
			});
			
			for (NameValuePair fp : uploadFiles) 
			{
				String originalName = fp.getValue();
				FileBody file = new FileBody(new File(originalName), "application/octet-stream");
				// Field names are trimmed, but file paths are used as given.
				mpEntity.addPart(fp.getName().trim(), file);
			}

			for (NameValuePair p : params) 
			{
				StringBody stringBody = new StringBody(p.getValue(), Charset.forName(HTTP.UTF_8));
				mpEntity.addPart(p.getName(), stringBody);
			}

			// Must run after every part is added, because the counting stream divides by this
			// stored total to get percentages.
			mpEntity.setContentLength(mpEntity.getContentLength());

			HttpPost post = new HttpPost(url);
			post.setEntity(mpEntity);
			HttpClient client = getSyncKXHttpClient();
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) 
			{
                Log.d(TAG, "上传失败:" + mpEntity.toString());
			}
			
			// Decoded as UTF-8 whatever the response declares, and without gzip handling.
			ret = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			
			if (ret == null) 
			{
				ret = "";
			}
		}
		catch (Exception ex) 
		{
            if (!TextUtils.isEmpty(ex.getMessage())) {
                Log.w(TAG, ex.getMessage());
            }
		}
		
		return ret;
	}
	
    /**
     * Unsigned counterpart of post. It returns the decoded body and null on encoding, protocol or
     * I/O errors.
     */
    public static String get(String url)
    {
    	try
    	{
        	HttpGet request = new HttpGet(url);
        	request.setHeader("Connection", "Keep-Alive");
            request.addHeader("Accept-Encoding", "gzip");
            HttpClient client = getSyncKXHttpClient();
            HttpResponse response = client.execute(request);

            // As in post, a non-200 status is logged and its body is still returned.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) 
            {
                Log.d(TAG, "请求失败:" + request.toString());
            }

            String strContentCharSet = EntityUtils.getContentCharSet(response.getEntity());
            if(TextUtils.isEmpty(strContentCharSet))
            {
            	strContentCharSet = HTTP.UTF_8;
            }
            
            String strReponseContent;
            StringBuffer m_sbReponseContent = new StringBuffer();
            // 获取压缩的响应实体
            Header contentEncoding = response.getEntity().getContentEncoding();
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
            {
                // 使用GZIP解压缩
				InputStream is = new GZIPInputStream(response.getEntity().getContent());
				InputStreamReader isr = new InputStreamReader(is, strContentCharSet);
				BufferedReader br = new BufferedReader(isr);
				try 
				{
					String tempbf;
					while ((tempbf = br.readLine()) != null) 
					{
						m_sbReponseContent.append(tempbf);
						m_sbReponseContent.append("\r\n");
					}
					strReponseContent = m_sbReponseContent.toString();
				} 
				finally {
					is.close();
					isr.close();
					br.close();
				}
            }
            else
            {
            	// Unlike post, a decoding failure here propagates to the catches below and yields
            	// null.
            	strReponseContent =  EntityUtils.toString(response.getEntity(), strContentCharSet);
            }
            
            if(strReponseContent == null)
            {
            	strReponseContent = null;
            }

            return strReponseContent;
		} 
    	catch (UnsupportedEncodingException e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.w(TAG, e.getMessage());
            }
		} 
    	catch (ClientProtocolException e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.w(TAG, e.getMessage());
            }
		} 
    	catch (IOException e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.w(TAG, e.getMessage());
            }
		}
		return null;
    }
    
    /**
     * True only for a 2xx status with a positive declared Content-Length. A chunked 200 reports a
     * length of -1 and so returns false.
     */
    public static boolean checkUrlByGetMethod(String urlSpec)
    {
        boolean ret = false;
    	
    	try
    	{
            HttpGet get = new HttpGet(urlSpec);
            HttpClient client = getSyncKXHttpClient();
            HttpResponse response;
            
            response = client.execute(get);
            
            if (response.getStatusLine().getStatusCode() >= 200 &&
            		response.getStatusLine().getStatusCode() < 300) 
            {
            	HttpEntity entity = response.getEntity();
            	if(entity.getContentLength() > 0)
            	{
            		ret = true;
            	}
            }
            // Consuming the body returns the pooled connection; without it, the connection would
            // stay leased.
            if (response.getEntity() != null)
            {
            	response.getEntity().consumeContent();
            }
    	} 
    	catch (ClientProtocolException e) 
    	{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return ret;
    }

    /**
     * Both fields are nulled after shutdown, so the lazy getters build new clients on their next
     * call.
     */
    public static void ShutDown()
    {
    	if(mHttpClient != null)
    	{
    		mHttpClient.getHttpClient().getConnectionManager().shutdown();
    		mHttpClient = null;
    	}
    	if(mSyncHttpClient != null)
    	{
    		mSyncHttpClient.getConnectionManager().shutdown();
    		mSyncHttpClient = null;
    	}
    }
}
