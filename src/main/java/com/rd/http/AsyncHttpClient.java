/*
 * Each client owns one thread-safe Apache HttpClient and a cached thread pool. post and postJson
 * build an HttpPost with the shared headers and run it on the pool, then report the status and
 * body, or the exception, to the response handler. Requests started with a Context are remembered
 * per context, so cancelRequests can cancel them together.
 */
package com.rd.http;

import android.content.Context;
import android.os.Build;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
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
import org.apache.http.util.EntityUtils;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Posts requests on a thread pool and hands the reply to an AsyncHttpResponseHandler. The headers
 * given to setHeaders go with every request of every client.
 */
public class AsyncHttpClient {
    /**
     * Milliseconds: ten seconds both to connect and to wait for data.
     */
    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    private static ArrayList<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();

    private final DefaultHttpClient httpClient;
    /**
     * Grows with the number of requests in flight, with no queue limit.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Weak keys: once a context is collected, its entry goes too, without any call to
     * cancelRequests.
     */
    private final Map<Context, List<Future<?>>> requestMap = new WeakHashMap<Context, List<Future<?>>>();

    public AsyncHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_TIMEOUT);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        HttpProtocolParams.setUserAgent(httpParams, getUserAgentInfo());

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // This manager lets pool threads use the single client at the same time.
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schReg), httpParams);
        // Routes follow the default ProxySelector, so system proxy settings apply.
        httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(schReg, ProxySelector.getDefault()));
    }

    public static String getUserAgentInfo() {
        return "RdHttpClient (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static void setHeaders(ArrayList<BasicNameValuePair> list) {
        // Stores the caller's list itself, so later changes the caller makes to it apply to later
        // requests.
        headers = list;
    }

    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Changes this client's shared params, so it affects requests sent after the call; the value
     * is in milliseconds.
     */
    public void setTimeout(int timeout) {
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Sent with no context, so this request can't be cancelled through cancelRequests.
        post(null, url, params, responseHandler);
    }

    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        try {
            send(context, url, params.getEntity(), responseHandler);
        } catch (java.io.UnsupportedEncodingException e) {
            // Reported with a null body, from the calling thread, before anything is queued.
            responseHandler.sendFailureMessage(e, null);
        }
    }

    public void postJson(String url, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        entity.setContentType("application/json");
        send(null, url, entity, responseHandler);
    }

    /** Cancels the requests started with this context; mayInterruptIfRunning stops running ones too. */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        List<Future<?>> requests;
        synchronized (requestMap) {
            // Removed under the lock and cancelled outside it; later requests with the same
            // context start a new list.
            requests = requestMap.remove(context);
        }
        if (requests != null) {
            for (Future<?> request : requests) {
                request.cancel(mayInterruptIfRunning);
            }
        }
    }

    private void send(Context context, String url, HttpEntity entity, final AsyncHttpResponseHandler responseHandler) {
        final HttpPost request = new HttpPost(url);
        // Iterates a copy of the shared list, taken at send time.
        for (BasicNameValuePair header : new ArrayList<BasicNameValuePair>(headers)) {
            request.addHeader(header.getName(), header.getValue());
        }
        request.setEntity(entity);
        Future<?> future = threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpResponse response = httpClient.execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
                    // A request cancelled with interruption reports nothing to the handler,
                    // neither success nor failure.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // A 404 becomes a failure carrying an HttpResponseException with the status
                    // and reason, plus the body. A 204 with no entity is a success with a null
                    // body.
                    if (status >= 300) {
                        responseHandler.sendFailureMessage(
                                new HttpResponseException(status, response.getStatusLine().getReasonPhrase()), body);
                    } else {
                        responseHandler.sendSuccessMessage(status, body);
                    }
                } catch (Exception e) {
                    // An interrupt that surfaces as an exception is also kept quiet.
                    if (!Thread.currentThread().isInterrupted()) {
                        responseHandler.sendFailureMessage(e, body);
                    }
                }
            }
        });
        // Only requests sent with a context are tracked; each future stays in its context's list
        // until cancelRequests removes that list.
        if (context != null) {
            synchronized (requestMap) {
                List<Future<?>> requests = requestMap.get(context);
                if (requests == null) {
                    requests = new ArrayList<Future<?>>();
                    requestMap.put(context, requests);
                }
                requests.add(future);
            }
        }
    }
}
