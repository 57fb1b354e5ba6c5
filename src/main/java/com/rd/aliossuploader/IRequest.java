/*
 * Contract for the three signed upload-server requests; each one answers asynchronously through
 * the given handler.
 */
package com.rd.aliossuploader;

import com.rd.http.AsyncHttpResponseHandler;

/**
 * <fieldName>视频上传相关请求接口</fieldName>
 * 
 */
public interface IRequest
{
	/**
	 * Api treats the third argument as the app key and the fourth as the secret.
	 */
	public void openUpload(String token, String suffix, String appkey, String strAppSecret, String size, String title, String content, String os, String strguid,
			AsyncHttpResponseHandler responseHandler);

	/**
	 * Api uses the first argument as the Appkey header value.
	 */
	public void setInfo(String token, String strAppSecret, String fileid, String title, String content, AsyncHttpResponseHandler responseHandler);

	public void upload_finish(String token, String strAppSecret, String fileid, AsyncHttpResponseHandler responseHandler);
}
