package com.rd.downfile.utils;

/**
 * Callbacks of a DownLoadUtils download, by its id; they run on the download thread.
 */
public interface IDownFileListener {

	public void onProgress(long id, int progress);

	public void Finished(long id, String localPath);

	public void Canceled(long id);
}
