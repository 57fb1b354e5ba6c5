package com.rd.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the result of an AsyncHttpClient request. Callbacks run on the looper of the thread
 * that created the handler (or the looper given), or on the request thread when it has none.
 */
public class AsyncHttpResponseHandler {
    private final Handler handler;

    public AsyncHttpResponseHandler() {
        this(Looper.myLooper());
    }

    public AsyncHttpResponseHandler(Looper looper) {
        handler = looper == null ? null : new Handler(looper);
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error, String content) {
    }

    protected void handleSuccessMessage(int statusCode, String responseBody) {
        onSuccess(responseBody);
    }

    protected void handleFailureMessage(Throwable e, String responseBody) {
        onFailure(e, responseBody);
    }

    void sendSuccessMessage(final int statusCode, final String responseBody) {
        post(new Runnable() {
            @Override
            public void run() {
                handleSuccessMessage(statusCode, responseBody);
            }
        });
    }

    void sendFailureMessage(final Throwable e, final String responseBody) {
        post(new Runnable() {
            @Override
            public void run() {
                handleFailureMessage(e, responseBody);
            }
        });
    }

    private void post(Runnable r) {
        if (handler == null) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
