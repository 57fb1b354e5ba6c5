/*
 * Contract for starting an upload from a map of strings with callbacks, and for cancelling it.
 */
package com.rd.aliossuploader;

import java.util.HashMap;

public interface IAliOssUploader
{
	public void upload(HashMap<String, String> params, IAilOssUploadResponseHandler responseHandler);

	public Boolean cancel();
}
