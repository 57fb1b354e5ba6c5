/*
 * Wraps one upload's key/value map and the step the upload has reached; checkUploadInfo adds ext
 * and file_size to that map.
 */
package com.rd.aliossuploader;

import java.io.File;
import java.util.HashMap;

/**
 * 一次上传任务的信息（标题、描述、文件路径等）及当前上传步骤
 */
public class VideoInfo
{
	private HashMap<String, String> uploadInfo;
	private int step = 0;

	public VideoInfo(HashMap<String, String> uploadInfo)
	{
		// The caller's map is kept, not copied, so the keys that checkUploadInfo adds show up in
		// it too.
		this.uploadInfo = uploadInfo;
	}

	/**
	 * 视频文件存在时补上扩展名(ext)和大小(file_size)，返回true
	 */
	public boolean checkUploadInfo()
	{
		String path = uploadInfo.get("file_name");
		if (path == null || !new File(path).isFile())
		{
			return false;
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// For "clip.mp4" ext is "mp4"; a name with no dot gets "".
		uploadInfo.put("ext", dot >= 0 ? name.substring(dot + 1) : "");
		uploadInfo.put("file_size", String.valueOf(new File(path).length()));
		return true;
	}

	public String getUploadInfo(String key)
	{
		return uploadInfo.get(key);
	}

	public int getStep()
	{
		return step;
	}

	public void setStep(int step)
	{
		this.step = step;
	}
}
