package com.rd.aliossuploader;

public interface IAilOssUploadResponseHandler
{
	/**
	 * 返回服务器数据成功处理方法
	 * 
	 * @param response
	 */
	public abstract void onSuccess(String response);

	/**
	 * 返回服务器数据失败处理方法
	 * 
	 * @param error
	 */
	public abstract void onFailure(String error);

	public abstract void onStart();

	public abstract void onFinished();

	/**
	 * 上传进度更新
	 * 
	 * @param progress
	 */
	public abstract void onProgressUpdate(boolean bisuploadpic, int progress);
}
