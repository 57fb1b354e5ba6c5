package com.rd.recorder.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Used to intercept and handle the responses from requests made using
 * {@link HttpClient2}.
 */
@SuppressLint("HandlerLeak")
public class ResponseHandler {

	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;

	private Handler handler;

	/**
	 * Fired when the request is started, override to handle in your own code
	 */
	public void onStart() {
	}

	/**
	 * Fired in all cases when the request is finished, after both success and
	 * failure, override to handle in your own code
	 */
	public void onFinish() {
	}

	/**
	 * Fired when a request returns successfully, override to handle in your own
	 * code
	 * 
	 * @param content
	 *            the body of the HTTP response from the server
	 */
	public void onSuccess(String content) {
	}

	/**
	 * Fired when a request returns successfully, override to handle in your own
	 * code
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param content
	 *            the body of the HTTP response from the server
	 */
	public void onResult(int statusCode, String content) {
		onSuccess(content);
	}

	/**
	 * Fired when a request fails, override to handle in your own code
	 * 
	 * @param t
	 *            the cause of failure
	 */
	public void onError(Throwable t) {
	}

	/**
	 * Fired when a request fails, override to handle in your own code
	 * 
	 * @param t
	 *            the cause of failure
	 * @param content
	 *            the body of the HTTP response from the server
	 */
	public void onError(Throwable t, String content) {
		onError(t);
	}

	protected void postResult(int statusCode, String content) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, content}));
	}

	protected void postStart() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void postFinish() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void dispatchResult(int statusCode, String responseBody) {
		onResult(statusCode, responseBody);
	}

	protected void dispatchError(Throwable error, String content) {
		onError(error, content);
	}

	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			Object[] response = (Object[]) msg.obj;
			dispatchResult(((Integer)response[0]).intValue(), (String) response[1]);
			break;
		case FAILURE_MESSAGE:
			Object[] err = (Object[]) msg.obj;
			dispatchError(((Throwable)err[0]), (String) err[1]);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		}
	}

	public ResponseHandler(Looper looper) {
		// Post events to the given looper's thread when one is given,
		// otherwise they are dispatched directly
		if (looper != null) {
			handler = new Handler(looper) {
				@Override
				public void handleMessage(Message msg) {
					ResponseHandler.this.dispatchMessage(msg);
				}
			};
		}
	}

	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			dispatchMessage(msg);
		}
	}

	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg;
		if (handler != null) {
			msg = handler.obtainMessage(responseMessage, response);
		} else {
			msg = new Message();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

}
