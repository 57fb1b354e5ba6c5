package com.rd.aliossuploader;

import android.os.Handler;

import java.util.HashMap;

/**
 * 
 * <fieldName>接收文件信息并上传文件的接口</fieldName>
 * 
 */
public interface IUploader
{
	/**
	 * 上传函数
	 * 
	 * @param file_info
	 * @param hd
	 */
	public void upload(HashMap<String, String> file_info, Handler hd);

	/**
	 * 取消文件上传
	 */
	public void cancel();

}
